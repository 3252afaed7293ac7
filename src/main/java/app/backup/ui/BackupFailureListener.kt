/*
 * Handles a failed backup task by hiding the backup progress bar, if the view still exists, and by
 * signing out when Dropbox rejects the access token.
 */
package app.backup.ui

import android.view.View
import android.widget.ProgressBar
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R
import com.dropbox.core.InvalidAccessTokenException
import com.google.android.gms.tasks.OnFailureListener

class BackupFailureListener(private val fragment: BackupFragment) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        fragment.view?.findViewById<ProgressBar>(R.id.progressBarBackup)?.visibility = View.GONE
        if (exception is InvalidAccessTokenException)
                fragment.backupHelper.signOut()
    }
}
