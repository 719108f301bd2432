/*
 * Derives a numeric id from a string id by adding 1000000 to the absolute value of its hash taken
 * modulo 1000000.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.common.HashUtils
import kotlin.math.abs

class IdHashViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        // 1000000L ~ 1999999L
        fun computeId(id: String) = 1000000L + abs(HashUtils.hashString(id)) % 1000000L
    }
}
