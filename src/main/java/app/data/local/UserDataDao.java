/*
 * Empty marker type for the user data DAO; all work sits in UserDataDaoImpl.
 */
package app.data.local;

public interface UserDataDao {
}
