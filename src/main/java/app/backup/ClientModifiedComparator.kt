package app.backup

import com.dropbox.core.v2.files.FileMetadata
import java.util.Comparator

/** Orders backups by client modification time, newest first. */
class ClientModifiedComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped so later times sort first. Items that are not FileMetadata throw
     * ClassCastException.
     */
    override fun compare(lhs: T, rhs: T): Int {
        return (rhs as FileMetadata).clientModified.time.compareTo((lhs as FileMetadata).clientModified.time)
    }
}
