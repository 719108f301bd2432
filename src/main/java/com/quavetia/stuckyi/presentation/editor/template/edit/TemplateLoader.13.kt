package com.quavetia.stuckyi.presentation.editor.template.edit

import com.linecorp.kuru.KuruEngineWrapper
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.CommonSoundInfo
import com.quavetia.stuckyi.data.api.model.SfxView
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.GiphyMetaModel
import com.quavetia.stuckyi.data.template.converter.model.PipContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.PipMetaModel
import com.quavetia.stuckyi.data.template.converter.model.StickerMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TextMetaModel
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import unnamed.BackgroundRepository
import unnamed.BridgeRepository
import unnamed.ExpressionRepository
import unnamed.StickerRepository
import unnamed.VoiceChangeRepository
import unnamed.ci5
import unnamed.ph5
import unnamed.vh5
import unnamed.wh5

class TemplateLoader {

    /**
     * Null until a listener is set; nothing is notified while it is null.
     */
    private var listener: TemplateLoadListener? = null

    private var mediaInfoProvider: MediaInfoProvider? = null

    private var cachedId: Long? = null

    /**
     * The lateinit repositories must be assigned before first use; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var backgroundRepository: BackgroundRepository

    lateinit var stickerRepository: StickerRepository

    lateinit var bridgeRepository: BridgeRepository

    lateinit var expressionRepository: ExpressionRepository

    lateinit var voiceChangeRepository: VoiceChangeRepository

    private val disposables = ci5()

    data class StickerData(
        val index: Int,
        val stickerModel: StickerMetaModel,
        val path: String,
        val sticker: Sticker
    )

    /**
     * Unlike StickerData, path and sticker are nullable here, so text entries can exist without a
     * loaded sticker.
     */
    data class TextData(
        val index: Int,
        val textModel: TextMetaModel,
        val path: String?,
        val sticker: Sticker?
    )

    data class DownloadAudioParam(
        val musicItem: CommonSoundData,
        val soundInfo: CommonSoundInfo,
        val isAutoDownload: Boolean,
        val categoryId: Long?
    )

    interface CutOffMediatorProvider {
        fun getCutOffMediator(): TemplateCutOffMediator

        fun getTemplateSize(): SizeCompat

        fun getProgress(): Float?

        fun getMediaInfos(): List<MediaPlayInfo>

        fun getMediaPlayer(): FileCachePaths

        fun clearCache()

        fun cancelLoading()

        fun setTrimType(trimType: TrimType)

        fun stopPlayback()

        fun applyCover(task: MosaicRenderTask)

        fun loadSticker(param: StickerPrepareParam): ph5<Pair<String, Sticker>>

        fun loadStickerById(stickerId: Long): ph5<Pair<String, Sticker>>

        fun createPipTrim(param: PipTrimCreateParam): ph5<PipTrim>

        fun createTrim(param: FilterTrimCreateParam): ph5<Trim<*>>

        fun createGroupTrim(param: EffectTrimCreateParam): GroupTrim

        fun createTransitionTrim(param: TransitionTrimCreateParam): TransitionTrim

        // The callbacks default to null so callers may pass only the ones they need.
        // Implementations inherit these defaults and cannot declare their own.
        fun prepareTransitionFrame(
            mediaInfos: List<MediaPlayInfo>,
            onTransitionStart: (() -> Unit)? = null,
            onTransitionFrame: ((progress: Float) -> Unit)? = null,
            onTransitionEnd: ((success: Boolean) -> Unit)? = null
        ): ph5<List<MediaPlayInfo>>

        fun prepareTemplate(media: TemplateMeta): ph5<TemplateMeta>

        fun getAudioController(): vh5

        fun loadMediaInfos(mediaInfos: List<MediaPlayInfo>): ph5<List<MediaPlayInfo>>

