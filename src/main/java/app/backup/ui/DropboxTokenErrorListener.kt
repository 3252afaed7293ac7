/*
 * When a task fails, signs the backup helper out if Dropbox reports an invalid access token. Other
 * failures are ignored.
 */
package app.backup.ui

import com.dropbox.core.InvalidAccessTokenException
import com.google.android.gms.tasks.OnFailureListener

class DropboxTokenErrorListener(private val fragment: BackupFragment) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        if (exception is InvalidAccessTokenException)
            fragment.backupHelper.signOut()
    }
}
