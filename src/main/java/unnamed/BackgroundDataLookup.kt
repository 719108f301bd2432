/*
 * Looks up the background for the player entry at index: copy() of its transform's backgroundData,
 * else a new BackgroundColor when a link is null; track is ignored.
 */
package unnamed

import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS

internal class BackgroundDataLookup(
private val fragment: TemplateMediaLoaderFragment,
private val index: Int
) : (TrackContentsIOS) -> BackgroundData {
override fun invoke(track: TrackContentsIOS): BackgroundData =
fragment.mediaPlayerViewModel.getMediaPlayInfo(index)?.transform?.backgroundData?.copy()
?: BackgroundColor()
}
