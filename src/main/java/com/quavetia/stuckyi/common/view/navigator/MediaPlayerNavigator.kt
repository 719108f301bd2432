/*
 * Gives editor views one access point to an EditorViewModel2: every method forwards to the view
 * model, and the class keeps no state besides that reference. Most trim queries drop cover trims
 * (isCoverTrim), and lookups return null when nothing matches. Menu getters replace a null value
 * with a NoneButton. Writes go out as onNext emissions on the view model's subjects, and
 * setMediaPlayInfos must update the repository before it emits.
 */
package com.quavetia.stuckyi.common.view.navigator

import android.graphics.Bitmap
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AnimationModelBridge
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.stack.EditorLabel
import unnamed.EditorMenuItem

/**
 * Since all state lives in the view model, navigators built over the same view model read and
 * write the same data.
 */
class MediaPlayerNavigator(private val mediaPlayerViewModel: EditorViewModel2) {

    fun refreshPlayback() {
        mediaPlayerViewModel.refreshPlayer()
    }

    fun pausePlayback() {
        mediaPlayerViewModel.setPlaybackLocked()
    }

    fun loadMedia(info: MediaPlayInfo) {
        // Only the info's hash reaches the view model, so the media is identified by that value
        // alone.
        mediaPlayerViewModel.refreshMedia(info.hash)
    }

    fun getAudioTrims(): List<AudioTrim> =
        mediaPlayerViewModel.audioTrims.filter { !it.isCoverTrim }

    fun getDecorationTrims(): List<DecorationTrim> =
        mediaPlayerViewModel.findTrims { it is DecorationTrim }.map { it as DecorationTrim }.filter { !it.isCoverTrim }

    fun getGroupTrims(): List<GroupTrim> =
        mediaPlayerViewModel.findTrims { it is GroupTrim }.map { it as GroupTrim }.filter { !it.isCoverTrim }

    /**
     * Unlike getTrimAt, this lookup also returns cover trims.
     */
    fun findTrimById(id: Int): Trim<*>? = mediaPlayerViewModel.findTrimById(id)

    fun getTransitionTrim(mediaKey: Int): Trim<*>? {
        // A transition is found by the media key together with TrimType.Transition, and a cover
        // transition is reported as absent.
        val trim = mediaPlayerViewModel.findTrim(mediaKey, TrimType.Transition)
        return if (trim == null || trim.isCoverTrim) null else trim
    }

    fun getMosaicTrims(): List<MosaicTrim> =
        mediaPlayerViewModel.findTrimsByType(TrimType.Mosaic)
            .map { it as MosaicTrim }
            .filter { !it.isCoverTrim }

    fun getPipTrims(): List<PipTrim> =
        mediaPlayerViewModel.findTrims { it is PipTrim }.map { it as PipTrim }.filter { !it.isCoverTrim }

    fun getTrimAt(index: Int): Trim<*>? {
        // The index is passed as a trim id: getTrimAt(3) returns the trim with id 3, or null if
        // that trim is a cover trim.
        val trim = mediaPlayerViewModel.findTrimById(index)
        return if (trim == null || trim.isCoverTrim) null else trim
    }

    fun getThumbnail(): Bitmap? = mediaPlayerViewModel.coverBitmap

    /**
     * A null menu value becomes a new NoneButton, so callers never receive null.
     */
    fun getSecondaryTimelineState(): EditorMenuItem = mediaPlayerViewModel.subMenu.value ?: EditorMenuItem.NoneButton()

    fun getTimelineState(): EditorMenuItem = mediaPlayerViewModel.editorMenu.value ?: EditorMenuItem.NoneButton()

    fun getEditorMenuType(): EditorMenuType = mediaPlayerViewModel.editorMenuType

    fun getMediaPlayInfoAt(index: Int): MediaPlayInfo? = mediaPlayerViewModel.getMediaPlayInfo(index)

    fun getMediaPlayInfos(): List<MediaPlayInfo> = mediaPlayerViewModel.getMediaPlayInfos()

    fun getMediaPlayInfo(index: Int): MediaPlayInfo? = mediaPlayerViewModel.findMediaPlayInfo(index)

    // Looks through the trims of every manager for the PiP trim whose source has the given info hash.
    fun findAnimationModelByInfoHash(hash: Int): AnimationModel? {
        // If several PiP trims share the hash, the first in getTrims order wins, and cover trims
        // are not skipped.
        val pipTrim = mediaPlayerViewModel.getTrims()
            .filterIsInstance<PipTrim>()
            .firstOrNull { it.source.infoHash == hash }
        // The result is null when no PiP trim matches or its source has no motion model.
        return pipTrim?.source?.motionModel
    }

    fun findPipTrimByInfoHash(hash: Int): PipTrim? =
        mediaPlayerViewModel.getTrims()
            .filterIsInstance<PipTrim>()
            .firstOrNull { it.source.infoHash == hash }

    fun findAnimationModelByMediaKey(mediaKey: Int): AnimationModel? {
        val decoderTrim = mediaPlayerViewModel.getTrims()
            .filterIsInstance<DecoderTrim>()
            .firstOrNull { it.anchor.mediaKey == mediaKey }
        val motionModel: AnimationModelBridge? = decoderTrim?.source?.motionModel
        // The safe cast turns a bridge of any other implementation into null instead of throwing.
        return motionModel as? AnimationModel
    }

    fun getDuration(): Long = mediaPlayerViewModel.projectDurationUs

    fun isDecorationSelected(trim: DecorationTrim): Boolean =
        mediaPlayerViewModel.selectedTrimId.value == trim.id

    fun isPlaybackLocked(): Boolean = mediaPlayerViewModel.isPlaying()

    /** A trim edge may not be dragged now (TimelineNavigator3 ignores trim drags then). */
    fun isTrimLocked(): Boolean = mediaPlayerViewModel.isTimelineExpanded()

    fun isPreviewReady(): Boolean = mediaPlayerViewModel.isPlayerReady()

    /**
     * Only the ENCODING phase counts as exporting.
     */
    fun isExporting(): Boolean = mediaPlayerViewModel.projectPhase == ProjectPhase.ENCODING

    fun setPlaybackEnabled(enabled: Boolean) {
        // Subscribers of the subject react to the flag, and nothing is stored here.
        mediaPlayerViewModel.enabledSubject.onNext(enabled)
    }

    fun notifyPlaybackChanged() {
        // Unit acts as a bare signal that carries no data.
        mediaPlayerViewModel.requestRefresh.onNext(Unit)
    }

    fun applyStackOperation(type: EditorLabel) {
        mediaPlayerViewModel.onStackChanged(type)
    }

    fun setMediaPlayInfos(list: List<MediaPlayInfo>) {
        // The clips in the order given (a clip dragged to another place): the timeline is laid out again in it.
        mediaPlayerViewModel.mediaRepository.replaceAllMediaPlayInfos(list)
        // This must run after the replace; otherwise subscribers would be sent the old clip order.
        mediaPlayerViewModel.mediaInfoListState.onNext(mediaPlayerViewModel.mediaRepository.copyMediaPlayInfos())
    }
}
