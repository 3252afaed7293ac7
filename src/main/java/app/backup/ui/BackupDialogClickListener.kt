package app.backup.ui

import android.content.DialogInterface

class BackupDialogClickListener(private val fragment: BackupFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Dismisses straight after starting the task and does not wait for its result.
        val deleteAppDataTask = fragment.backupHelper.deleteFiles(listOf("database", "prefs"))
        deleteAppDataTask.addOnSuccessListener(BackupCreatedToastListener(fragment))
        deleteAppDataTask.addOnFailureListener(DropboxTokenErrorListener(fragment))
        dialog.dismiss()
    }
}
