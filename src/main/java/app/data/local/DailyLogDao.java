package app.data.local;

/**
 * Marker type; dailyLogs access goes through DailyLogDaoImpl's public fields.
 */
public interface DailyLogDao {
}
