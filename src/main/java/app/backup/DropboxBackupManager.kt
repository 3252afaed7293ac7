/*
 * Implements CloudStorage on Dropbox, running list, upload, download and delete as Tasks on one
 * single-thread executor, so they execute one at a time in submission order. Each operation builds
 * a new client from the token in AppPrefs. Database snapshots go under /database and preference
 * exports under /prefs, and the two are paired by sharing the same timestamp file name.
 */
package app.backup

import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.util.DateAndTimeUtility
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.Metadata
import com.dropbox.core.v2.files.WriteMode
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DropboxBackupManager(activity: FragmentActivity) : CloudStorage {

    /**
     * Held weakly so a pending task does not keep a destroyed activity alive; callers must check
     * for null.
     */
    val activityRef = WeakReference(activity)
    val prefsHelper = AppPrefs.getInstance(activity)
    var syncing = false
    /**
     * One worker thread, so a backup and a restore submitted here never overlap.
     */
    val executor: Executor = Executors.newSingleThreadExecutor()

    companion object {
        /** Builds a Dropbox client authorised with the stored access token. */
        @JvmStatic
        fun getClient(manager: DropboxBackupManager): DbxClientV2 {
            val PATH = "dropbox/sample-app"
            val requestConfig = DbxRequestConfig.newBuilder(PATH).build()
            return DbxClientV2(requestConfig, manager.prefsHelper.dropboxToken)
        }
    }

    override fun getLastBackupTime(prefs: AppPrefs): Long {
        return prefs.preferences.getLong("dropbox_last_backup", 0L)
    }

    override fun signOut() {
        prefsHelper.preferences.edit().putBoolean("dropbox_login_enabled", false).apply()
        prefsHelper.preferences.edit().putString("dropbox_token", "").apply()
        prefsHelper.preferences.edit().putString("dropbox_mail", "").apply()
        val activity = activityRef.get()
        if (activity != null) {
            // Leaves the current screen first, then opens the Dropbox logout page through an
            // ACTION_VIEW intent.
            activity.onBackPressed()
            val dropboxIntent = Intent(Intent.ACTION_VIEW)
            dropboxIntent.data = Uri.parse("https://www.dropbox.com/logout")
            ContextCompat.startActivity(activityRef.get()!!, dropboxIntent, null)
        }
    }

    override fun getItemName(item: Any): String {
        return (item as Metadata).name
    }

    override fun listBackups(): Task<List<Any>> {
        return Tasks.call(executor, Callable {
            val entries = getClient(this).files().listFolder("/database").entries
            // Sorted newest first by client modification time, so index 0 is the most recent
            // backup.
            entries.sortedWith(ClientModifiedComparator()) as List<Any>
        })
    }

    override fun deleteFiles(files: List<String?>?): Task<String> {
        return Tasks.call(executor, Callable {
            // Deletes one file at a time; if a delete throws, the Task fails and earlier deletions
            // stay done. A leading slash is added, so callers pass paths without one.
            for (filePath in files!!) {
                getClient(this).files().deleteV2("/$filePath")
            }
            "All files deleted"
        })
    }

    override fun backupDatabase(db: File?, prefs: File?): Task<String> {
        return Tasks.call(executor, Callable {
            val dbFileInputStream = FileInputStream(db)
            // Both uploads take this one timestamp as their name, which is how restoreDatabase
            // later finds the matching prefs file.
            val time = DateAndTimeUtility.getCurrentTimeString()
            val uploadBuilderDB = getClient(this).files().uploadBuilder("/database/$time")
                .withMode(WriteMode.OVERWRITE)
            dbFileInputStream.use { uploadBuilderDB.uploadAndFinish(it) }

            // Serialises the current preferences into the prefs file before that file is opened
            // for upload.
            PreferencesExporter.exportPreferences(prefs!!, prefsHelper.preferences)
            val prefsFileInputStream = FileInputStream(prefs)
            val uploadBuilderPrefs = getClient(this).files().uploadBuilder("/prefs/$time")
                .withMode(WriteMode.OVERWRITE)
            prefsFileInputStream.use { uploadBuilderPrefs.uploadAndFinish(it) }

            "Database with preferences uploaded"
        })
    }

    /**
     * Ignores the prefs argument and writes through this manager's own preferences.
     */
    override fun setLastBackupTime(prefs: AppPrefs?, time: Long) {
        prefsHelper.preferences.edit().putLong("dropbox_last_backup", time).apply()
    }

    override fun restoreDatabase(db: File?, prefs: File?, item: Any?): Task<String> {
        return Tasks.call(executor, Callable {
            // Downloads the exact revision of the chosen entry over the local database file.
            val localDownloader = getClient(this).files().download((item as FileMetadata).pathLower, item.rev)
            FileOutputStream(db).use { localDownloader.download(it) }

            val entries: List<Metadata> = getClient(this).files().listFolder("/prefs").entries
            // Looks for the prefs entry with the same timestamp name; if there is none, only the
            // database is restored and the prefs file is not written.
            for (entry in entries) {
                if (entry.name == item.name) {
                    val localDownloader = getClient(this).files().download((entry as FileMetadata).pathLower, entry.rev)
                    FileOutputStream(prefs).use { localDownloader.download(it) }
                    break
                }
            }

            "Database and preferences restored"
        })
    }

    override fun getModifiedDate(item: Any): String {
        return DateAndTimeUtility.getAgoText((item as FileMetadata).serverModified)
    }
}
