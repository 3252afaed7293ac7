/*
 * Runs when the Dropbox account lookup succeeds. It stores the account email in preferences. If
 * the activity still exists, it swaps BackupFragment into the fragment container with slide
 * animations and refreshes the options menu.
 */
package app.backup

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R
import app.backup.ui.BackupFragment
import com.dropbox.core.v2.users.FullAccount
import com.google.android.gms.tasks.OnSuccessListener

class AccountLoadedListener constructor(val owner: DropboxBackupManager) : OnSuccessListener<FullAccount> {
    override fun onSuccess(fullAccount: FullAccount) {
        owner.prefsHelper.preferences.edit()
            .putString("dropbox_mail", fullAccount.email)
            .apply()
        // The email is saved before this check, so it is kept even when the activity is already
        // gone.
        val activity = owner.activityRef.get() ?: return

        val ft = activity.supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
            android.R.anim.slide_in_left, android.R.anim.slide_out_right)

        try {
            val fragment = BackupFragment::class.java.newInstance()
            fragment.arguments = null
            ft.replace(R.id.fragment_container, fragment, BackupFragment::class.java.name)
            ft.commitNow()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        activity.invalidateOptionsMenu()
    }
}
