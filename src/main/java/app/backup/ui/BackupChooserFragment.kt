package app.backup.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.backup.AccountLoadedListener
import app.backup.AppPrefs
import app.backup.CurrentAccountCallable
import app.backup.FragmentSwitcher
import com.dropbox.core.android.Auth
import com.google.android.gms.tasks.Tasks
import com.lannero.drinkwaterreminder.activity.MainActivity
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R

/**
 * Chooses where backups go. An account already signed in opens the backups at once; otherwise
 * Google Drive signs in through MainActivity's result (101) and SignInSuccessListener, Dropbox
 * through its sign-in screen, whose token is read when this fragment resumes.
 */
class BackupChooserFragment : Fragment() {

    private var dropboxSignInStarted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_backup_chooser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = AppPrefs.getInstance(requireContext())
        view.findViewById<View>(R.id.backup_chooser_drive)!!.setOnClickListener {
            if (prefs.driveMail != "") {
                showBackups("drive")
            } else {
                (requireActivity() as MainActivity).googleDriveStorage.signIn()
            }
        }
        view.findViewById<View>(R.id.backup_chooser_dropbox)!!.setOnClickListener {
            if (prefs.dropboxToken != "") {
                showBackups("dropbox")
            } else {
                dropboxSignInStarted = true
                Auth.startOAuth2Authentication(requireContext(), DROPBOX_APP_KEY)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val token = Auth.getOAuth2Token()
        if (dropboxSignInStarted && token != null) {
            dropboxSignInStarted = false
            AppPrefs.getInstance(requireContext()).preferences.edit()
                .putString("dropbox_token", token)
                .putBoolean("dropbox_login_enabled", true)
                .putString("backup_agent", "dropbox")
                .apply()
            // Loads the account's email, then AccountLoadedListener shows the backups.
            val manager = (requireActivity() as MainActivity).dropboxBackupManager
            Tasks.call(manager.executor, CurrentAccountCallable(manager))
                .addOnSuccessListener(AccountLoadedListener(manager))
        }
    }

    private fun showBackups(agent: String) {
        AppPrefs.getInstance(requireContext()).preferences.edit().putString("backup_agent", agent).apply()
        FragmentSwitcher(requireActivity()).showFragment(BackupFragment::class.java)
        requireActivity().invalidateOptionsMenu()
    }

    companion object {
        const val DROPBOX_APP_KEY = "drinkwaterreminder"
    }
}
