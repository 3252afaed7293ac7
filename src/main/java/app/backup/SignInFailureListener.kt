package app.backup

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R

/** Google sign-in failed or was cancelled: says so and stays on the chooser. */
class SignInFailureListener(val owner: GoogleDriveStorage) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        exception.printStackTrace()
        val activity = owner.activityRef.get() ?: return
        Toast.makeText(activity, R.string.backup_sign_in_failed, Toast.LENGTH_SHORT).show()
    }
}
