/*
 * Reads and writes the watermark flag straight through CommonPrefs; using the property before
 * field injection throws, because commonPrefs is lateinit.
 */
package unnamed

import com.quavetia.stuckyi.data.local.CommonPrefs
import javax.inject.Inject

class WaterMarkPrefs @Inject constructor() {

    @Inject
    lateinit var commonPrefs: CommonPrefs

    var isUseWaterMark: Boolean
        get() = commonPrefs.getUseWaterMark().get()
        set(value) {
            commonPrefs.getUseWaterMark().set(value)
        }
}
