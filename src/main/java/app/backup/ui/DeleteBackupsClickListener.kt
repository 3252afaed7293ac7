package app.backup.ui

import android.content.DialogInterface

class DeleteBackupsClickListener(private val fragment: BackupFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Dismisses straight after starting the task and does not wait for its result.
        val deleteBackupsTask = fragment.backupHelper.deleteFiles(listOf("database", "prefs"))
        deleteBackupsTask.addOnSuccessListener(BackupsDeletedToastListener(fragment))
        deleteBackupsTask.addOnFailureListener(DropboxTokenErrorListener(fragment))
        dialog.dismiss()
    }
}
