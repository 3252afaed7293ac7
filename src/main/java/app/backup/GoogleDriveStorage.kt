package app.backup

import app.util.DateAndTimeUtility
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.drive.DriveAppFolder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.lannero.drinkwaterreminder.activity.MainActivity
import java.io.File
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Google Drive implementation of CloudStorage: the backups live in the signed-in account's app
 * folder, in the folders "database" and "prefs", one file each per backup, paired by name. Like
 * Dropbox, the work runs one task at a time on a single-thread executor.
 */
class GoogleDriveStorage(activity: MainActivity) : CloudStorage {

    val activityRef = WeakReference(activity)
    val prefsHelper: AppPrefs = AppPrefs.getInstance(activity)
    val executor: Executor = Executors.newSingleThreadExecutor()

    private val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
        .build()

    /** Opens Google's sign-in screen; MainActivity.onActivityResult (101) gets the result. */
    fun signIn() {
        val activity = activityRef.get() ?: return
        activity.startActivityForResult(GoogleSignIn.getClient(activity, signInOptions).signInIntent, 101)
    }

    private fun folder(name: String): File {
        val folder = File(DriveAppFolder.forAccount(prefsHelper.driveMail), name)
        folder.mkdirs()
        return folder
    }

    override fun getLastBackupTime(prefs: AppPrefs): Long {
        return prefs.preferences.getLong("drive_last_backup", 0L)
    }

    override fun setLastBackupTime(prefs: AppPrefs?, time: Long) {
        prefsHelper.preferences.edit().putLong("drive_last_backup", time).apply()
    }

    override fun signOut() {
        prefsHelper.preferences.edit().putString("drive_mail", "").apply()
        val activity = activityRef.get()
        if (activity != null) {
            GoogleSignIn.getClient(activity, signInOptions).signOut()
            activity.onBackPressed()
        }
    }

    override fun getItemName(item: Any): String {
        return (item as File).name
    }

    override fun getModifiedDate(item: Any): String {
        return DateAndTimeUtility.getAgoText(Date((item as File).lastModified()))
    }

    override fun listBackups(): Task<List<Any>> {
        return Tasks.call(executor, Callable {
            // Newest first, as on Dropbox.
            (folder("database").listFiles() ?: arrayOf()).sortedByDescending { it.lastModified() } as List<Any>
        })
    }

    override fun deleteFiles(files: List<String?>?): Task<String> {
        return Tasks.call(executor, Callable {
            for (name in files!!) {
                folder(name!!).deleteRecursively()
            }
            "All files deleted"
        })
    }

    override fun backupDatabase(db: File?, prefs: File?): Task<String> {
        return Tasks.call(executor, Callable {
            val time = DateAndTimeUtility.getCurrentTimeString()
            db!!.copyTo(File(folder("database"), time), true)
            PreferencesExporter.exportPreferences(prefs!!, prefsHelper.preferences)
            prefs.copyTo(File(folder("prefs"), time), true)
            "Database with preferences uploaded"
        })
    }

    override fun restoreDatabase(db: File?, prefs: File?, item: Any?): Task<String> {
        return Tasks.call(executor, Callable {
            (item as File).copyTo(db!!, true)
            // The preferences saved with this backup carry its name.
            val savedPrefs = File(folder("prefs"), item.name)
            if (savedPrefs.exists()) {
                savedPrefs.copyTo(prefs!!, true)
            }
            "Database and preferences restored"
        })
    }
}