        // The modifier maps raw loading progress to the value that gets reported, for example to
        // fit one stage into part of a larger progress range.
        fun loadMediaInfosWithMeta(
            mediaInfos: List<MediaPlayInfo>,
            media: TemplateMeta,
            modifier: (progress: Float) -> Float
        ): ph5<Pair<List<MediaPlayInfo>, TemplateMeta>>

        fun registerDownloadParam(param: AudioTrimCreateParam)

        fun getEngine(): KuruEngineWrapper

        fun canApplyMotion(param: TrackMotionCreateParam): Boolean

        fun getMusicPath(musicItem: CommonSoundData): String

        fun getSoundView(id: Long): wh5<SoundView>

        fun getSfxView(id: Long): wh5<SfxView>

        fun registerCallback(decorationLoadParams: DecorationLoadParams)

        fun notifyEditorListener(decorationParam: DecorationAddRequest)

        fun updateTrackOrder(trackIndexes: List<Int>)
    }

    interface MediaInfoProvider {
        fun getMediaPlayInfos(): List<MediaPlayInfo>
    }

    interface PlaybackSource {
        val size: SizeCompat

        fun getScale2(): Double

        fun refresh()
    }

    interface TemplateLoadListener {
        fun onTemplateLoaded(templateResult: TemplateMeta, selectedTabIndex: Int)
    }

    interface DecorationListener {
        fun createDecorationView(decorationItem: DecorationItem): DecorationItemView

        fun createDecorationViewWithOptions(
            decorationItem: DecorationItem,
            textData: TextData?,
            isFrontTrack: Boolean
        ): DecorationItemView?

        fun applyTrim(trim: DecorationTrim)

        fun onLayerChanged(layerIndex: Int)
    }

    /**
     * As a data class, two results are equal when both the info list and the template meta are
     * equal.
     */
    data class Result(
        val infos: List<MediaPlayInfo>,
        val templateMeta: TemplateMeta
    ) {
        companion object {
            // Builds an empty result once when the class is loaded.
            init {
                Result(emptyList(), TemplateMeta())
            }
        }
    }

    data class CoverResult(
        val coverMeta: CoverMeta
    )

    data class GiphyData(
        val index: Int,
        val giphyModel: GiphyMetaModel,
        val path: String,
        val sticker: Sticker
    )

    /**
     * Extends Throwable rather than Exception, so a catch of Exception will not catch it. The
     * failed DownloadModel travels with it for the handler.
     */
    class DownloadException(val downloadModel: DownloadModel, msg: String) : Throwable(msg)

    data class DownloadGiphyParam(
        val stickerId: Long,
        val giphyId: String,
        val url: String
    )

    /**
     * onStart takes a Unit argument, so it is invoked as onStart(Unit). Any of the three callbacks
     * may be null, meaning no notification for that stage.
     */
    data class DownloadStickerParam(
        val id: Long,
        val version: Long,
        val onStart: ((Unit) -> Unit)?,
        val onEnd: ((Long) -> Unit)?,
        val onError: ((Throwable) -> Unit)?
    )

    data class DownloadStockParam(
        val id: Long,
        val version: Long,
        val video: String,
        val onStart: ((Unit) -> Unit)?,
        val onEnd: ((Long) -> Unit)?,
        val onError: ((Throwable) -> Unit)?
    )

    private data class PipReorder(
        val iosMetaIndex: Int,
        val meta: PipMetaModel,
        val content: PipContentsIOS
    )

    data class TrackMotionCreateParam(
        val mediaHash: Int,
        val animationModel: AnimationModel
    )

    data class PipTrimCreateParam(
        val data: PipMetaModel,
        val skipUpdateFrame: Boolean,
        val onInfoCreated: MediaPlayInfo.() -> Unit,
        val modifierProgress: ((Float) -> Float)?
    )

    companion object {
        /**
         * One thread shared by every TemplateLoader instance, so submitted tasks run one at a time
         * in submission order and never in parallel.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
