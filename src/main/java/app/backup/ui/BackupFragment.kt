package app.backup.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.backup.AppPrefs
import app.backup.CloudStorage
import app.backup.FragmentSwitcher
import app.util.DateAndTimeUtility
import com.lannero.drinkwaterreminder.activity.MainActivity
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R
import java.io.File
import java.util.Date

/**
 * The backups on the chosen storage ("backup_agent": "drive" is Google Drive, otherwise Dropbox):
 * create one (the database file and the exported preferences), restore one, delete them all, sign
 * out.
 */
class BackupFragment : Fragment() {

    lateinit var backupHelper: CloudStorage
    lateinit var prefsHelper: AppPrefs

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_backup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefsHelper = AppPrefs.getInstance(requireContext())
        val activity = requireActivity() as MainActivity
        backupHelper = if (prefsHelper.backupAgent == "drive") activity.googleDriveStorage else activity.dropboxBackupManager

        val lastBackup = backupHelper.getLastBackupTime(prefsHelper)
        view.findViewById<TextView>(R.id.create_backup_subtitle)!!.text = if (lastBackup == 0L)
            getString(R.string.backup_never_subtitle)
        else
            getString(R.string.backup_now_subtitle, DateAndTimeUtility.getAgoText(Date(lastBackup)))

        view.findViewById<View>(R.id.create_backup)!!.setOnClickListener {
            view.findViewById<ProgressBar>(R.id.progressBarBackup)!!.visibility = View.VISIBLE
            val backupTask = backupHelper.backupDatabase(
                requireContext().getDatabasePath("waterDrinkReminderDB"),
                File(requireContext().cacheDir, "prefsBackup"))
            backupTask.addOnSuccessListener(BackupSuccessListener(this))
            backupTask.addOnFailureListener(BackupFailureListener(this))
        }
        view.findViewById<View>(R.id.restore_backup)!!.setOnClickListener {
            FragmentSwitcher(activity).showFragment(RestoreFragment::class.java)
            activity.invalidateOptionsMenu()
        }
        view.findViewById<View>(R.id.delete_backups)!!.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.backup_delete_message)
                .setPositiveButton(R.string.backup_delete_positive, DeleteBackupsClickListener(this))
                .setNegativeButton(R.string.backup_cancel, DismissClickListener())
                .show()
        }
        view.findViewById<View>(R.id.sign_out)!!.setOnClickListener {
            backupHelper.signOut()
        }
    }
}
