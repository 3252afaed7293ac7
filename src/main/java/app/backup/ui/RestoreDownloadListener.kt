/*
 * Restores a chosen cloud backup when a list entry asks for it. onRestore shows that row's
 * progress bar and has the backup helper download into files under the app's databases directory.
 * It hides the bar on either outcome.
 */
package app.backup.ui

import android.view.View
import android.widget.ProgressBar
import app.dialog.RestoreBackupDialog
import app.drive.adapter.CloudEntryAdapter
import com.dropbox.core.InvalidAccessTokenException
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import java.io.File

class RestoreDownloadListener (private val listener: RestoreFragment.RestoreListListener)
    : CloudEntryAdapter.RestoreListener {
    override fun onRestore(progressBar: ProgressBar, fileMetadata: Any) {
            progressBar.visibility = View.VISIBLE

            // The parent of filesDir is the app's data directory, so the targets are
            // databases/restoreDB and databases/restorePrefs inside it. requireContext throws if
            // the fragment is detached.
            val restoreTask = listener.backupHelper.restoreDatabase(
                File(listener.fragment.requireContext().filesDir.parent!! + "/databases/restoreDB"),
                File(listener.fragment.requireContext().filesDir.parent!! + "/databases/restorePrefs"),
                fileMetadata)
            // The progress bar is hidden when the task succeeds or fails.
            restoreTask.addOnSuccessListener(object : OnSuccessListener<String> {
                override fun onSuccess(result: String?) {
                    progressBar.visibility = View.GONE

                    // The dialog is shown only while the fragment is still attached, so a download
                    // that finishes after the user has left shows nothing.
                    if (listener.fragment.isAdded && listener.fragment.activity != null && listener.fragment.fragmentManager != null) {
                        val restoreDialog = RestoreBackupDialog()
                        restoreDialog.show(listener.fragment.fragmentManager!!, null)
                    }
                }
            })

            restoreTask.addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: java.lang.Exception) {
                    progressBar.visibility = View.GONE
                    // An invalid Dropbox token signs the user out.
                    if (exception is InvalidAccessTokenException) {
                        listener.backupHelper.signOut()
                    }
                }
            })
        }

}
