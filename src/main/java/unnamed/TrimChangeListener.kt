/*
 * Callback invoked with a changed trim and its durationUs value.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim

interface TrimChangeListener {
    fun onTrimChanged(trim: Trim<*>, durationUs: Long)
}
