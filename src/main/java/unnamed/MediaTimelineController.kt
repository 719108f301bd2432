package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.view.navigator.BaseNavigator
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge

/**
 * The media sub menu's view of its timeline: the playhead and the clip under it as the position
 * stream reports them, the focused clip, the number of clips and the tracks of the current clip's file.
 * The navigator redraws its clip content when the clip under the playhead (its transition halves,
 * trim handles and marks) or the clip list changes. Each position and each focused clip also
 * switch the sub menu's buttons on or off ([menu]). The tracks of a clip's file are asked ([tracksOf], by
 * the clip's hash) once each time the clip under the playhead changes, not on each position.
 */
class MediaTimelineController(private val navigator: () -> BaseNavigator?, private val menu: () -> MenuViewModel, private val tracksOf: (Int?) -> Int?) {

    private var playheadUs = 0L
    private var currentHash: Int? = null
    private var focusMedia: MediaPlayInfo? = null
    private var mediaCount = 0
    private var clipTracks: Int? = null

    /** The playhead (us) the last position reported. */
    fun playheadTimeUs(): Long = playheadUs

    fun updatePosition(position: Timeline2, info: MediaPlayInfo?) {
        playheadUs = position.timeline
        // The clip menu's freeze, cut and split buttons are on only where the playhead stands far enough inside the clip.
        menu().updateReverseMenu(position, info)
        menu().updateSplitMenu(position, info)
        menu().updateCutMenu(position, info)
        menu().updateSpeedMenu(position, info)
    }

    /** The transition halves drawn are those of the clip under the playhead. */
    fun updateTransition(position: Timeline2, info: MediaPlayInfo?) = followClip(info)

    /** The trim handles are drawn on the clip under the playhead. */
    fun updateHandles(position: Timeline2, info: MediaPlayInfo?) = followClip(info)

    /** The marks drawn are those of the clip under the playhead. */
    fun updateMarkers(position: Timeline2, info: MediaPlayInfo?) = followClip(info)

    /** The number of tracks in the file of the clip under the playhead, as asked when that clip came ([followClip]). */
    fun trackCount(): Int? = clipTracks

    /** The clip menu's voice changer button follows the number of tracks in the clip's file. */
    fun updateTrackInfo(info: MediaPlayInfo?, trackCount: Int) {
        menu().updateVoiceMenu(info, trackCount)
    }

    fun setMediaCount(count: Int) {
        if (count == mediaCount) return
        mediaCount = count
        (navigator() as? MediaLayerNavigatorBridge)?.refreshMenuContent()
    }

    fun setFocusMedia(info: MediaPlayInfo?) {
        focusMedia = info
        // The clip menu's list and its reverse, speed and volume buttons follow the kind of clip (blank, image, video).
        menu().updateMediaMenu(info)
    }

    /** Drops the focus here and the selection on the timeline. */
    fun clearFocus() {
        focusMedia = null
        (navigator() as? MediaLayerNavigatorBridge)?.clearSelection()
    }

    /** A clip of the timeline is focused. */
    fun isTimelineFocused(): Boolean = focusMedia != null

    private fun followClip(info: MediaPlayInfo?) {
        if (info?.hash == currentHash) return
        currentHash = info?.hash
        clipTracks = tracksOf(info?.hash)
        (navigator() as? MediaLayerNavigatorBridge)?.refreshMenuContent()
    }
}
