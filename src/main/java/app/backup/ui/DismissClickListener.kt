/*
 * A dialog button listener that only closes its dialog.
 */
package app.backup.ui

import android.content.DialogInterface

class DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
