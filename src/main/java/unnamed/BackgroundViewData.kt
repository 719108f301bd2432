/*
 * Wraps a BackgroundData with an optional bitmap and name, forwarding all BackgroundData members
 * to it.
 */
package unnamed

import android.graphics.Bitmap
import com.quavetia.plugin.media.model.BackgroundData

data class BackgroundViewData(
    var data: BackgroundData,
    val bitmap: Bitmap? = null,
    val name: String = "",
) : BackgroundData by data
