package app.backup.ui

import android.widget.Toast
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Shows the "backups deleted" toast only while the fragment still has a context.
 */
class BackupsDeletedToastListener(private val fragment: BackupFragment) : OnSuccessListener<String> {
    override fun onSuccess(result: String?) {
        fragment.context?.let {
            Toast.makeText(it, fragment.getString(R.string.backups_deleted), Toast.LENGTH_SHORT).show()
        }
    }
}
