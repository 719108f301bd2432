/*
 * Returns the MediaPlayInfo for the item at a given position.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo

interface MediaPlayInfoProvider {

    fun getMediaPlayInfo(itemPosition: Int): MediaPlayInfo
}
