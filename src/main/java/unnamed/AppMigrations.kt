/*
 * Supplies the chain of Room migrations that upgrades the database from version 3 to version 32,
 * one step per class. Each step starts at the version where the previous step ends, so Room can
 * walk up from any stored version between 3 and 31. A missing link would leave Room with no path
 * for versions below the gap.
 */
package unnamed

import androidx.room.migration.Migration

class AppMigrations : SelectionCallback {
    override fun getItems(): List<Migration> {
        // Room looks steps up by their start and end versions, not by their position in this list.
        return listOf(
                Migration3To4(),
                Migration4To5(),
                Migration5To6(),
                Migration6To7(),
                Migration7To8(),
                Migration8To9(),
                Migration9To10(),
                Migration10To11(),
                Migration11To12(),
                Migration12To13(),
                Migration13To14(),
                Migration14To15(),
                Migration15To16(),
                Migration16To17(),
                Migration17To18(),
                Migration18To19(),
                Migration19To20(),
                Migration20To21(),
                Migration21To22(),
                Migration22To23(),
                Migration23To24(),
                Migration24To25(),
                Migration25To26(),
                Migration26To27(),
                Migration27To28(),
                Migration28To29(),
                Migration29To30(),
                Migration30To31(),
                Migration31To32()
        )
    }

    override fun onSelectionChanged(from: String, to: String) {
    }
}
