/*
 * Returns copy() of the backgroundData held by the fragment's play info at index, or a new
 * BackgroundColor when any link is null; the track is unused.
 */
package unnamed

import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS

internal class BackgroundDataFallback(
private val fragment: TemplateMediaLoaderFragment,
private val index: Int
) : (TrackContentsIOS) -> BackgroundData {
override fun invoke(
track: TrackContentsIOS
): BackgroundData =
fragment.mediaPlayerViewModel.getMediaPlayInfo(index)?.transform?.backgroundData?.copy()
?: BackgroundColor()
}
