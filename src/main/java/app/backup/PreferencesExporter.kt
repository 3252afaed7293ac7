package app.backup

import android.content.SharedPreferences
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectOutputStream

object PreferencesExporter {

    /**
     * Writes all entries as one serialized Map. Returns true only if writeObject and close succeed;
     * errors are logged and give false.
     */
    fun exportPreferences(dst: File, preferences: SharedPreferences): Boolean {
        var output: ObjectOutputStream? = null
        try {
            output = ObjectOutputStream(FileOutputStream(dst))
            output.writeObject(preferences.all)
            output.close()
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Closes the file after an error too; closing it again after success does nothing.
            try {
                output?.flush()
                output?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return false
    }
}
