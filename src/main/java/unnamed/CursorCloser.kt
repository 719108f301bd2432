/*
 * Closes a cursor only when it is non-null and still open.
 */
package unnamed

import android.database.Cursor

object CursorCloser {
    fun closeCursor(cursor: Cursor?) {
        cursor?.run {
            if (!isClosed) close()
        }
    }
}
