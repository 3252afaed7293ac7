/*
 * Offers to overwrite the app's live database and preferences with backup files named restoreDB
 * and restorePrefs, found in the databases directory under the app's data folder. On confirm, the
 * database backup, if present, is byte-copied over the live file. The preferences backup, if
 * present, is read as a serialized map whose allowed classes are limited, and its entries are
 * written back. The dialog is then dismissed, the activity is recreated, HomeFragment replaces
 * fragment_container synchronously and the options menu is rebuilt, all inside the click handler.
 */
package app.dialog

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import app.backup.AppPrefs
import app.backup.ui.HomeFragment
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.lang.ClassNotFoundException
import java.lang.ref.WeakReference

class RestoreBackupDialog : AppCompatDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = activity!!.layoutInflater.inflate(
            R.layout.dialog_restore_backup, null)

        dialogView.findViewById<Button>(R.id.buttonPositive)!!
            .setOnClickListener {
                dialogView.findViewById<Button>(R.id.buttonPositive)!!
                    .visibility = View.GONE
                dialogView.findViewById<Button>(R.id.buttonNegative)!!
                    .visibility = View.GONE
                dialogView.findViewById<ProgressBar>(R.id.progressBar)!!
                    .visibility = View.VISIBLE
                // Restore database.
                // Retrieve the backup database
                val restoreDB = File(
                    context!!.filesDir.parent
                            + "/databases/"
                            + "restoreDB"
                )
                // A missing database backup is skipped silently, leaving the live database as it
                // is.
                if (restoreDB.exists()) {
                    val actualDB = File(
                        context!!
                            .getDatabasePath("waterDrinkReminderDB").absolutePath
                    )
                    // FileOutputStream truncates the live database before writing. use closes both
                    // streams even on failure, but an IOException from the copy is not caught, so
                    // it leaves the handler before prefs are restored.
                    FileInputStream(restoreDB).use { inputStreamRestoreDB ->
                        FileOutputStream(actualDB).use { outputStreamActualDB ->

                            // Transfer bytes from the input file to the output file
                            val buffer = ByteArray(8192)
                            var length = 0
                            // read returns -1 at end of file, which ends the loop. Each pass
                            // writes only the bytes actually read, so a 20000-byte file goes out
                            // as 8192, 8192 and 3616.
                            while (inputStreamRestoreDB.read(buffer).also {
                                    length = it
                                } >= 0) {
                                outputStreamActualDB
                                    .write(buffer, 0, length)
                            }
                        }
                    }
                }
                // Restore prefs.
                val restorePrefs = File(
                    context!!.filesDir.parent
                            + "/databases/"
                            + "restorePrefs"
                )
                if (restorePrefs.exists()) {
                    val appPrefs = AppPrefs.getInstance(context!!)
                    val prefs = appPrefs.preferences
                    var input: ObjectInputStream? = null
                    try {
                        input = object : ObjectInputStream(
                            FileInputStream(restorePrefs)) {
                            // Only map, set, boxed-number, Boolean and String classes may be
                            // deserialized. Any other class throws InvalidClassException, an
                            // IOException subtype, which ends up in the IOException catch below.
                            override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                                if (desc.name !in setOf(
                                        "java.util.HashMap",
                                        "java.util.LinkedHashMap",
                                        "java.util.HashSet",
                                        "java.lang.Boolean",
                                        "java.lang.Number",
                                        "java.lang.Integer",
                                        "java.lang.Long",
                                        "java.lang.Float",
                                        "java.lang.String"
                                    )
                                ) {
                                    throw InvalidClassException(desc.name, "Unexpected class in preferences backup")
                                }
                                return super.resolveClass(desc)
                            }
                        }
                        val prefEdit: SharedPreferences.Editor = prefs.edit()
                        // The clear is only staged: if readObject throws, apply is never reached
                        // and the current preferences stay as they were.
                        prefEdit.clear()
                        // The top-level object must be a Map. Anything else fails this cast with a
                        // ClassCastException, which none of the catches below handle.
                        val entries = input.readObject() as Map<String, *>
                        for ((key, v) in entries) {
                            // Only Boolean, Float, Int, Long and String values are put back. Other
                            // values, such as a HashSet of strings, are dropped, so their keys
                            // stay cleared after apply.
                            when (v) {
                                is Boolean -> prefEdit.putBoolean(key, v)
                                is Float -> prefEdit.putFloat(key, v)
                                is Int -> prefEdit.putInt(key, v)
                                is Long -> prefEdit.putLong(key, v)
                                is String -> prefEdit.putString(key, v)
                            }
                        }
                        prefEdit.apply()
                    } catch (ex: FileNotFoundException) {
                        ex.printStackTrace()
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    } catch (ex: ClassNotFoundException) {
                        ex.printStackTrace()
                    } finally {
                        try {
                            input?.close()
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }
                    }
                }

                // Dismiss dialog
                dismiss()
                // Dismissal and recreation are both requested before the fragment swap, which
                // still goes through requireActivity and throws if this fragment is no longer
                // attached.
                activity!!.recreate()

                // Restart fragment.
                val activityReference = WeakReference(requireActivity())
                val fragmentManager = activityReference.get()!!.supportFragmentManager

                // Start a transaction
                val fragmentTransaction = fragmentManager.beginTransaction()

                fragmentTransaction.setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )

                // Replace container fragment with new fragment
                try {
                    // HomeFragment is created by reflection with its no-argument constructor and
                    // no arguments. commitNow applies the replacement before returning, and any
                    // failure here is only logged.
                    val fragment = HomeFragment::class.java.newInstance()
                    fragment.arguments = null
                    fragmentTransaction.replace(
                        R.id.fragment_container,
                        fragment,
                        HomeFragment::class.java.name
                    ).commitNow()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Rebuild options menu.
                activity!!.invalidateOptionsMenu()
            }

        // Cancelling closes the dialog without reading or writing any file.
        dialogView.findViewById<Button>(R.id.buttonNegative)!!
            .setOnClickListener {
                // Dismiss.
                dismiss()
            }

        // The inflated layout supplies its own buttons and progress bar, so the AlertDialog
        // carries only this view.
        return AlertDialog.Builder(activity!!)
            .setView(dialogView)
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
