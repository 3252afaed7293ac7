/*
 * Handles a finished backup task. It hides the progress bar and shows a toast while a context
 * exists. It then records the current time as the last backup and fills the subtitle's format with
 * the "now" time string.
 */
package app.backup.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R
import com.google.android.gms.tasks.OnSuccessListener

class BackupSuccessListener(private val fragment: BackupFragment) : OnSuccessListener<String> {
    override fun onSuccess(result: String?) {
        fragment.view?.findViewById<ProgressBar>(R.id.progressBarBackup)?.visibility = View.GONE
        fragment.context?.let {
            Toast.makeText(it, fragment.getString(R.string.backup_created), Toast.LENGTH_SHORT).show()
        }

        // The time is stored as milliseconds since the epoch.
        fragment.backupHelper.setLastBackupTime(fragment.prefsHelper, System.currentTimeMillis())
        fragment.view?.findViewById<TextView>(R.id.create_backup_subtitle)?.text =
            fragment.getString(R.string.backup_now_subtitle, fragment.getString(R.string.backup_time_now))
    }
}
