/*
 * Declares a callback for old and new string values that also supplies Room migrations.
 */
package unnamed

import androidx.room.migration.Migration

interface SelectionCallback {
    fun onSelectionChanged(oldValue: String, newValue: String)
    fun getItems(): List<Migration>
}
