package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import java.util.concurrent.Executors
import unnamed.BridgeRepository
import unnamed.DisposableBag
import unnamed.ExpressionPackManager
import unnamed.StickerRepository
import unnamed.VoiceChangeRepository

class TemplateLoader {

    var listener: TemplateLoadListener? = null

    interface DecorationListener {
        fun createDecorationView(item: DecorationItem): DecorationItemView

        fun createDecorationViewWithOptions(
            item: DecorationItem,
            data: TemplateTrackData,
            isRecreate: Boolean
        ): DecorationItemView

        fun applyTrim(trim: DecorationTrim)

        fun onLayerChanged(layer: Int)
    }

    interface TemplateLoadListener {
        fun onTemplateLoaded(templateMeta: TemplateMeta, audioTrackIndex: Int)
    }

    var decorationListener: DecorationListener? = null

    var cutOffProvider: CutOffMediatorProvider? = null

    private val disposables = DisposableBag()

    companion object {
        // Lives in the companion object, so every TemplateLoader shares this one thread and tasks
        // from all instances run one at a time in submission order.
        private val executor = Executors.newSingleThreadExecutor()
    }

    interface PlaybackSource {
        fun getSize(): SizeCompat
        fun getScale2(): Double
        fun refresh()
    }

    var playbackSource: PlaybackSource? = null

    interface MediaInfoProvider {
        fun getMediaPlayInfos(): List<MediaPlayInfo>
    }

    var mediaInfoProvider: MediaInfoProvider? = null

    /**
     * Must be assigned before first use; reading any of these lateinit repositories earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var stickerRepository: StickerRepository

    lateinit var expressionPackManager: ExpressionPackManager

    lateinit var bridgeRepository: BridgeRepository

    lateinit var voiceChangeRepository: VoiceChangeRepository

    /**
     * Equality and hashing use both mediaHash and animationModel, so the same media with a
     * different animation is a distinct key.
     */
    data class TrackMotionCreateParam(
        val mediaHash: Int,
        val animationModel: AnimationModel
    )

    data class CoverResult(val coverMeta: CoverMeta)

    /**
     * Because the callback is part of the data class, equals and hashCode compare the lambda too,
     * so two otherwise identical params with different callback instances are not equal.
     */
    data class AudioTrimCreateParam(
        val createdAt: Long,
        val filePath: String,
        val fileName: String,
        val trimStartTime: Long,
        val trimDuration: Long,
        val audioStartTimeStamp: Long,
        val audioDuration: Long,
        val audioTotalDuration: Long,
        val audioAmpRate: Double,
        val useFadeIn: Boolean,
        val useFadeOut: Boolean,
        val audioType: AudioTrim.AudioType,
        val color: Int,
        val layerHierarchy: Int,
        val musicLogData: AudioTrim.MusicLogData?,
        val dependentMedia: Boolean,
        val speed: Double,
        val pitch: Boolean,
        val internalSourceType: AudioTrim.InternalSourceType,
        val epidemicRecordingId: String?,
        val fadeInTime: Double,
        val fadeOutTime: Double,
        val voiceChangeAssetId: Long?,
        val voiceChangeAssetPath: String?,
        val callback: ((Trim<*>) -> Unit)?
    )

    /**
     * The defaults let callers pass only transitionModel. The onPostUiAction lambda takes part in
     * equals and hashCode like any other property.
     */
    data class TransitionTrimCreateParam(
        val sourceMediaInfoHash: Int = -1,
        val transitionModel: TransitionModel,
        val duration: Long = 500000L,
        val skipAdjustAnchor: Boolean = false,
        val onPostUiAction: ((TransitionTrim) -> Unit)? = null,
        val prepareTransitionFrame: Boolean = true
    )

    data class FilterTrimCreateParam(
        val contentPath: String,
        val stickerItems: List<StickerItem>,
        val filterStrength: Float,
        val focusedMediaInfo: MediaPlayInfo?,
        val redraw: Boolean,
        val categoryId: Long?
    )
}
