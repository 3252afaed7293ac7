/*
 * Empty marker type for the drink log DAO; all work sits in DrinkLogDaoImpl.
 */
package app.data.local;

public interface DrinkLogDao {
}
