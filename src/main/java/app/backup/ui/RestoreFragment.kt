/*
 * Lists the backups held by the chosen cloud backend so the user can restore one. Once the
 * activity exists, the fragment takes the storage object from the host MainActivity and asks it
 * for its backups. On success, RestoreListListener sets an adapter on the fragment's root view,
 * which must be a RecyclerView. Each entry then restores through RestoreDownloadListener, and an
 * invalid Dropbox token signs the user out.
 */
package app.backup.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.backup.CloudStorage
import app.backup.AppPrefs
import app.drive.adapter.CloudEntryAdapter
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R
import com.lannero.drinkwaterreminder.activity.MainActivity
import com.dropbox.core.InvalidAccessTokenException
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

class RestoreFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_restore, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Choose the backend from the saved agent. Any value other than "drive", including an
        // unset one, uses dropboxBackupManager.
        val storageSelection = AppPrefs.getInstance(requireContext()).backupAgent

        // Both backends come from the host activity, so the cast requires the host to be
        // MainActivity.
        val backupHelper = when (storageSelection) {
            "drive" -> {
                (requireActivity() as MainActivity).googleDriveStorage
            }
            else -> {
                (requireActivity() as MainActivity).dropboxBackupManager
            }
        }

        // Both listeners are attached to the same task, so only one of them runs for a given
        // result.
        val backupList = backupHelper.listBackups()
        backupList.addOnSuccessListener(RestoreListListener(this, backupHelper))
        backupList.addOnFailureListener(RestoreFailureListener(backupHelper))

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class RestoreFailureListener(private val backupHelper: CloudStorage ) : OnFailureListener{
        override fun onFailure(exception: Exception) {
            if (exception is InvalidAccessTokenException) {
                backupHelper.signOut()
            }

        }


    }

    /**
     * fragment and backupHelper are public because RestoreDownloadListener reads them through this
     * listener.
     */
    class RestoreListListener( val fragment: RestoreFragment, val backupHelper: CloudStorage) : OnSuccessListener<List<Any?>>{
        override fun onSuccess(backupsList: List<Any?>) {
            // A list that arrives after the fragment is detached, or after its view is gone, is
            // dropped.
            if (fragment.isAdded) {
                val fragmentView = fragment.view as RecyclerView?
                if (fragmentView != null) {
                    fragmentView.adapter = CloudEntryAdapter(backupHelper, backupsList, RestoreDownloadListener(this))
                }
            }
        }
    }
}
