package app.backup

import com.google.android.gms.tasks.Task
import java.io.File

/**
 * A place that keeps backups: each backup is the database file plus the exported preferences,
 * paired by name. Items of listBackups are the storage's own entries.
 */
interface CloudStorage {
    fun getLastBackupTime(prefs: AppPrefs): Long
    fun setLastBackupTime(prefs: AppPrefs?, time: Long)
    fun signOut()
    fun getItemName(item: Any): String
    fun getModifiedDate(item: Any): String
    fun listBackups(): Task<List<Any>>
    fun deleteFiles(files: List<String?>?): Task<String>
    fun backupDatabase(db: File?, prefs: File?): Task<String>
    fun restoreDatabase(db: File?, prefs: File?, item: Any?): Task<String>
}
