package app.backup

import app.backup.ui.BackupFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.OnSuccessListener

/** Google sign-in went through: remembers the account and Drive as the storage, shows the backups. */
class SignInSuccessListener(val owner: GoogleDriveStorage) : OnSuccessListener<GoogleSignInAccount> {
    override fun onSuccess(account: GoogleSignInAccount) {
        owner.prefsHelper.preferences.edit()
            .putString("drive_mail", account.email ?: "")
            .putString("backup_agent", "drive")
            .apply()
        val activity = owner.activityRef.get() ?: return
        FragmentSwitcher(activity).showFragment(BackupFragment::class.java)
        activity.invalidateOptionsMenu()
    }
}
