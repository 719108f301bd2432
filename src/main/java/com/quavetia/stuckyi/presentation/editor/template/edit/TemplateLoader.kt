/*
 * Loads a template description into the editor, turning its tracks, transitions, effects, sounds,
 * filters, texts, stickers, picture-in-picture layers, giphy items, motions, mosaics and cut-out
 * masks into trims and decorations on a host adapter. loadTemplate chains the stages into one
 * RxJava Maybe that passes a (media list, TemplateMeta) pair along while moving between the main
 * thread, the io scheduler and one executor thread shared by all instances; loadCover runs a
 * shorter chain for covers. setCutOffProvider must come first, since requireAdapter throws while
 * it is null. Most stages skip assets listed as failed downloads, and release runs on ON_DESTROY.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import android.graphics.Color
import android.graphics.PointF
import android.util.Range
import android.util.Size
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.linecorp.b612.android.utils.DeviceInfo
import com.linecorp.kuru.KuruEngineWrapper
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.CaptureData
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.downloader.ZipDownloadLoader
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.CommonSoundInfo
import com.quavetia.stuckyi.data.api.model.SfxView
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.sticker.DrawType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.data.template.converter.model.ChangeTextModel
import com.quavetia.stuckyi.data.template.converter.model.CoverIOS
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.EffectMetaModel
import com.quavetia.stuckyi.data.template.converter.model.FilterMetaModel
import com.quavetia.stuckyi.data.template.converter.model.GiphyMetaModel
import com.quavetia.stuckyi.data.template.converter.model.MosaicMetaModel
import com.quavetia.stuckyi.data.template.converter.model.PipContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.PipMetaModel
import com.quavetia.stuckyi.data.template.converter.model.StickerMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateMetaHelper
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TextMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackMotionMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.data.template.converter.model.VideoEffectObjectType
import com.quavetia.stuckyi.engine.SegmentationResultInfo
import com.quavetia.stuckyi.engine.gl.drawer.KuruMultiInputDrawerChain
import com.quavetia.stuckyi.engine.gl.drawer.KuruSceneDrawer
import com.quavetia.stuckyi.extension.rangesOverlap
import com.quavetia.stuckyi.feature.cartoon.CartoonProcessor
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.DrawRatioType
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.EffectRenderType
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.TransitionLocalSource
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionResourceType
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.ColorChangeableType
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.data.TextType
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.Pair
import kotlin.Triple
import kotlin.Unit
import kotlin.jvm.internal.Ref
import kotlin.ranges.LongRange
import unnamed.BackgroundRepository
import unnamed.BridgeRepository
import unnamed.DensityUtils
import unnamed.EffectCategory
import unnamed.ExpressionPackManager
import unnamed.HashIdGenerator
import unnamed.SegmentationCache
import unnamed.StickerIntensityResolver
import unnamed.StickerRepository
import unnamed.TemplateRepository
import unnamed.ReverseVideoTranscoder
import unnamed.VoiceChangeRepository
import javax.inject.Inject

class TemplateLoader @Inject constructor(lifecycleOwner: LifecycleOwner) {

    // Reports a successful load as soon as the trim is ready.
    private fun trimLoadedCallback(onLoaded: (Boolean) -> Unit): (Trim<*>) -> Unit = { _ ->
        onLoaded(true)
    }

    // Trim callback that intentionally does nothing.
    private val ignoreTrim: (Trim<*>) -> Unit = { _ -> }

    /**
     * Returns a new list in ascending renderOrder; sortedBy is stable, so layers with equal orders
     * keep their input order, and the input list is left as it was.
     */
    private fun sortByRenderOrder(layers: List<LayerHolder>): List<LayerHolder> =
        layers.sortedBy { it.layer.renderOrder }

    /**
     * Property setter that tags an engine scene as a picture-in-picture track; the Boolean
     * argument is ignored and a null wrapper is skipped without error.
     */
    private val pipTrackTypeSetter: (KuruEngineWrapper?, Boolean) -> Unit = { wrapper, _ ->
        wrapper?.setStringPropertyConfig("trackType", KuruMultiInputDrawerChain.TrackType.PIP.kuruValue)
    }

    /**
     * Same as the pip setter but tags the main track; both have the (wrapper, Boolean) shape that
     * prepareSceneTrims accepts as its scene callback.
     */
    private val mainTrackTypeSetter: (KuruEngineWrapper?, Boolean) -> Unit = { wrapper, _ ->
        wrapper?.setStringPropertyConfig("trackType", KuruMultiInputDrawerChain.TrackType.MAIN.kuruValue)
    }

    /**
     * Turns the repository's getAssetVersion into a (Long) -> Int function, the shape the
     * TemplateMeta conversions take for asset versions.
     */
    private fun assetVersionLookup(provider: VoiceChangeRepository): (Long) -> Int = provider::getAssetVersion

    // Applies the loaded trim to the text decoration; only non-fixed text is reported to the listener.
    private fun textTrimLoadedCallback(
        textItemRef: Ref.ObjectRef<DecorationTextItem>,
        displayObject: GLDisplayObject,
        trackHolder: TextData,
        onLoaded: (Boolean) -> Unit
    ): (Trim<*>) -> Unit = { trim ->
        applyTextStyle(trim, textItemRef.element, displayObject)
        if (trackHolder.textModel.meta.fixedType == 0) {
            // The cast expects a DecorationTrim and throws ClassCastException for any other trim
            // before onLoaded can run; with no decoration listener set the trim is not forwarded,
            // yet onLoaded(true) still reports success.
            decorationListener?.applyTrim(trim as DecorationTrim)
        }
        onLoaded(true)
    }


    /**
     * Throwable that carries the DownloadModel of the download that failed alongside its message;
     * DownloadFailedException and DownloadError have the same shape.
     */
    class DownloadException(
        val downloadModel: DownloadModel,
        msg: String,
    ) : Throwable(msg)

    /**
     * Holds the engine-thread transition subscriptions. release disposes it and isSuspended reads
     * that state; a disposed CompositeDisposable also disposes anything added afterwards, so
     * transitions applied after release are cancelled at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Besides receiving onTemplateLoaded, its presence (hasPrepareListener) switches several
     * branches: transition trims skip anchor adjustment only while it is null, audio trims are
     * marked media-dependent, effect trims get the reverse flag, style anchors are converted, and
     * snow text gets no view ratio.
     */
    private var listener: TemplateLoadListener? = null

    /**
     * Builds the views decorations are drawn into. While it is null, text, sticker and giphy
     * requests report false instead of registering a layer, and mosaic requests do nothing at all.
     */
    private var decorationListener: DecorationAdapter? = null

    private var adapter: CutOffMediatorProvider? = null

    /**
     * Media the editor already holds; buildMediaPlayInfos passes its list into the track
     * conversion, and loadStyle sets it before loading.
     */
    private var mediaInfoProvider: MediaInfoProvider? = null

    /**
     * Host of the preview; when it reports a size, sticker, giphy and text anchors are remapped
     * from template space into that size, and its refresh runs after each effect is prepared.
     */
    private var canvasHost: PlaybackSource? = null

    // A listener waits for the loaded template, and a host shows its preview.
    private fun hasPrepareListener(): Boolean = listener != null

    /**
     * Besides anchors, a preview host turns on engine preparation of transitions, adds cover trim
     * info to effects, and suppresses the extra text scale that is otherwise computed when no view
     * ratio exists.
     */
    private fun hasPreviewHost(): Boolean = canvasHost != null

    /**
     * Run on the main thread once a cover finishes loading, and also by invokeCompletion.
     */
    private var completionCallback: (() -> Unit)? = null

    /**
     * Called by applyStyleOutro with the style id from loadStyle and whether the template excludes
     * its style outro.
     */
    private var onPlaybackChanged: ((didAddSticker: Long, isPlaying: Boolean) -> Unit)? = null

    /**
     * Style id stored by loadStyle. A non-null value makes isStyleTemplate true, which makes pip
     * loads bump duplicate media hashes, and applyStyleOutro passes it to onPlaybackChanged.
     */
    private var cachedId: Long? = null

    /**
     * Maps stock ids to a video path and mime type; resolveStockTracks and sanitizeTracks call it
     * blocking, on the io thread of loadTemplate.
     */
    @Inject
    lateinit var bridgeRepository: BridgeRepository

    /**
     * Sticker catalogue used for transition sticker packs and for effect display names, the latter
     * read blocking on the effect executor.
     */
    @Inject
    lateinit var animationSource: StickerRepository

    /**
     * Exposed as voiceChangeRepository and handed to the meta conversions as the asset version
     * lookup.
     */
    @Inject
    lateinit var assetVersionSource: VoiceChangeRepository

    @Inject
    lateinit var contentStore: ExpressionPackManager

    @Inject
    lateinit var backgroundHelper: BackgroundRepository

    init {
        lifecycleOwner.lifecycle.addObserver(
            object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
                @Suppress("UNUSED_PARAMETER")
                fun onAny(
                    source: LifecycleOwner,
                    event: Lifecycle.Event,
                ) {
                    // Only ON_DESTROY matters; the observer stays registered, so every other event
                    // of the owner arrives here and is ignored.
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> this@TemplateLoader.release()
                        else -> Unit
                    }
                }
            },
        )
    }

    /**
     * Warms up the scene trims inside a filter's group trim on the prepare scheduler. Only scene
     * trims pass the filter, so the result holds just those, each after prepareKuruScene;
     * prepareFilterTrims discards the list and keeps only the side effects.
     */
    private fun prepareGroupTrims(trim: Trim<*>): Single<List<Trim<*>>> {
        // A trim that is not a GroupTrim, or has no source, gives an empty list.
        val trims = (trim as? GroupTrim)?.source?.trimList ?: return Single.just(emptyList())
        // Without a prepare scheduler the children come back unprepared, including any that are
        // not scene trims.
        val scheduler = requireAdapter().getPrepareScheduler() ?: return Single.just(trims)
        return Observable.fromIterable(trims.withIndex())
            .filter { isKuruSceneTrim(it) }
            .observeOn(scheduler)
            .flatMap { prepareKuruScene(this, it) }
            .toList()
    }

    /**
     * Names a motion by the hash of the media it animates and its animation model, for
     * canApplyMotion.
     */
    data class TrackMotionCreateParam(
        val mediaHash: Int,
        val animationModel: AnimationModel,
    )

    /**
     * Wraps the cover meta a cover load produced; the meta is private, so callers get only the
     * wrapper and data-class equality.
     */
    data class CoverResult(private val coverMeta: CoverMeta)

    interface DecorationListener {
        fun applyTrim(item: DecorationTrim)

        fun getDecorationView(decorationItem: DecorationItem): DecorationItemView

        fun createDecorationView(
            decorationItem: DecorationItem,
            param: DecorationCreateParam,
            selected: Boolean,
        ): DecorationItemView

        fun onLayerChanged(selectedItemIndex: Int)
    }

    /**
     * Surface the template plays on. getSize may be null, and then template sizes stand in for
     * display-object export sizes and mosaic anchors stay in template space; getScale2 scales
     * cover texts, with 1.0 used when no source is set.
     */
    interface PlaybackSource {
        fun refresh()

        fun getSize(): SizeCompat?

        fun getScale2(): Double
    }

    /**
     * Receives the meta and the number of pip trims that loaded, counting every trim except the
     * empty placeholder.
     */
    interface TemplateLoadListener {
        fun onTemplateLoaded(
            templateMeta: TemplateMeta,
            position: Int,
        )
    }

    /**
     * Supplies the editor's current media; loadStyle filters style media out of it, and
     * buildMediaPlayInfos hands it to the track conversion.
     */
    interface MediaInfoProvider {
        fun getMediaPlayInfos(): List<MediaPlayInfo>
    }

    /**
     * Host editor that almost every stage works through via requireAdapter. It must be set before
     * loadTemplate, loadStyle or loadCover, and release also releases its cut-off mediator.
     */
    private var cutOffProvider: CutOffMediatorProvider? = null

    /**
     * Adds giphy items as image decorations. Items whose hashed id is in the error list are
     * skipped, their stickers load in parallel so decorations may be created in any order, and
     * each decoration is built on the main thread. When syncGiphy is true each item waits for its
     * layer's result; otherwise it finishes at once. toList always emits, so the Maybe yields one
     * Unit even if every item is dropped.
     */
    private fun loadGiphyStickers(
        templateMeta: TemplateMeta,
        downloadErrorIds: List<Long>,
        syncGiphy: Boolean = false
    ): Maybe<Unit> {
        // The list is computed against the adapter's current media, so it reflects what is loaded
        // at this point of the chain.
        val giphyMetaInfo = templateMeta.giphyList(requireAdapter().getMediaInfos())
        if (giphyMetaInfo.isEmpty()) {
            return Maybe.just(Unit)
        }
        val templateLoader = this
        // withIndex keeps each item's position, which goes into its decoration name so items that
        // share a giphy id still get different names.
        return Observable.fromIterable(giphyMetaInfo.withIndex())
            .filter { isNotFailedGiphy(downloadErrorIds, it) }
            .flatMapMaybe { fetchGiphySticker(templateLoader, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapMaybe { createGiphyDecoration(templateLoader, syncGiphy, it) }
            .toList()
            .map { ignoreResultList(it) }
            .toMaybe()
    }

    /**
     * Turns text models into text decorations. Texts whose style sticker failed are dropped,
     * stickers load in parallel, and styles and views are built on the main thread. firstColor
     * reaches applyTextItemTemplate as the render base size and secondColor as the value the
     * preview aspect is divided by; syncText makes each text wait for its trim callback. After all
     * texts, the layer listener gets the count of those with fixedType 0.
     */
    private fun prepareTexts(
        textList: List<TextMetaModel>,
        firstColor: DoubleArray?,
        secondColor: Double,
        downloadErrorIds: List<Long>,
        syncText: Boolean = false,
        changeTemplateTextList: List<ChangeTextModel>? = null
    ): Maybe<Unit> {
        val templateLoader = this
        return Observable.fromIterable(textList.withIndex())
            .filter { hasValidSticker(downloadErrorIds, it) }
            .flatMapMaybe { buildTextMetaSingle(changeTemplateTextList, templateLoader, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapMaybe { templateLoader.applyTextItemTemplate(firstColor, secondColor, syncText, it) }
            .toList()
            .doOnSuccess { notifyFixedLayerCount(it.filterIsInstance<TextData>()) }
            .map { ignoreResultList(it) }
            .toMaybe()
    }

    /**
     * Adds one mosaic decoration per mosaic model, each on the main thread; the models are
     * computed from the adapter's media and its template width and height, and mosaics never wait
     * for their layer to register.
     */
    private fun buildMosaicsMaybe(meta: TemplateMeta): Maybe<Unit> {
        // A null or empty mosaic list short-circuits to Maybe.just(Unit), so callers always get a
        // single Unit whether or not any mosaic is built.
        return meta.mosaics(
            requireAdapter().getMediaInfos(),
            requireAdapter().getTemplateSize().width,
            requireAdapter().getTemplateSize().height
        )?.takeIf { it.isNotEmpty() }?.let { mosaics ->
            Observable.fromIterable(mosaics.withIndex())
                .observeOn(AndroidSchedulers.mainThread())
                .map { mosaic -> addMosaicDecoration(mosaic) }
                .toList()
                .map { list -> ignoreResultList(list) }
                .toMaybe()
        } ?: Maybe.just(Unit)
    }

    /**
     * Pairs one text model with its replacement text, taken from the first change entry whose tag
     * matches, or null. A text without a style sticker needs no load; otherwise the sticker is
     * loaded and its path and sticker go into the TextData. A load that completes empty drops this
     * text from prepareTexts.
     */
    private fun buildTextMetaSingle(
        textDataList: List<ChangeTextModel>?,
        loader: TemplateLoader,
        value: IndexedValue<TextMetaModel>
    ): MaybeSource<Pair<TextData, String?>> {
        val index = value.index
        val textMeta = value.value
        val targetText = textDataList?.firstOrNull { it.tag == textMeta.tag }?.changeText

        return if (textMeta.meta.styleData.stickerId == null) {
            Maybe.fromCallable { TextData(index, textMeta, null, null) to targetText }
        } else {
            loader.requireAdapter().loadSticker(
                StickerPrepareParam(
                    textMeta.meta.styleData.stickerId!!,
                    null,
                    true
                )
            ).map { TextData(index, textMeta, it.first, it.second) to targetText }
        }
    }

    /**
     * Used for display-object export sizes and mosaic anchors; readable from outside, assignable
     * only inside the loader.
     */
    var playbackSource: PlaybackSource? = null
        private set

    // The injected assetVersionSource, under the name the loaders read.
    val voiceChangeRepository: VoiceChangeRepository get() = assetVersionSource

    class DownloadFailedException(val downloadModel: DownloadModel, msg: String) : Throwable(msg)

    /**
     * Discards the per-media cut-off results and re-emits the original pair, so resolveCutOffs
     * hands the next stage exactly what it received.
     */
    private fun pairInfosWithMeta(
        infos: List<MediaPlayInfo>,
        templateMeta: TemplateMeta,
        list: List<*>
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        return Maybe.just(infos to templateMeta)
    }

    /**
     * Applies a cut-off to one media from its segmentation result or its original file. Returns
     * null when no mediator exists, and resolveCutOffs then substitutes an empty Maybe.
     */
    private fun cutOffWithSegmentation(pair: Pair<SegmentationResultInfo?, MediaPlayInfo>): MaybeSource<*>? {
        val (segmentation, info) = pair
        // Prefer the first segmentation result's path when there is one
        val path = if (segmentation != null && segmentation.infoList.isNotEmpty() &&
            segmentation.infoList[0].path.isNotEmpty()
        ) {
            segmentation.infoList[0].path
        } else {
            info.originalfilepath
        }
        return cutOffProvider?.getCutOffMediator()?.applyCutOff(path, info)
    }

    /**
     * Builds a mosaic decoration from the model's transform and hands it to the adapter. When the
     * adapter invokes the request's callback, the decoration listener creates the view, and a
     * display object built from it is registered as a layer timed by the model's start and
     * duration.
     */
    private fun addMosaicDecoration(value: IndexedValue<MosaicMetaModel>) {
        val (index, model) = value
        // The transform stores radians turning the other way, hence toDegrees and the sign flip:
        // 0.5 becomes about -28.6 degrees.
        val rotation = Math.toDegrees(model.meta.transform.rotate).toFloat() * -1.0f
        var scaleX = model.meta.transform.scale.toFloat()
        var scaleY = model.meta.transform.scale.toFloat()
        // Anchors are relative to the canvas; map them into the playback view when it is known
        val anchorX = if (playbackSource?.getSize() != null) {
            // Example: view width 1080, canvas width 900 and anchor 0.5 give ((1080 - 900) / 2 +
            // 0.5 * 900) / 1080 = 540 / 1080 = 0.5, while anchor 0 gives 90 / 1080, about 0.083,
            // the canvas's left edge inside the view.
            val viewSize = playbackSource!!.getSize()!!
            ((viewSize.width - requireAdapter().canvasSize.width) / 2.0f +
                model.meta.transform.anchor[0].toFloat() * requireAdapter().canvasSize.width) / viewSize.width
        } else {
            model.meta.transform.anchor[0].toFloat()
        }
        val anchorY = if (playbackSource?.getSize() != null) {
            val viewSize = playbackSource!!.getSize()!!
            ((viewSize.height - requireAdapter().canvasSize.height) / 2.0f +
                model.meta.transform.anchor[1].toFloat() * requireAdapter().canvasSize.height) / viewSize.height
        } else {
            model.meta.transform.anchor[1].toFloat()
        }
        // A target layer hierarchy, when set, overrides the model's own order.
        val order = model.targetLayerHierarchy ?: model.meta.order
        val item = DecorationMosaicItem("DecorationMosaic_$index")
        item.updateTemplateInfo(true, anchorX, anchorY, shouldUseTrackCover())
        item.mosaicType = model.meta.androidMosaicType
        item.shapeType = model.meta.androidShapeType
        item.intensity = model.meta.strength
        item.mosaicViewSize = DecorationMosaicItem.createScaledSize(
            requireAdapter().canvasSize.width,
            requireAdapter().canvasSize.height
        )
        // A per-axis scale replaces the uniform transform scale and is divided by the base ratios
        // calcScaleRatios derives from the canvas size.
        val scale = model.meta.scale
        if (scale != null) {
            val (baseScaleX, baseScaleY) = DecorationMosaicItem.calcScaleRatios(
                requireAdapter().canvasSize.width,
                requireAdapter().canvasSize.height
            )
            scaleX = scale[0].toFloat() / baseScaleX
            scaleY = scale[1].toFloat() / baseScaleY
        }
        item.scaleX = scaleX
        item.scaleY = scaleY
        item.rotation = rotation
        // Runs only once a view exists; a null display object leaves this mosaic without a layer,
        // and nothing is reported either way since mosaics are not awaited.
        val addDisplayObject: (DecorationItemView) -> Unit = { container ->
            val displayObject = DecorationDisplayObjectFactory.createDisplayObject(
                container,
                requireAdapter().canvasSize.width,
                requireAdapter().canvasSize.height,
                (playbackSource?.getSize() ?: requireAdapter().canvasSize).width,
                (playbackSource?.getSize() ?: requireAdapter().canvasSize).height
            )
            if (displayObject != null) {
                requireAdapter().registerCallback(
                    DecorationLayer(
                        displayObject,
                        item,
                        model.keyFrameModel,
                        order,
                        model.startPresentationTimeUs,
                        model.duration,
                        TrimExpressionType.DRAWER,
                        false,
                        false,
                        false,
                        isSuspended(),
                        onRelease = { }
                    )
                )
            }
        }
        // The callback creates the view through the decoration listener, so with no listener the
        // mosaic never gets a layer.
        val request = DecorationRequest(item, false, false, { createMosaicView(item, addDisplayObject) }, false, false)
        requireAdapter().addDecoration(request)
    }

    /**
     * Creates a text view through the options call, passing the TextData as options and
     * isOpacityLowestIndex as needTouch; the text path passes hasFillBox there. A created view
     * goes to callback, otherwise emit(false) releases the waiting text.
     */
    private fun notifyDecorationReady(
        item: DecorationItem,
        trackData: TextData,
        isOpacityLowestIndex: Boolean,
        callback: (DecorationItemView) -> Unit,
        emit: (Boolean) -> Unit
    ) {
        val view = decorationListener?.createDecorationViewWithOptions(item, trackData, isOpacityLowestIndex)
        if (view != null) {
            callback(view)
            return
        }
        emit(false)
    }

    /**
     * Restores a saved image segmentation mask for one media. A track's stored mask path is copied
     * onto the media first; if that file exists the mask is applied, success caches it, and
     * failure or error clears the path. The media itself is what flows on, so segmentImages can
     * check afterwards which media still lack a mask.
     */
    private fun loadImageSegMask(templateMeta: TemplateMeta, info: MediaPlayInfo): ObservableSource<MediaPlayInfo> {
        val track = templateMeta.allTrackList.firstOrNull { it.mediaHashId == info.hash && info.isImageSeg }
        // Matches the first track with the media's hash, and only when the media is marked for
        // image segmentation.
        if (track != null && track.localImageSegFilePath != null) {
            info.videoResolution.imageSegMaskFilePath = track.localImageSegFilePath
        }
        if (info.videoResolution.imageSegMaskFilePath != null &&
            File(info.videoResolution.imageSegMaskFilePath!!).exists()
        ) {
            return cutOffProvider?.getCutOffMediator()
                ?.applyCutOffMask(info.videoResolution.imageSegMaskFilePath!!, info, true)
                ?.doOnSuccess { success -> onSegmentationMaskApplied(info, templateMeta, success) }
                ?.onErrorResumeNext { e: Throwable -> resetImageSegMask(info, e) }
                ?.toObservable()
                ?.map { info }
                ?: Observable.just(info)
        }
        // Without the file the path is cleared, so needsSegmentationMask selects this media for a
        // fresh segmentation.
        info.videoResolution.imageSegMaskFilePath = null
        return Observable.just(info)
    }

    /**
     * Like pairInfosWithMeta: the segmentation results are dropped and the original pair is
     * re-emitted.
     */
    private fun pairSegmentedInfosWithMeta(
        infos: List<MediaPlayInfo>,
        templateMeta: TemplateMeta,
        list: List<*>
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        return Maybe.just(infos to templateMeta)
    }

    private fun createMosaicView(item: DecorationMosaicItem, callback: (DecorationItemView) -> Unit) {
        decorationListener?.createDecorationView(item)?.let { callback(it) }
    }

    /**
     * On success, records the mask in the mediator's segmentation cache under the media's source
     * path with its measured size, and writes the path back into the matching track so later loads
     * reuse the file. Without a cache, or on failure, the path is cleared.
     */
    private fun onSegmentationMaskApplied(info: MediaPlayInfo, templateMeta: TemplateMeta, success: Boolean) {
        if (success) {
            val segmentationCache = cutOffProvider?.getCutOffMediator()?.segmentationCache
            if (segmentationCache != null) {
                val maskSize = ImageUtils.getImageSize(
                    FileUri.getOrCreate(info.videoResolution.imageSegMaskFilePath!!).uri
                )
                segmentationCache.put(
                    info.videoResolution.srcFilePath,
                    SegmentationCache.MaskEntry(
                        info.videoResolution.imageSegMaskFilePath!!,
                        maskSize.width,
                        maskSize.height,
                        info,
                        SegmentationResultInfo.Info(info.videoResolution.imageSegMaskFilePath!!, 1.0f, 1.0f)
                    )
                )
                // Only the first track with the media's hash is updated.
                templateMeta.allTrackList.firstOrNull { it.mediaHashId == info.hash }
                    ?.localImageSegFilePath = info.videoResolution.imageSegMaskFilePath
                return
            }
            info.videoResolution.imageSegMaskFilePath = null
        } else {
            info.videoResolution.imageSegMaskFilePath = null
        }
    }

    private fun mosaicsToUnit(list: List<*>) = Unit

    /**
     * Counts texts with fixedType 0 and reports that count; texts with fixed types 0, 1, 0 report
     * 2, and an empty list reports 0.
     */
    private fun notifyFixedLayerCount(list: List<TextData>) {
        val count = list.count { it.textModel.meta.fixedType == 0 }
        decorationListener?.onLayerChanged(count)
    }

    /**
     * Converts a mask error into a false result after clearing the path, so one failed mask does
     * not fail the whole load.
     */
    private fun resetImageSegMask(info: MediaPlayInfo, e: Throwable): MaybeSource<Boolean> {
        info.videoResolution.imageSegMaskFilePath = null
        return Maybe.just(false)
    }

    /**
     * Creates pip trims one after another in template order, since concatMap waits for each,
     * adding cut-off, filter and motions to each. Render orders are recomputed from overlaps first
     * when any model's order is negative. A failing pip becomes PipTrim.EMPTY instead of ending
     * the stream, prepare resources are released after each pip, and the listener gets the count
     * of the real ones.
     */
    private fun loadPipMetas(
        templateMeta: TemplateMeta,
        mediaPlayInfos: List<MediaPlayInfo>,
        downloadErrorIds: List<Long>,
        range: Range<Float>?,
        rangeMapper: ((Range<Float>) -> (Float) -> Float)?
    ): Maybe<Unit> {
        val metaModels: List<PipMetaModel> = templateMeta.pips(
            mediaPlayInfos,
            requireAdapter().canvasSize,
            voiceChangeRepository::getAssetVersion
        )
        // One negative order is enough to recompute the orders of every model that has pip
        // contents.
        if (metaModels.any { it.optimizedRenderOrder < 0 }) {
            val entries = ArrayList<PipReorder>()
            metaModels.forEachIndexed { index, model ->
                val contents = templateMeta.templateMetaIOS?.pipContents?.get(index)
                // Contents are looked up by the model's position; with no contents list, no entry
                // is made and no order changes.
                if (contents != null) {
                    entries.add(PipReorder(model.iosMetaIndex, model, contents))
                }
            }
            // Entries are sorted by their meta index, so earlier layers are placed first.
            entries.sortWith(compareBy { it.iosMetaIndex })
            // A pip placed over earlier overlapping pips renders above the last of them
            entries.forEachIndexed { index, entry ->
                var intersected = false
                var renderOrder = 0
                // Example: entries A, B, C, with B overlapping A so B gets 1; if C overlaps both,
                // it gets A's 0 + 1 and then B's 1 + 1, and the later match leaves it at 2.
                for (i in 0 until index) {
                    val previous = entries[i]
                    if (previous.pipMeta.intersect(entry.pipMeta) || entry.pipMeta.intersect(previous.pipMeta)) {
                        renderOrder = previous.pipMeta.optimizedRenderOrder + 1
                        intersected = true
                    }
                }
                // An effect-source pip that overlaps nothing keeps its contents' renderOrder; any
                // other pip that overlaps nothing gets 0.
                if (entry.pipMeta.isEffectSource == true && !intersected) {
                    entry.pipMeta.optimizedRenderOrder = entry.pipContents.renderOrder
                } else {
                    entry.pipMeta.optimizedRenderOrder = renderOrder
                }
            }
        }
        // Shared by all pips of this call, so a style template can bump each media hash past those
        // already taken.
        val decorationScales = LinkedHashSet<Int>()
        // Each pip is wrapped so its own errors are caught by onErrorResumeNext before they can
        // end concatMap.
        return Observable.fromIterable(metaModels.withIndex())
            .concatMap { value ->
                Maybe.wrap(loadPipTrack(this, range, templateMeta, decorationScales, rangeMapper, downloadErrorIds, value)).toObservable()
                    .onErrorResumeNext { e: Throwable -> emptyPipOnError(e) }
            }
            .doOnNext { trim -> releaseAfterPipPrepared(trim) }
            .toList()
            .doOnSuccess { list -> notifyTrimCount(templateMeta, list) }
            .map { list -> ignoreResultList(list) }
            .toMaybe()
    }

    private fun decorationsToUnit(list: List<*>) = Unit

    /**
     * Runs the completion callback; the cover meta is not read.
     */
    private fun onCoverLoaded(meta: CoverMeta) {
        completionCallback?.invoke()
    }

    private var templateLoadListener: TemplateLoadListener? = null

    lateinit var stickerRepository: StickerRepository

    /**
     * Builds motion group trims for main-track media. Animations whose ids failed are removed from
     * the shared model, full-time ones are stretched to the clip's length without transitions, and
     * each remaining animation's sticker is loaded into a group trim. Each motion is then reported
     * to canApplyMotion and the child scene trims are prepared; motions whose media hash matches
     * no media contribute no animations. With no motions the Maybe yields Unit at once.
     */
    private fun loadBaseTrackAnimations(
        meta: TemplateMeta,
        infoList: List<MediaPlayInfo>,
        downloadErrorIds: List<Long>
    ): Maybe<Unit> {
        val trackMotionMetaModels = meta.baseTrackAnimations(infoList)
        if (trackMotionMetaModels.isEmpty()) {
            val single = Maybe.just(Unit)
            return single
        }
        val animationDataList = ArrayList<Pair<MediaPlayInfo, AnimationData>>()
        for (model in trackMotionMetaModels) {
            val info = infoList.firstOrNull { it.hash == model.mediaHashId }
            if (info != null) {
                val iterator = model.animationModel.animationList.iterator()
                while (iterator.hasNext()) {
                    val data = iterator.next()
                    // Removal goes through the iterator so the model's own list can shrink while
                    // it is walked; the failed animation also disappears from the model for
                    // anything that reads it later.
                    if (downloadErrorIds.contains(data.id)) {
                        iterator.remove()
                        continue
                    }
                    val ios = model.animationModelIOS.animations.firstOrNull {
                        it.animationActionType == data.actionType
                    }
                    // Full-time animations span the whole clip
                    if (ios?.isFullTime == true) {
                        data.duration = info.durationWithoutTransition
                    }
                    animationDataList.add(info to data)
                }
            }
        }
        // Stickers load in parallel; the final Unit is delivered on the io scheduler.
        val single = Flowable.fromIterable(animationDataList)
            .flatMapMaybe { pair -> buildAnimationTrim(this, pair) }
            .toList()
            .toMaybe()
            .map { list -> addTrackMotions(trackMotionMetaModels, list) }
            .flatMap { list -> collectGroupTrims(list) }
            .map { list -> ignoreResultList(list) }
            .observeOn(Schedulers.io())
        return single
    }

    /**
     * What the loader calls while building decorations: createDecorationView for mosaics, stickers
     * and giphy items, createDecorationViewWithOptions for texts, applyTrim for trims of non-fixed
     * texts, and onLayerChanged with the non-fixed text count.
     */
    interface DecorationAdapter {
        fun createDecorationView(item: DecorationItem): DecorationItemView?

        fun createDecorationViewWithOptions(
            item: DecorationItem,
            options: DecorationViewOptions,
            needTouch: Boolean
        ): DecorationItemView?

        fun applyTrim(trim: DecorationTrim)

        fun onLayerChanged(layerIndex: Int)
    }

    class DownloadError(val downloadModel: DownloadModel, msg: String) : Throwable(msg)

    /**
     * Set from the meta when a template load starts; effect trims carry it as cover trim info when
     * a preview host is present.
     */
    private var templateId: Long? = null

    lateinit var templateRepository: TemplateRepository

    /**
     * Fits a giphy frame to the canvas. It reads the size of the first file in the item's folder,
     * takes ws and hs as canvas width and height over that size, and scales scale2 by a rule
     * chosen from the meta version and the orientations. A missing or empty folder, or any
     * exception while reading, returns scale2 unchanged.
     */
    private fun computeImageScale(param: GiphyData, scale2: Float): Float {
        try {
            val giphyFiles = File(param.path + "/" + param.giphyModel.meta.giphyID).listFiles() ?: return scale2

            if (giphyFiles.isEmpty()) {
                return scale2
            }

            // Only the first listed file is measured; which one that is follows the order
            // listFiles returns.
            val size: Size = ImageUtils.getImageSize(FileUri.getOrCreate(giphyFiles.first().path).uri)

            val videoWidth = size.width.toFloat()
            val videoHeight = size.height.toFloat()

            // Example: a 1080x1920 canvas and a 480x270 frame give ws = 2.25 and hs of about 7.11.
            val ws = this.requireAdapter().canvasSize.width.toFloat() / videoWidth
            val hs = this.requireAdapter().canvasSize.height.toFloat() / videoHeight

            // Version 0 picks a rule from the canvas and frame orientations; every other version
            // fits the whole frame by the smaller ratio, so ws 2.25 and hs 7.11 give scale2 *
            // 2.25.
            return if (param.giphyModel.meta.version == 0) {
                // 가로가 더 긴 카드 처리
                if (this.requireAdapter().canvasSize.width >= this.requireAdapter().canvasSize.height) {
                    // 동영상의 짧은 변 기준으로 fit out 처리
                    if (videoWidth < videoHeight) {
                        // Example: a 1920x1080 canvas and a 270x480 frame give ws of about 7.11,
                        // times 270 / 480 = 0.5625, so scale2 * 4.
                        val adjustScale = scale2 * ws * (videoWidth / videoHeight)
                        adjustScale
                    } else {
                        val adjustScale = scale2 * ws
                        adjustScale
                    }
                } else {
                    // 동영상의 긴 변 기준으로 fit in 처리
                    if (videoWidth < videoHeight) {
                        // Example: a 1080x1920 canvas and a 270x480 frame give ws = hs = 4; their
                        // average 4, times 480 / 270 (about 1.78), halved, is about 3.56 * scale2.
                        val adjustScale = scale2 * (ws + hs) / 2f * (videoHeight / videoWidth) / 2f
                        adjustScale
                    } else {
                        // 가로가 긴 동영상의 경우 중간 값으로 처리
                        val adjustScale = scale2 * (ws + hs) / 2f
                        adjustScale
                    }
                }
            } else {
                // fit in 처리
                if (ws < hs) {
                    // 가로 맞춤
                    val adjustScale = scale2 * ws
                    adjustScale
                } else {
                    // 세로 맞춤
                    val adjustScale = scale2 * hs
                    adjustScale
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return scale2
    }

    /**
     * Loads cover effects with an empty media list, so no media overlaps them and none is
     * motion-flagged, and with addToTrack false, so their scenes are not prepared; re-emits the
     * cover meta.
     */
    private fun loadCoverEffects(downloadErrorModels: List<DownloadModel>, meta: CoverMeta): MaybeSource<CoverMeta> {
        val effects: List<EffectMetaModel> = meta.effects()
        val mediaPlayInfoList: List<MediaPlayInfo> = emptyList()
        val downloadErrorIds: List<Long> = downloadErrorModels.filterIsInstance<DownloadModel.Effect>().map { it.id }
        return loadEffects(effects, mediaPlayInfoList, executor, downloadErrorIds, false).map { meta }
    }

    /**
     * Each outcome of a pip cut-off, a value, an error or completion without a value, releases the
     * mediator through one of these three handlers.
     */
    private fun onCutOffDone(mediator: TemplateCutOffMediator, result: Boolean?) {
        mediator.release()
    }

    /**
     * Builds the group trim for one main-track animation unless it already has one.
     */
    private fun applyAnimationTrim(data: AnimationData, mediaInfo: MediaPlayInfo, pair: Pair<String, Sticker>) {
        val (path, sticker) = pair
        if (data.trim != null) {
            return
        }
        // FrameOut animations end together with the media
        val startTimeUs = when (data.actionType) {
            // Example: a media world end of 5,000,000 and duration 500,000 start the trim at
            // 4,500,000; other actions start at the media's offset.
            AnimationActionType.FrameOut -> mediaInfo.worldEndTimeUs - data.duration
            else -> mediaInfo.offsetTimeUs
        }
        data.trim = GroupTrim.createTrim(
            mediaInfo,
            startTimeUs,
            data.duration,
            GroupTrim.Source(GroupTrim.createTrims(path, sticker.items, isTemplate = true)),
            0,
            TrimExpressionType.DRAWER,
            TrimType.Effect,
            ColorConstant.EFFECT_COLOR
        )
    }

    /**
     * A failed bridge lookup becomes an empty BridgeView, so the track is updated with whatever
     * path and mime type that reports instead of failing the load.
     */
    private fun fallbackBridgeOnError(e: Throwable): SingleSource<BridgeView> {
        return Single.just(BridgeView())
    }

    private fun onCutOffError(mediator: TemplateCutOffMediator, e: Throwable) {
        mediator.release()
    }

    /**
     * Resolves the stock ids of tracks listed by getIncludedStockIdPipTrackList through the bridge
     * repository, blocking for each, and updates each track's path and mime type; an error becomes
     * an empty BridgeView. Tracks without a stock id are skipped, and the same meta is returned.
     */
    private fun sanitizeTracks(templateMeta: TemplateMeta): TemplateMeta {
        for (model: TemplateTrackModel in templateMeta.getIncludedStockIdPipTrackList()) {
            val stockID = model.stockID
            if (stockID != null) {
                val bridgeView = this.bridgeRepository.getBridgeView(stockID).onErrorResumeNext { e -> fallbackBridgeOnFailure(e) }.blockingGet()
                model.update(bridgeView.getVideoPath(), bridgeView.getMimeType())
            }
        }
        return templateMeta
    }

    /**
     * Reports the first stage range once cover effects are done; the factory's return value is
     * dropped.
     */
    private fun onCoverStageOneDone(coverCallback: ((Range<Float>) -> Any?)?, progressRangeList: List<Range<Float>>, meta: CoverMeta) {
        coverCallback?.invoke(progressRangeList[0])
    }

    private fun onCutOffComplete(mediator: TemplateCutOffMediator) {
        mediator.release()
    }

    /**
     * Reports every motion to canApplyMotion and passes the list on unchanged; the Boolean answers
     * are not used.
     */
    private fun addTrackMotions(trackMotionMetaModels: List<TrackMotionMetaModel>, list: List<AnimationData>) = list.also {
        for (model in trackMotionMetaModels) {
            this.requireAdapter().canApplyMotion(TrackMotionCreateParam(model.mediaHashId, model.animationModel))
        }
    }

    private fun fallbackBridgeOnFailure(e: Throwable): SingleSource<BridgeView> {
        return Single.just(BridgeView())
    }

    /**
     * Loads cover texts with the cover's render base size and the playback source's scale, 1.0
     * when there is none, and waits for each text's trim callback before re-emitting the meta.
     */
    private fun loadCoverTexts(downloadErrorModels: List<DownloadModel>, meta: CoverMeta): MaybeSource<CoverMeta> {
        val texts: List<TextMetaModel> = meta.texts()
        val coverMetaIOS: CoverIOS? = meta.coverMetaIOS
        val renderBaseSize = coverMetaIOS?.renderBaseSize
        val scale = playbackSource?.getScale2() ?: 1.0
        val downloadErrorIds: List<Long> = downloadErrorModels.filterIsInstance<DownloadModel.Text>().map { it.id }
        return prepareTexts(texts, renderBaseSize, scale, downloadErrorIds, true).map { meta }
    }

    private fun loadAnimationTrims(data: List<AnimationData>): MaybeSource<*> {
        val trimList = data.mapNotNull { it.trim }.flatMap { it.source.trimList }
        return this.prepareSceneTrims(0L, trimList, false, false) { _, _ -> }.toMaybe()
    }

    /**
     * Converts the tracks into media play infos on the adapter's canvas and media option, reusing
     * the provider's media when one is set. Each track's background comes from createBackground,
     * where failed background downloads fall back to a default color.
     */
    private fun buildMediaPlayInfos(
        downloadErrorModels: List<DownloadModel>,
        templateMeta: TemplateMeta
    ): Pair<List<MediaPlayInfo>, TemplateMeta> {
        val canvasSize: SizeCompat = this.requireAdapter().canvasSize
        val mediaOption = this.requireAdapter().getMediaPlayer()
        val provider = mediaInfoProvider
        return templateMeta.tracksToMediaPlayInfos(
            canvasSize,
            mediaOption,
            provider?.getMediaPlayInfos(),
            { trackInfo: TrackContentsIOS ->
                val directoryPath = templateMeta.directoryPath
                val downloadErrorIds: List<Long> =
                    downloadErrorModels.filterIsInstance<DownloadModel.Background>().map { it.id }
                createBackground(trackInfo, directoryPath, downloadErrorIds)
            },
            voiceChangeRepository::getAssetVersion
        ) to templateMeta
    }

    /**
     * Adds the pip's filter as a filter trim on the pip's media. No filter, a failed filter
     * download or a load error leaves the pip without it; in every case that yields a value, the
     * pip trim itself flows on.
     */
    private fun applyPipFilter(pipModel: PipMetaModel, downloadErrorIds: List<Long>, trim: PipTrim): MaybeSource<PipTrim> {
        val filter: FilterMetaModel = pipModel.filter ?: return Maybe.just(trim)
        if (downloadErrorIds.contains(filter.id)) {
            return Maybe.just(trim)
        }
        return this.requireAdapter().loadStickerById(filter.id)
            .flatMap { pair -> applyFilterToPip(filter, trim, pair) }
            .onErrorResumeNext { e: Throwable -> keepPipTrim(trim, e) }
            .map { trim }
    }

    private fun toUnit(list: List<*>) = Unit

    /**
     * For each video track marked reversed, re-encodes a reversed copy and switches the media to
     * it, blocking this io step. A released loader skips this. If switching throws a
     * RuntimeException, the copy is deleted and the error printed.
     */
    private fun applyReversePlay(pair: Pair<List<MediaPlayInfo>, TemplateMeta>): Pair<List<MediaPlayInfo>, TemplateMeta> {
        val (list, meta) = pair
        for (index in 0..list.lastIndex) {
            val info = list[index]
            // Media are matched by hash, so only media whose hash the meta marks reversed are
            // touched.
            if (!isSuspended() && info.videoResolution.isVideo && meta.isTrackReverseFrom(info.hash)) {
                val path = getReversePlayPath(info)
                if (path != null) {
                    try {
                        info.templateReversePlay(path)
                    } catch (e: RuntimeException) {
                        // drop the broken reverse file
                        val file = File(path)
                        if (file.exists()) {
                            file.delete()
                        }
                        e.printStackTrace()
                    }
                }
            }
        }
        return list to meta
    }

    private fun onCoverStageTwoDone(coverCallback: ((Range<Float>) -> Any?)?, progressRangeList: List<Range<Float>>, meta: CoverMeta) {
        coverCallback?.invoke(progressRangeList[1])
    }

    private fun applyFilterToPip(filterModel: FilterMetaModel, trim: PipTrim, pair: Pair<String, Sticker>): MaybeSource<Trim<*>> {
        val (path, sticker) = pair
        return this.requireAdapter().createTrim(
            FilterTrimCreateParam(path, sticker.items, filterModel.intensity, trim.source.mediaPlayInfo, false, -1L)
        )
    }

    /**
     * Only when some media was captured from another media does the adapter prepare captures; each
     * capture is then rebuilt from its source at the capture time. Otherwise the pair passes
     * through untouched.
     */
    private fun prepareCaptureMedia(
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (list, meta) = pair
        if (!list.any { it.videoResolution.captureData != null }) {
            return Maybe.just(list to meta)
        }
        return this.requireAdapter().prepareCaptures(list)
            .map { infos -> applyCaptureFrames(infos) }
            .map { infos -> pairWithTracks(meta, infos) }
    }

    private fun keepPipTrim(trim: PipTrim, e: Throwable): MaybeSource<PipTrim> {
        return Maybe.just(trim)
    }

    // Replaces captured media with a frame taken from the media it was captured from
    private fun applyCaptureFrames(infos: List<MediaPlayInfo>): List<MediaPlayInfo> {
        val result = ArrayList<MediaPlayInfo>()
        // result starts as a copy so entries can be replaced by index while infos is still
        // searched for sources.
        result.addAll(infos)
        infos.forEachIndexed { index, info ->
            val captureData: CaptureData? = info.videoResolution.captureData
            if (captureData != null) {
                // A capture whose source hash is missing from the list keeps its prepared entry.
                val source = infos.firstOrNull { it.hash == captureData.sourceMediaHash }
                if (source != null) {
                    result[index] = info.copy(
                        true,
                        CartoonProcessor.buildMediaInfo(
                            source,
                            captureData.captureTimeUs,
                            info.videoResolution.srcFilePath,
                            false,
                            captureData.typeFlag
                        ).videoResolution
                    )
                }
            }
        }
        return result.toList()
    }

    /**
     * Turns effect models into effect trims. Effects whose ids failed are dropped, stickers load
     * one after another in list order, trims are built on the given executor and, when addToTrack,
     * their scenes are prepared. On the main thread prepare resources are released and the preview
     * refreshed after each effect, and the rest runs back on the executor. toList always emits, so
     * no effects still yields Unit.
     */
    private fun loadEffects(
        effectModel: List<EffectMetaModel>,
        mediaPlayInfoList: List<MediaPlayInfo>,
        service: ExecutorService,
        downloadErrorIds: List<Long>,
        addToTrack: Boolean
    ): Maybe<Unit> {
        return Observable.fromIterable(effectModel)
            .filter { model -> isNotDownloadFailed(downloadErrorIds, model) }
            .concatMapMaybe { model -> loadEffectWithCover(this, model) }
            .observeOn(Schedulers.from(service))
            .map { triple -> prepareEffectSticker(this, mediaPlayInfoList, triple) }
            .flatMapSingle { pair -> buildEffectChain(addToTrack, this, pair) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { list -> releaseResources(list) }
            .doOnNext { list -> notifyPrepared(list) }
            .observeOn(Schedulers.from(service))
            .toList()
            .map { list -> ignoreResultList(list) }
            .toMaybe()
    }

    /**
     * An error becomes an empty path with Sticker.EMPTY; applyTransitions reads the empty path as
     * no transition.
     */
    private fun emptySticker(t: Throwable): MaybeSource<Pair<String, Sticker>> {
        return Maybe.just("" to Sticker.EMPTY)
    }

    private var stateListener: TemplateStateListener? = null

    lateinit var backgroundRepository: BackgroundRepository

    lateinit var expressionPackManager: ExpressionPackManager

    interface DecorationProvider {
        fun addTrim(trim: DecorationTrim)

        fun createView(item: DecorationItem): DecorationItemView

        fun createTemplateView(item: DecorationItem, param: DecorationViewParam, isEditing: Boolean): DecorationItemView

        fun onIndexChanged(index: Int)
    }

    /**
     * True with a prepare listener, a preview host or in debug mode; the value goes into
     * decorations' template info and into sticker layer registration.
     */
    private fun shouldUseTrackCover(): Boolean {
        return hasPrepareListener() || hasPreviewHost() || DebugSettings.isDebugMode()
    }

    /**
     * Picks the first background kind the track sets, in the order blur, color, gradation,
     * pattern, imported asset, server id; with none set the default blur is used.
     */
    private fun createBackground(trackContentsIOS: TrackContentsIOS, dir: String, excludeIds: List<Long>): BackgroundData {
        val backgroundModelIOS = trackContentsIOS.background
        return when {
            // The blur value is divided by 100: 40 becomes 0.4.
            backgroundModelIOS.blur != null -> BackgroundBlur(value = backgroundModelIOS.blur!!.toFloat() / 100F)
            backgroundModelIOS.color != null -> {
                // The first three color entries are passed to Color.rgb as red, green and blue,
                // each expected in 0..255.
                BackgroundColor(
                    value = Color.rgb(
                        backgroundModelIOS.color!![0],
                        backgroundModelIOS.color!![1],
                        backgroundModelIOS.color!![2]
                    )
                )
            }
            backgroundModelIOS.gradation != null -> BackgroundGradientColor.forName(backgroundModelIOS.gradation!!)
            backgroundModelIOS.pattern != null -> BackgroundPattern.fromName(backgroundModelIOS.pattern!!)
            // An asset without a media key falls back to the default color.
            backgroundModelIOS.loadAsset != null -> {
                if (backgroundModelIOS.loadAsset!!.mediaKey != null) {
                    BackgroundImport(
                        filePath = "$dir/" + backgroundModelIOS.loadAsset!!.mediaKey!!.detailParams.validResourceFileName
                    ).apply {
                        importType = BackgroundImport.ImportType.IMPORTED_IMAGE
                    }
                } else {
                    BackgroundColor()
                }
            }
            backgroundModelIOS.backgroundId != null -> {
                val id = backgroundModelIOS.backgroundId!!
                // A server background whose download failed falls back to the default color.
                if (excludeIds.contains(id)) {
                    BackgroundColor()
                } else {
                    BackgroundImport(
                        filePath = ZipDownloadLoader.findExistingFile(id.toInt()),
                        serverId = id.toInt()
                    ).apply {
                        importType = BackgroundImport.ImportType.SERVER_IMAGE
                    }
                }
            }
            else -> BackgroundBlur()
        }
    }

    /**
     * Prepares the transition's scene on the engine scheduler, doing nothing when there is none.
     * The subscription joins disposables, so release cancels pending work and calls after release
     * are cancelled at once; errors are only printed.
     */
    private fun applyTransition(model: TransitionModel) {
        requireAdapter()
            .engineScheduler()
            ?.let { wrapper ->
                Maybe
                    .fromCallable { model }
                    .observeOn(wrapper)
                    .subscribe(
                        { transitionModel ->
                            renderTransition(this, model)
                        },
                        { throwable ->
                            logError2(throwable)
                        }
                    ).also { disposable ->
                        disposable.addTo(disposables)
                    }
            }
    }

    /**
     * Every stage reaches the host here; a load started before setCutOffProvider, or after the
     * provider is set back to null, fails with this IllegalStateException.
     */
    private fun requireAdapter(): CutOffMediatorProvider = cutOffProvider ?: throw IllegalStateException("templateLoader adapter is null")

    /**
     * Adds the template's effects to the track; when the transition stage created trims, it then
     * waits for the adapter to prepare transition frames before passing the pair on.
     */
    private fun prepareEffects(
        downloadErrorModels: List<DownloadModel>,
        triple: Triple<List<MediaPlayInfo>, TemplateMeta, Boolean>
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta, needPrepare) = triple
        val effects = templateMeta.effects(infos)
        val downloadErrorIds = downloadErrorModels.filterIsInstance<DownloadModel.Effect>().map { it.id }
        // loadEffects always yields Unit, even for no effects, so the transition frame step runs
        // whenever transitions were applied.
        return loadEffects(effects, infos, executor, downloadErrorIds, true).flatMap { _ ->
            if (needPrepare) {
                requireAdapter().prepareTransitionFrame(infos).map { _ -> infos to templateMeta }
            } else {
                Maybe.just(infos to templateMeta)
            }
        }
    }

    /**
     * Refreshes the preview host after each effect so it redraws with the new trims.
     */
    private fun notifyPrepared(list: List<*>) {
        canvasHost?.refresh()
    }

    /**
     * Stores the pip's motion model on its trim source and passes the list on unchanged.
     */
    private fun applyMotionModel(trim: PipTrim, motionMeta: TrackMotionMetaModel, list: List<AnimationData>) = list.also {
        trim.source.motionModel = motionMeta.animationModel
    }

    // Re-encodes the trimmed range of the media to the adapter's output path and returns that path.
    private fun getReversePlayPath(info: MediaPlayInfo): String? {
        val outputPath = requireAdapter().getMediaPlayer().getTreverseMp4Path(info.hash)
        val file = File(outputPath)
        // An old output file is deleted first, so only this run's output can exist at the path.
        if (file.exists()) {
            file.delete()
        }
        // A constructor error returns null and no reversal is applied.
        val transcoder = try {
            ReverseVideoTranscoder(
                info.hash,
                info.filepath,
                outputPath,
                info.videoResolution.resolution.width,
                info.videoResolution.resolution.height,
                info.videoResolution.avgFrameIntervalUs,
                requireAdapter().getMediaPlayer()
            )
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return null
        // replay(1) with autoConnect(0) subscribes before process() runs, so a result emitted
        // during processing is kept for blockingFirst; the second element of each result is the
        // output path.
        val result = transcoder.resultSubject.map { result -> result.second }.replay(1).autoConnect(0)
        try {
            // process() runs on this thread; if it throws, the transcoder is cancelled and
            // blockingFirst still waits for the subject's first result.
            transcoder.process()
        } catch (e: Exception) {
            e.printStackTrace()
            transcoder.cancel()
        }
        // An empty path counts as failure and returns null.
        return result.blockingFirst().takeIf { it.isNotEmpty() }
    }

    private fun releaseResources(list: List<*>) {
        requireAdapter().releasePrepareResources()
    }

    /**
     * Flattens the child trims of every animation's group trim and prepares their scenes without
     * rendering; animations without a trim add nothing.
     */
    private fun collectGroupTrims(dataList: List<AnimationData>): MaybeSource<List<Trim<*>>> {
        val groupTrimList = dataList.mapNotNull { it.trim }
        val pipTrimList = groupTrimList.flatMap { it.source.trimList }
        return prepareSceneTrims(
            delayTimeMs = 0L,
            trims = pipTrimList,
            assistKuruScene = false,
            needRender = false,
            sceneCallback = { _, _ -> }
        ).toMaybe()
    }

    private fun hasCanvasHost(): Boolean {
        return canvasHost != null
    }

    private fun discardResult(list: List<*>): Unit {
        return Unit
    }

    private fun discardTrims(list: List<*>): Unit {
        return Unit
    }

    private fun hasMediaInfoProvider(): Boolean {
        return mediaInfoProvider != null
    }

    /**
     * Registers audio trims first, blocking for each sound lookup, with sound and sfx failures
     * skipped, then adds filter trims.
     */
    private fun prepareSoundsAndFilters(
        downloadErrorModels: List<DownloadModel>,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        // Sound and sfx failures share one id list, since sound models of either type are filtered
        // against it together.
        val soundErrorIds = downloadErrorModels
            .filter { it is DownloadModel.Sound || it is DownloadModel.Sfx }
            .map { it.id }
        addSoundTrims(templateMeta, soundErrorIds)
        val filterErrorIds = downloadErrorModels.filterIsInstance<DownloadModel.Filter>().map { it.id }
        return prepareFilterTrims(templateMeta, infos, filterErrorIds)
    }

    /**
     * Prepares engine scenes for the scene trims in a list on the engine scheduler and returns
     * only those trims; others are filtered out. Without an engine scheduler the whole list comes
     * back unprepared, other trims included. With assistKuruScene scene ids come from the trim,
     * otherwise they are fresh; warm-up rendering happens only when needRender is set and the
     * device level check passes.
     */
    private fun prepareSceneTrims(
        delayTimeMs: Long,
        trims: List<Trim<*>>,
        assistKuruScene: Boolean,
        needRender: Boolean,
        sceneCallback: ((KuruEngineWrapper, Boolean) -> Unit)? = null
    ): Single<List<Trim<*>>> {
        val scheduler = requireAdapter().engineScheduler() ?: return Single.just(trims)
        return Observable.fromIterable(trims.withIndex())
            .filter { indexedValue -> indexedValue.value is KuruSceneTrim }
            .observeOn(scheduler)
            .flatMap { indexTrim ->
                val item = indexTrim.value
                val trim = item as? KuruSceneTrim ?: return@flatMap Observable.just(item)
                // Without an engine the trim passes through unprepared.
                val engine = requireAdapter().getEngine() ?: return@flatMap Observable.just(item)
                // The neighbour is looked up in the full list, so a following trim that is not a
                // scene trim counts as no script.
                val nextTrim = trims.getOrNull(indexTrim.index + 1) as? KuruSceneTrim
                val isNextScrip = nextTrim != null && nextTrim.isScriptTrim()
                val stickerItems = trim.source.stickerItems
                // Only items that need preparing, given whether a script follows, decide whether a
                // scene is prepared.
                val itemStickerItems = stickerItems.filter { it.templatePrepareResourceItem(beforeScript = isNextScrip) }
                val canvasSize = requireAdapter().canvasSize
                // Width over height: a 1080x1920 canvas gives 0.5625.
                val ratio = canvasSize.width.toDouble() / canvasSize.height
                // A script trim keeps its own scene; the trim before a script reuses the background scene.
                val prepareSceneId: Int = if (assistKuruScene) {
                    if (trim.isScriptTrim() && trim.source.stickerId != null) {
                        trim.source.scriptSceneId
                    } else if (isNextScrip) {
                        // A trim before a script without a background scene id falls back to its
                        // own id, as do all other trims in assist mode.
                        trim.source.beforeScriptBGSceneId ?: trim.id
                    } else {
                        trim.id
                    }
                } else {
                    // Without assist mode each trim gets a fresh id from the scene drawer.
                    KuruSceneDrawer.nextSceneId()
                }

                if (itemStickerItems.isNotEmpty()) {
                    // preparedSceneId records which scene the trim was prepared into.
                    trim.preparedSceneId = prepareSceneId
                    engine.effectSceneProvider.prepareScene(prepareSceneId, trim, ratio, engine, sceneCallback, null)
                    // Warm-up runs only when needRender is set and DeviceInfo rates the device
                    // above level A; other devices prepare scenes without rendering.
                    if (DeviceInfo.getDeviceLevel().isMoreThanLevelA() && needRender) {
                        val sceneWrapper = engine.effectSceneProvider.getScene(prepareSceneId)
                            ?: return@flatMap Observable.just(item)
                        val needTwice = itemStickerItems.any { it.drawType == DrawType.SCRIPT }
                        // Script items get one render pass now. Otherwise a positive delay, the
                        // effect duration passed by buildEffectChain, prepares background
                        // resources at the adapter's progress, or 200 when it reports none.
                        if (needTwice) {
                            engine.renderOnceForPrepare(
                                stickerItems.first().owner,
                                sceneWrapper,
                                canvasSize.width,
                                canvasSize.height
                            )
                        } else if (delayTimeMs > 0L) {
                            val prepareRate = cutOffProvider?.getProgress() ?: 200F
                            engine.prepareBackgroundResource(
                                itemStickerItems,
                                sceneWrapper,
                                canvasSize.width,
                                canvasSize.height,
                                delayTimeMs,
                                prepareRate
                            )
                        }
                    }
                } else if (stickerItems.any { it.drawType.isScript() }) {
                    trim.preparedSceneId = prepareSceneId
                    engine.effectSceneProvider.prepareScene(prepareSceneId, trim, ratio, engine, sceneCallback, null)
                }
                Observable.just(item)
            }
            .toList()
    }

    /**
     * Adds template texts with the render base size and the template ratio, applying replacement
     * texts by tag, without waiting for each trim callback; re-emits the pair.
     */
    private fun prepareTextTrims(
        downloadErrorModels: List<DownloadModel>,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        val textLayers = templateMeta.texts(requireAdapter().getMediaInfos())
        val renderBaseSize = templateMeta.templateMetaIOS?.renderBaseSize
        val ratio = templateMeta.ratio()
        val downloadErrorIds = downloadErrorModels.filterIsInstance<DownloadModel.Text>().map { it.id }
        return prepareTexts(
            textLayers,
            renderBaseSize,
            ratio,
            downloadErrorIds,
            changeTemplateTextList = templateMeta.changeTemplateTextList
        ).map { _ -> infos to templateMeta }
    }

    private fun resumeWithTrim(trim: PipTrim, error: Throwable): MaybeSource<PipTrim> {
        return Maybe.just(trim)
    }

    /**
     * Keeps one failed pip from ending loadPipMetas: the error is printed and the shared
     * PipTrim.EMPTY stands in, which notifyTrimCount leaves out.
     */
    private fun emptyPipOnError(error: Throwable): ObservableSource<PipTrim> {
        error.printStackTrace()
        return Observable.just(PipTrim.EMPTY)
    }

    /**
     * Adds sticker decorations without waiting for each layer, since showIntrinsicSize is false
     * here, then re-emits the pair.
     */
    private fun prepareStickerTrims(
        downloadErrorModels: List<DownloadModel>,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        val stickerLayers = templateMeta.stickers(requireAdapter().getMediaInfos())
        val renderBaseSize = templateMeta.templateMetaIOS?.renderBaseSize
        val downloadErrorIds = downloadErrorModels.filterIsInstance<DownloadModel.Sticker>().map { it.id }
        return buildStickerSequence(stickerLayers, renderBaseSize, downloadErrorIds, false).map { _ -> infos to templateMeta }
    }

    private fun releaseAfterPipPrepared(trim: PipTrim) {
        requireAdapter().releasePrepareResources()
    }

    /**
     * Loads each filter whose id did not fail, drops those whose media hash matches no media,
     * creates a filter trim for the rest and prepares the scene trims inside it. Only the
     * unchanged pair is emitted; an empty filter list still emits it.
     */
    private fun prepareFilterTrims(
        templateMeta: TemplateMeta,
        mediaPlayInfoList: List<MediaPlayInfo>,
        downloadErrorIds: List<Long>
    ): Maybe<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        return Observable.fromIterable(templateMeta.filters(mediaPlayInfoList))
            .filter { model -> !downloadErrorIds.contains(model.id) }
            .flatMapMaybe { model -> loadFilter(model) }
            .filter { triple -> containsMediaHash(mediaPlayInfoList, triple) }
            .flatMapMaybe { triple -> applyFilter(mediaPlayInfoList, triple) }
            .flatMapSingle { trim -> prepareGroupTrims(trim) }
            .toList()
            .map { trims -> pairMediaPlayInfoListWithTemplate(mediaPlayInfoList, templateMeta, trims) }
            .toMaybe()
    }

    /**
     * Counts by reference, so only the shared EMPTY placeholder is left out: four pips with one
     * failure report 3.
     */
    private fun notifyTrimCount(templateMeta: TemplateMeta, trims: List<PipTrim>) {
        listener?.onTemplateLoaded(templateMeta, trims.count { it !== PipTrim.EMPTY })
    }

    /**
     * Disposes the transition subscriptions and drops the decoration listener, so later view
     * requests report failure.
     */
    private fun releaseDecorationController() {
        disposables.dispose()
        decorationListener = null
    }

    /**
     * Loads the pip tracks with track-motion failures as the skip list; the progress range and
     * factory reach each pip's creation.
     */
    private fun prepareTrackMotions(
        downloadErrorModels: List<DownloadModel>,
        range: Range<Float>?,
        function: ((Range<Float>) -> (Float) -> Float)?,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        val downloadErrorIds = downloadErrorModels.filterIsInstance<DownloadModel.TrackMotion>().map { it.id }
        return loadPipMetas(templateMeta, infos, downloadErrorIds, range, function).map { _ -> infos to templateMeta }
    }

    private fun discardList(list: List<*>): Unit {
        return Unit
    }

    interface PreviewSizeProvider {
        fun getRatio(): Double
        fun getSize(): SizeCompat
        fun invalidate()
    }

    private var onStyleLoad: ((Long, Boolean) -> Unit)? = null

    /**
     * Holds text-style subscriptions; release disposes it first, but isSuspended reads only
     * disposables.
     */
    private val disposable = CompositeDisposable()

    /**
     * Loads a cover in three stages, effects, texts and stickers, on the io scheduler, reporting
     * the 0-0.33, 0.33-0.66 and 0.66-1 ranges after each through the progress factory. The
     * completion callback and the result mapping run on the main thread; errors are printed and
     * still passed on. Decoration and mosaic trims are cleared synchronously on the subscribing
     * thread before anything else.
     */
    fun loadCover(
        coverMeta: CoverMeta,
        downloadErrorModels: List<DownloadModel>,
        trackMotionProgress: ((Range<Float>) -> (Float) -> Float)?,
    ): Maybe<CoverResult> {
        // Stage ranges as fractions of the whole cover progress; each goes to the factory once its
        // stage completes.
        val stages = listOf(Range(0.0f, 0.33f), Range(0.33f, 0.66f), Range(0.66f, 1.0f))
        return Maybe.just(coverMeta)
            .doOnSuccess { clearCoverDecorationTrims(this, it) }
            .observeOn(Schedulers.io())
            .flatMap { loadCoverEffects(downloadErrorModels, it) }
            .doOnSuccess { onCoverStageOneDone(trackMotionProgress, stages, it) }
            .flatMap { loadCoverTexts(downloadErrorModels, it) }
            .doOnSuccess { onCoverStageTwoDone(trackMotionProgress, stages, it) }
            .flatMap { prepareStickerSource(this, downloadErrorModels, it) }
            .doOnSuccess { notifyCoverProgress(trackMotionProgress, stages, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { onCoverLoaded(it) }
            .map { toCoverResult(it) }
            .doOnError { logError(it) }
    }

    /**
     * Hands a loaded text trim's style to the engine on the audio controller's scheduler. A
     * SnowTextStyle is registered with the engine's text resources under the trim's id; for a
     * CaptionTextStyle the display object's loadTextureId result is passed to registerTextureIds.
     * Without that scheduler or an engine nothing happens, and other styles are ignored.
     */
    fun applyTextStyle(
        trim: Trim<*>,
        item: DecorationTextItem,
        displayObject: GLDisplayObject,
    ) {
        val adapter = requireAdapter()
        // getAudioController defaults to the engine scheduler when the adapter does not override
        // it.
        val provider = adapter.getAudioController() ?: return
        val engine = adapter.getEngine() ?: return
        val textStyle = item.textStyle
        when (textStyle) {
            is SnowTextStyle -> {
                Maybe.fromCallable { pairTextStyle(textStyle, item) }
                    .subscribeOn(provider)
                    .subscribe { registerTextStyle(engine, trim, it) }
                    .addTo(disposable)
            }
            is CaptionTextStyle -> {
                Maybe.fromCallable { displayObject }
                    .subscribeOn(provider)
                    .subscribe { registerLoadedTexture(adapter, it) }
                    .addTo(disposable)
            }
        }
    }

    /**
     * Creates a transition trim for each transition whose id did not fail, except any on the last
     * media. Server transitions load their sticker blocking on the calling thread; a failed or
     * empty load becomes a NONE transition. Local transitions needing migration are rebuilt from
     * the transition category's stickers when that list has items. Returns whether any trim was
     * requested, and in preview each is also prepared on the engine.
     */
    fun applyTransitions(
        templateMeta: TemplateMeta,
        mediaPlayInfoList: List<MediaPlayInfo>,
        isPreview: Boolean,
        downloadErrorIds: List<Long>
    ): Boolean {
        val adapter = requireAdapter()

        var isApplied = false

        // An empty media list makes lastIndex -1 and this access throws, so the list must hold at
        // least one media.
        val lastMediaPlayInfoHash = mediaPlayInfoList[mediaPlayInfoList.lastIndex].hash

        adapter.cancelLoading()

        templateMeta.transitions(mediaPlayInfoList)
            .filterNot { downloadErrorIds.contains(it.meta.transitionId) }
            .forEach { transition ->
                if (transition.mediaHashId == lastMediaPlayInfoHash) {
                    return@forEach
                }

                // Only a server type with an id loads a sticker; every other transition uses the
                // model already in its meta.
                val transitionModel = if (transition.meta.transitionId != null && transition.meta.type == "server") {
                    val (path, sticker) = adapter.loadSticker(
                        StickerPrepareParam(transition.meta.transitionId!!, null, false)
                    )
                        .onErrorResumeNext { error: Throwable ->
                            emptySticker(error)
                        }
                        .blockingGet(Pair("", Sticker.EMPTY))

                    // An empty path marks the empty-sticker fallback.
                    if (path.isEmpty()) {
                        TransitionModel.fromTypeAndView(TransitionTrim.TransitionType.NONE, null, null)
                    } else {
                        TransitionModel.fromSticker(sticker, null)
                    }
                } else {
                    transition.meta.transitionModel
                }.let {
                    // Only local transitions can need migration; other resource types pass
                    // through.
                    if (it.resourceType == TransitionResourceType.LOCAL) {

                        val trans = it.source as TransitionLocalSource

                        val stickerList = animationSource
                            .getCategories()[EffectCategory.TRANSITION]
                            ?.stickers
                            ?.value

                        // Migration uses the category stickers only when the list holds any;
                        // otherwise the local model stays.
                        if (trans.needMigration() && !stickerList.isNullOrEmpty()) {
                            TransitionModel.fromStickerPacks(stickerList, it, trans.type)
                        } else {
                            it
                        }
                    } else {
                        it
                    }
                }

                // skipAdjustAnchor is true exactly when there is no prepare listener; the created
                // trim is not kept here.
                adapter.createTransitionTrim(
                    TransitionTrimCreateParam(
                        transition.mediaHashId,
                        transitionModel,
                        transition.duration,
                        !hasPrepareListener(),
                        isSelected = false
                    )
                )
                isApplied = true

                // isApplied is set even when the adapter returns no trim.
                if (isPreview) {
                    applyTransition(transitionModel)
                }
            }

        return isApplied
    }

    /**
     * Sets up a style load: stores the provider, style id and callback, initialises the style
     * converter with the provider's media other than style media, then runs loadTemplate. Storing
     * cachedId is what makes isStyleTemplate true for the pip stage.
     */
    fun loadStyle(
        cachedId: Long,
        styleAdapter: MediaInfoProvider,
        onStyleLoad: (Long, Boolean) -> Unit,
        templateMeta: TemplateMeta,
        downloadErrorModels: List<DownloadModel>,
        trackMotionProgress: ((Range<Float>) -> (Float) -> Float)?,
    ): Maybe<LoadResult> {
        this.mediaInfoProvider = styleAdapter
        this.cachedId = cachedId
        this.onStyleLoad = onStyleLoad
        val info = styleAdapter.getMediaPlayInfos()
            .filterNot { it.videoResolution.isStyle }
        templateMeta.initStyleConverter(
            cachedId,
            info
        )
        return loadTemplate(
            templateMeta,
            downloadErrorModels,
            trackMotionProgress
        )
    }

    /**
     * Runs the whole template load as one Maybe; nothing starts until the caller subscribes.
     * Stages in order: prepare the template, resolve stock tracks, build media, reverse, captures,
     * load media, transitions, style outro, effects, sounds and filters, texts, stickers, pips,
     * giphy items, base track motions, mosaics, cut-offs, segmentation, then clear decoration and
     * mosaic trims and emit the result on the main thread. A stage that completes without a value
     * skips the rest, and the Maybe completes empty.
     */
    fun loadTemplate(
        templateMeta: TemplateMeta,
        downloadErrorModels: List<DownloadModel> = emptyList(),
        trackMotionProgress: ((Range<Float>) -> (Float) -> Float)? = null,
    ): Maybe<LoadResult> {

        val trackMotionStage0: Range<Float>
        val trackMotionStage1: Range<Float>?
        if (templateMeta.pipTrackSize() > 0) {
            trackMotionStage0 = Range(0.5f, 0.85f)
            trackMotionStage1 = Range(0.85f, 1f)
        } else {
            trackMotionStage0 = Range(0.5f, 1f)
            trackMotionStage1 = null
        }

        return Maybe.just(templateMeta)
            .doOnSuccess {
                // Runs on the subscribing thread, before the switch to the main thread.
                onTemplateLoadStart(it)
            }.observeOn(AndroidSchedulers.mainThread())
            .flatMap { meta ->
                loadTemplateTracks(this, meta)
            }.observeOn(Schedulers.io())
            .map {
                // Stock ids of both track lists are resolved here and in sanitizeTracks, blocking
                // this io thread for each.
                resolveStockTracks(this, it)
            }.map {
                sanitizeTracks(it)
            }
            .map { meta ->
                buildMediaPlayInfos(downloadErrorModels, meta)
            }
            .map {
                applyReversePlay(it)
            }
            .flatMap {
                prepareCaptureMedia(it)
            }.flatMap { initPair ->
                loadTrackTrims(this, trackMotionProgress, trackMotionStage0, initPair)
            }.flatMap { transCoverPair ->
                applyDownloadedTransitions(this, downloadErrorModels, transCoverPair)
            }
            .doOnSuccess {
                // A side effect only; the triple passes through unchanged.
                applyStyleOutro(this, it)
            }
            .flatMap { textPair ->
                prepareEffects(downloadErrorModels, textPair)
            }
            .flatMap { pairWithEffects ->
                prepareSoundsAndFilters(downloadErrorModels, pairWithEffects)
            }.flatMap { pairWithStickers ->
                prepareTextTrims(downloadErrorModels, pairWithStickers)
            }.flatMap { pairWithSounds ->
                prepareStickerTrims(downloadErrorModels, pairWithSounds)
            }.observeOn(Schedulers.io())
            .flatMap { mediaPlayInfoWithSegments ->
                prepareTrackMotions(
                    downloadErrorModels,
                    trackMotionStage1,
                    trackMotionProgress,
                    mediaPlayInfoWithSegments
                )
            }
            .flatMap {
                // Giphy items and base track motions each take their own failure type from the
                // download error list.
                retryGiphyDownloads(downloadErrorModels, it)
            }.flatMap {
                retryTrackMotionDownloads(downloadErrorModels, it)
            }.flatMap {
                prepareAndPair(this, it)
            }.flatMap {
                // Cut-offs run after mosaics and before image segmentation; both stages emit the
                // pair they received.
                resolveCutOffs(this, it)
            }
            .flatMap {
                segmentImages(this, it)
            }.observeOn(AndroidSchedulers.mainThread()).map {
                // Back on the main thread, decoration and mosaic trims are cleared on the adapter
                // before the result is built.
                clearDecorationTrims(this, it)
            }.map {
                toLoadResult(it)
            }.doOnError { e ->
                onTemplateLoadError(this, e)
            }
    }

    private fun loadFilter(
        filterMetaModel: FilterMetaModel,
    ) = requireAdapter()
        .loadStickerById(filterMetaModel.id)
        .map {
            toFilterTriple(filterMetaModel, it)
        }

    /**
     * Creates a filter trim on the media with the filter's hash; after containsMediaHash has
     * passed, that lookup finds one.
     */
    private fun applyFilter(
        mediaPlayInfoList: List<MediaPlayInfo>,
        triple: Triple<FilterMetaModel, String, Sticker>,
    ): MaybeSource<Trim<*>> {
        val (filterMetaModel, filter, sticker) = triple
        val info = mediaPlayInfoList.firstOrNull { it.hash == filterMetaModel.mediaHashId }
        return requireAdapter()
            .createTrim(
                FilterTrimCreateParam(
                    filter,
                    sticker.items,
                    filterMetaModel.intensity,
                    info,
                    false,
                    -1L
                )
            )
    }

    /**
     * Adds sticker decorations when there are stickers and a render base size; otherwise yields
     * Unit at once. Stickers load in parallel and decorations are built on the main thread;
     * showIntrinsicSize is what addStickerDecoration receives as waitForLoad.
     */
    private fun buildStickerSequence(
        stickerMetaModels: List<StickerMetaModel>,
        mediaSources: DoubleArray?,
        downloadErrorIds: List<Long>,
        showIntrinsicSize: Boolean,
    ): Maybe<Unit> {
        // The value dpToPx gives for 1 divides each template scale; if it is 3, a scale of 3
        // becomes 1 before the template-to-base ratio applies.
        val maxCompatSize = DensityUtils.dpToPx(1.0f)

        return if (stickerMetaModels.isNotEmpty() && mediaSources != null) {
            Observable.fromIterable(stickerMetaModels.withIndex())
                .filter {
                    isNotDownloadError(downloadErrorIds, it)
                }
                .flatMapMaybe {
                    loadStickerOf(this, it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapMaybe {
                    addStickerDecoration(this,
                        mediaSources,
                        maxCompatSize,
                        showIntrinsicSize,
                        it,
                    )
                }
                .toList()
                .map { ignoreResultList(it) }
                .toMaybe()
        } else {
            Maybe.just(Unit)
        }
    }

    /**
     * Registers one audio trim per sound model whose id did not fail, on the calling thread.
     * Sounds from a video use its movie file; others fetch their sound or sfx view, blocking, and
     * ask the adapter for the music path, with lookup errors giving an empty view.
     */
    private fun addSoundTrims(templateMeta: TemplateMeta, downloadErrorIds: List<Long>) {
        val utils = requireAdapter()
        val soundMetaModels =
            templateMeta.sounds(
                utils.getMediaInfos(),
                voiceChangeRepository::getAssetVersion
            )
        val validModels =
            soundMetaModels.filterNot { downloadErrorIds.contains(it.id) }
        validModels.forEach { model ->
            val audioType: AudioTrim.AudioType =
                when {
                    // A movie file makes the type VIDEO_TO_AUDIO; otherwise SOUND means NONE and
                    // anything else EFFECT.
                    !model.movieResFilePath.isNullOrEmpty() -> AudioTrim.AudioType.VIDEO_TO_AUDIO
                    model.type == SoundView.SoundType.SOUND -> AudioTrim.AudioType.NONE
                    else -> AudioTrim.AudioType.EFFECT
                }
            val common: CommonSoundData =
                if (model.type == SoundView.SoundType.SOUND) {
                    utils.getSoundView(model.id)
                        .onErrorResumeNext { e: Throwable -> soundFallback(e) }
                        .blockingGet()
                } else {
                    utils.getSfxView(model.id)
                        .onErrorResumeNext { e: Throwable -> sfxFallback(e) }
                        .blockingGet()
                }
            val path: String? =
                if (model.movieResFilePath.isNullOrEmpty()) {
                    utils.getMusicPath(common)
                } else {
                    model.movieResFilePath
                }
            // createdAt and trimStartTime both take the model's start; a missing path or name
            // becomes an empty string, a missing order -1, and the callback is null.
            utils.registerDownloadParam(
                AudioTrimCreateParam(
                    model.startPresentationTimeUs,
                    path.orEmpty(),
                    model.name.orEmpty(),
                    model.startPresentationTimeUs,
                    model.trimDuration,
                    model.audioStartPresentationTimeUs,
                    model.duration,
                    model.totalDuration,
                    model.audioAmpRate,
                    model.fadeIn,
                    model.fadeOut,
                    audioType,
                    0,
                    model.order?.toInt() ?: -1,
                    null,
                    hasPrepareListener(),
                    model.speed,
                    model.pitch,
                    model.internalSourceType ?: AudioTrim.InternalSourceType.NONE,
                    model.epidemicRecordingId,
                    model.fadeInDuration,
                    model.fadeOutDuration,
                    model.voiceChangeAssetId,
                    model.voiceChangeAssetPath,
                    null
                )
            )
        }
    }

    /**
     * Adds giphy items, skipping those whose download failed, without waiting for their layers;
     * re-emits the pair.
     */
    private fun retryGiphyDownloads(
        downloadErrorModels: List<DownloadModel>,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>,
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        return downloadErrorModels
            .filterIsInstance<DownloadModel.Giphy>()
            .map { it.id }
            .let { ids ->
                loadGiphyStickers(templateMeta, ids)
            }.map {
                toInfoPair(infos, templateMeta, it)
            }
    }

    /**
     * Builds base track motions, skipping failed animations, and re-emits the pair once their
     * scenes are prepared.
     */
    private fun retryTrackMotionDownloads(
        downloadErrorModels: List<DownloadModel>,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>,
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        return downloadErrorModels
            .filterIsInstance<DownloadModel.TrackMotion>()
            .map { it.id }
            .let { ids -> loadBaseTrackAnimations(templateMeta, infos, ids) }
            .map {
                pairInfoListWithTemplate(infos, templateMeta, it)
            }
    }

    /**
     * Everything registerDownloadParam needs for one audio trim: file, timing, fades, volume,
     * speed, pitch, layer and voice-change asset; this loader passes color 0 and no log data or
     * callback.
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
     * Defaults apply when a caller omits them: hash -1, duration 500000, frame preparation on;
     * applyTransitions always sets hash, duration and skipAdjustAnchor.
     */
    data class TransitionTrimCreateParam(
        val sourceMediaInfoHash: Int = -1,
        val transitionModel: TransitionModel,
        val duration: Long = 500000L,
        val skipAdjustAnchor: Boolean = false,
        val onPostUiAction: ((TransitionTrim) -> Unit)? = null,
        val prepareTransitionFrame: Boolean = true,
        val isSelected: Boolean = false
    )

    /**
     * This loader always passes redraw false and categoryId -1.
     */
    data class FilterTrimCreateParam(
        val contentPath: String,
        val stickerItems: List<StickerItem>,
        val filterStrength: Float,
        val focusedMediaInfo: MediaPlayInfo?,
        val redraw: Boolean,
        val categoryId: Long?
    )

    lateinit var expressionRepository: ExpressionPackManager

    /**
     * A loaded sticker with its model and position; the index names the decoration item.
     */
    data class StickerData(
        val index: Int,
        val stickerModel: StickerMetaModel,
        val path: String,
        val sticker: Sticker
    )

    /**
     * path and sticker are null when the text has no style sticker, which selects the plain custom
     * style in applyTextItemTemplate.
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

    /**
     * Host editor the loader writes into: it loads stickers, creates every kind of trim, registers
     * layers and decorations, owns the canvas size, schedulers and engine, and gives access to the
     * cut-off mediator. getTemplateSize, getPreviewSize, getAudioController and
     * getPrepareScheduler default to canvasSize or engineScheduler.
     */
    interface CutOffMediatorProvider {
        fun getCutOffMediator(): TemplateCutOffMediator?

        fun getTemplateSize(): SizeCompat = canvasSize

        fun getProgress(): Float?

        fun getMediaInfos(): List<MediaPlayInfo>

        fun getMediaPlayer(): FileCachePaths

        fun clearCache()

        fun cancelLoading()


        fun stopPlayback()

        fun applyCover(task: MosaicRenderTask)

        fun loadSticker(param: StickerPrepareParam): Maybe<Pair<String, Sticker>>

        fun loadStickerById(stickerId: Long): Maybe<Pair<String, Sticker>>

        fun createPipTrim(param: PipTrimCreateParam): Maybe<PipTrim>

        fun createTrim(param: FilterTrimCreateParam): Maybe<Trim<*>>

        fun createEffectTrim(param: EffectTrimCreateParam): GroupTrim?

        fun createTransitionTrim(param: TransitionTrimCreateParam): TransitionTrim?

        fun prepareTransitionFrame(
            mediaInfos: List<MediaPlayInfo>,
            onTransitionStart: (() -> Unit)? = null,
            onTransitionFrame: ((progress: Float) -> Unit)? = null,
            onTransitionEnd: ((success: Boolean) -> Unit)? = null
        ): Maybe<List<MediaPlayInfo>>

        fun prepareTemplate(media: TemplateMeta): Maybe<TemplateMeta>

        fun getAudioController(): Scheduler? = engineScheduler()


        fun loadMediaInfosWithMeta(
            mediaInfos: List<MediaPlayInfo>,
            media: TemplateMeta,
            modifier: ((progress: Float) -> Float)?
        ): Maybe<Pair<List<MediaPlayInfo>, TemplateMeta>>

        fun registerDownloadParam(param: AudioTrimCreateParam)

        fun getEngine(): KuruEngineWrapper?

        fun canApplyMotion(param: TrackMotionCreateParam): Boolean

        fun getMusicPath(musicItem: CommonSoundData): String

        fun getSoundView(id: Long): Single<SoundView>

        fun getSfxView(id: Long): Single<SfxView>

        fun registerCallback(decorationLoadParams: DecorationLoadParams)

        fun addDecoration(decorationParam: DecorationAddRequest)

        // The size the template is laid out on, and the size of the preview that shows it.
        val canvasSize: SizeCompat

        fun getPreviewSize(): SizeCompat = canvasSize

        fun clearTrims(trimType: TrimType)

        fun releasePrepareResources()

        // Schedulers of the preparing and the engine threads; null while none is running.
        fun getPrepareScheduler(): Scheduler? = engineScheduler()

        fun engineScheduler(): Scheduler?

        fun prepareCaptures(mediaInfos: List<MediaPlayInfo>): Maybe<List<MediaPlayInfo>>

        fun registerTextureIds(textureIds: List<Int>)


    }

    /**
     * Output of loadTemplate: the media list and meta after every stage.
     */
    data class LoadResult(
        val infos: List<MediaPlayInfo>,
        val templateMeta: TemplateMeta
    ) {
        companion object {
            // Builds an empty result once when the class is loaded.
            init {
                LoadResult(emptyList(), TemplateMeta())
            }
        }
    }

    data class GiphyData(
        val index: Int,
        val giphyModel: GiphyMetaModel,
        val path: String,
        val sticker: Sticker
    )

    data class DownloadGiphyParam(
        val stickerId: Long,
        val giphyId: String,
        val url: String
    )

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

    /**
     * Pairs a pip model with its contents for render order recomputation.
     */
    private data class PipReorder(
        val iosMetaIndex: Int,
        val pipMeta: PipMetaModel,
        val pipContents: PipContentsIOS
    )

    /**
     * onInfoCreated runs on the media the adapter creates and sets its hash, trim, transform,
     * volume, speed and reversal; modifierProgress maps that pip's progress into its share of the
     * range.
     */
    data class PipTrimCreateParam(
        val data: PipMetaModel,
        val skipUpdateFrame: Boolean,
        val onInfoCreated: MediaPlayInfo.() -> Unit,
        val modifierProgress: ((Float) -> Float)?
    )

    // True once the loader was released: its subscriptions are disposed and no more work starts.
    private fun isSuspended(): Boolean = disposables.isDisposed

    // Sticker scales follow the template width on a landscape or square template.
    private fun isFitToWidth(): Boolean = requireAdapter().getTemplateSize().let { it.width >= it.height }

    // A style is a template laid over the user's own clips; loadStyle sets its id.
    private fun isStyleTemplate(): Boolean = cachedId != null

    /**
     * Remembers the template id for effect cover trim info.
     */
    private fun onTemplateLoadStart(meta: TemplateMeta) {
        templateId = meta.templateId
    }

    // The host hands on the editor the template loads into, its decoration views and its clips.
    fun setCutOffProvider(provider: CutOffMediatorProvider?) {
        cutOffProvider = provider
    }

    /**
     * The listener that builds decoration views; setting null makes view requests report failure.
     */
    fun setDecorationListener(listener: DecorationAdapter?) {
        decorationListener = listener
    }

    fun setMediaInfoProvider(provider: MediaInfoProvider?) {
        mediaInfoProvider = provider
    }

    /**
     * Disposes text-style subscriptions, then the transition subscriptions and decoration
     * listener, then releases the cut-off mediator. Chains returned by loadTemplate or loadCover
     * belong to their subscribers and are not disposed here.
     */
    fun release() {
        disposable.dispose()
        releaseDecorationController()
        cutOffProvider?.getCutOffMediator()?.release()
    }

    /**
     * Applies a loaded text trim to its decoration and reports the result of the text load.
     */
    class TrimApplyCallback(
        private val loader: TemplateLoader,
        private val item: Ref.ObjectRef<DecorationTextItem>,
        private val displayObject: GLDisplayObject,
        private val textData: TextData,
        private val onResult: (Boolean) -> Unit
    ) : (Trim<*>) -> Unit {
        /**
         * Builds the text callback on every call and invokes it at once, so each trim sees the
         * item the Ref holds at that moment.
         */
        override fun invoke(trim: Trim<*>) = loader.textTrimLoadedCallback(item, displayObject, textData, onResult)(trim)
    }

    companion object {
        /**
         * One thread shared by every TemplateLoader, so effect work from different loaders runs
         * one task at a time.
         */
        private val executor = Executors.newSingleThreadExecutor()

        private fun pairInfoListWithTemplate(
            infos: List<MediaPlayInfo>,
            templateMeta: TemplateMeta,
            unit: Unit,
        ): Pair<List<MediaPlayInfo>, TemplateMeta> = infos to templateMeta

        private fun prepareGroupTrimsOf(
            loader: TemplateLoader,
            trim: Trim<*>,
        ): SingleSource<List<Trim<*>>> = loader.prepareGroupTrims(trim)

        /**
         * Runs the mosaic stage and re-emits the pair.
         */
        private fun prepareAndPair(
            loader: TemplateLoader,
            pair: Pair<List<MediaPlayInfo>, TemplateMeta>,
        ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
            val (infos, meta) = pair
            return loader.buildMosaicsMaybe(meta).map { unit -> pairInfoListAfterPrepare(infos, meta, unit) }
        }

        private fun pairMediaPlayInfoListWithTemplate(
            mediaPlayInfoList: List<MediaPlayInfo>,
            templateMeta: TemplateMeta,
            list: List<*>,
        ): Pair<List<MediaPlayInfo>, TemplateMeta> = mediaPlayInfoList to templateMeta

        /**
         * Keeps stickers whose sticker id is not among the failed ids.
         */
        private fun isNotDownloadError(
            downloadErrorIds: List<Long>,
            value: IndexedValue<StickerMetaModel>,
        ): Boolean {
            val (_, stickerModel) = value
            return !downloadErrorIds.contains(stickerModel.meta.stickerId)
        }

        private fun pairInfoListAfterPrepare(
            infos: List<MediaPlayInfo>,
            templateMeta: TemplateMeta,
            unit: Unit,
        ): Pair<List<MediaPlayInfo>, TemplateMeta> = infos to templateMeta

        /**
         * Loads one sticker by its id and keeps its position for naming.
         */
        private fun loadStickerOf(
            loader: TemplateLoader,
            value: IndexedValue<StickerMetaModel>,
        ): MaybeSource<StickerData> {
            val (index, stickerModel) = value
            return loader.requireAdapter()
                .loadSticker(StickerLoadParam(stickerModel.meta.stickerId, null, false))
                .map { pair -> toStickerData(index, stickerModel, pair) }
        }

        /**
         * For each media, a saved cut-off is reapplied first. Media still marked cut-off but
         * without a path, when a mediator exists, are segmented one at a time and the mask or
         * original file is applied. Results are discarded and the original pair re-emitted; toList
         * always emits, even for no media.
         */
        private fun resolveCutOffs(
            loader: TemplateLoader,
            pair: Pair<List<MediaPlayInfo>, TemplateMeta>,
        ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
            val (infos, meta) = pair
            // flatMap does not keep media order; only the changes made to each media are used
            // afterwards.
            return Observable.fromIterable(infos)
                .flatMap { info -> applyCutOff(meta, loader, info) }
                .filter { info -> needsCutOffRetry(loader, info) }
                .concatMapMaybe { info -> cutOffMedia(loader, meta, info) }
                .flatMapMaybe { cutOffPair -> loader.cutOffWithSegmentation(cutOffPair) ?: Maybe.empty<Any>() }
                .toList()
                .flatMapMaybe { list -> loader.pairInfosWithMeta(infos, meta, list) }
        }

        private fun isKuruSceneTrim(value: IndexedValue<Trim<*>>): Boolean {
            val (_, trim) = value
            return trim is KuruSceneTrim
        }

        private fun toStickerData(
            index: Int,
            stickerModel: StickerMetaModel,
            pair: Pair<String, Sticker>,
        ): StickerData = StickerData(index, stickerModel, pair.first, pair.second)

        /**
         * A track's stored cut-off path replaces the media's; a failed or erroring apply clears
         * the path so needsCutOffRetry picks the media up for a fresh segmentation.
         */
        private fun applyCutOff(
            templateMeta: TemplateMeta,
            loader: TemplateLoader,
            info: MediaPlayInfo,
        ): ObservableSource<MediaPlayInfo> {
            val trackModel = templateMeta.allTrackList.firstOrNull { it.mediaHashId == info.hash && info.isCutoff }
            // The stored path only applies to a track with the same hash while the media is marked
            // cut-off.
            if (trackModel != null && trackModel.localCutOffFilePath != null) {
                info.videoResolution.cutoffFilePath = trackModel.localCutOffFilePath
            }
            if (info.videoResolution.cutoffFilePath != null && File(info.videoResolution.cutoffFilePath!!).exists()) {
                return loader.cutOffProvider?.getCutOffMediator()
                    ?.applyCutOff(info.videoResolution.cutoffFilePath!!, info)
                    ?.doOnSuccess { success -> clearCutOffIfFailed(info, success) }
                    ?.onErrorResumeNext { e: Throwable -> clearCutoffOnError(info, e) }
                    ?.toObservable()
                    ?.map { info }
                    ?: Observable.just(info)
            }
            // The cut-off file is missing, so the media is used without it
            info.videoResolution.cutoffFilePath = null
            return Observable.just(info)
        }

        /**
         * Prepares a filter scene for one scene trim and renders it once at the template size;
         * trims that are not scene trims, or a missing engine, pass through.
         */
        private fun prepareKuruScene(
            loader: TemplateLoader,
            value: IndexedValue<Trim<*>>,
        ): ObservableSource<Trim<*>> {
            val (index, trim) = value
            val sceneTrim = trim as? KuruSceneTrim ?: return Observable.just(trim)
            val engine = loader.requireAdapter().getEngine() ?: return Observable.just(trim)
            val templateSize = loader.requireAdapter().getTemplateSize()
            val engineRatio = templateSize.width.toDouble() / templateSize.height
            // Example: index 2 with sticker id 15 gives 2 + 1500 = 1502; with no sticker id resId
            // is -1, so index 2 gives -98.
            val resId = sceneTrim.source.stickerId?.toInt() ?: -1
            // Scene id is built from the trim index and the sticker id
            val sceneId = index + resId * 100
            sceneTrim.preparedSceneId = sceneId
            engine.filterSceneProvider.prepareScene(
                sceneId,
                sceneTrim,
                engineRatio,
                engine,
                null,
                null,
            )
            // The one-off render needs both the first item's owner sticker and the prepared scene.
            val sticker = sceneTrim.source.stickerItems.firstOrNull()?.owner
            val scene =
                engine.filterSceneProvider.getScene(
                    sceneId,
                )
            if (sticker != null && scene != null) {
                engine.renderOnceForPrepare(
                    sticker,
                    scene,
                    templateSize.width,
                    templateSize.height,
                )
            }
            return Observable.just(trim)
        }

        /**
         * Builds an image decoration for one loaded sticker and asks the adapter to add it; when
         * the adapter calls back, the view and display object are created and the layer registered
         * with the model's animation, chroma key, keyframes, order and timing. With waitForLoad
         * the returned Maybe waits for the layer's prepared result, otherwise it yields Unit at
         * once.
         */
        private fun addStickerDecoration(
            loader: TemplateLoader,
            originalSize: DoubleArray,
            scaleFactor: Float,
            waitForLoad: Boolean,
            stickerData: StickerData,
        ): MaybeSource<Unit> {
            // Holds the layer's prepared result for the returned Maybe; it is written only when
            // waitForLoad is set.
            val loadSubject = BehaviorSubject.create<Boolean>()
            val onLoaded: (Boolean) -> Unit = { loaded ->
                if (waitForLoad) {
                    loadSubject.onNext(loaded)
                }
            }
            // Sequence stickers are given a fixed stretch type before drawing.
            stickerData.sticker.fixStretchTypeOnSequenceSticker(true)
            // Example: a 1080x1920 template with a base size of 360x640 gives widthRatio =
            // heightRatio = 3.
            val widthRatio = loader.requireAdapter().getTemplateSize().width.toFloat() / originalSize[0].toFloat()
            val heightRatio = loader.requireAdapter().getTemplateSize().height.toFloat() / originalSize[1].toFloat()
            val rotation =
                Math.toDegrees(stickerData.stickerModel.meta.transform.rotate.toDouble()).toFloat() * -1.0f
            // Landscape or square templates scale X by width, others by height; Y always uses
            // height. Scale 1.5, a divisor of 3 and ratio 3 give 1.5 / 3 * 3 = 1.5.
            val scaleX =
                if (loader.isFitToWidth()) {
                    stickerData.stickerModel.meta.transform.scale.toFloat() / scaleFactor * widthRatio
                } else {
                    stickerData.stickerModel.meta.transform.scale.toFloat() / scaleFactor * heightRatio
                }
            val scaleY = stickerData.stickerModel.meta.transform.scale.toFloat() / scaleFactor * heightRatio
            // Anchors are converted into the host's coordinates when the host size is known
            val anchorX =
                if (loader.canvasHost?.getSize() != null) {
                    val hostSize = loader.canvasHost!!.getSize()!!
                    ((hostSize.width - loader.requireAdapter().getTemplateSize().width) / 2.0f +
                        stickerData.stickerModel.meta.transform.anchor[0].toFloat() *
                        loader.requireAdapter().getTemplateSize().width) / hostSize.width
                } else {
                    stickerData.stickerModel.meta.transform.anchor[0].toFloat()
                }
            val anchorY =
                if (loader.canvasHost?.getSize() != null) {
                    val hostSize = loader.canvasHost!!.getSize()!!
                    ((hostSize.height - loader.requireAdapter().getTemplateSize().height) / 2.0f +
                        stickerData.stickerModel.meta.transform.anchor[1].toFloat() *
                        loader.requireAdapter().getTemplateSize().height) / hostSize.height
                } else {
                    stickerData.stickerModel.meta.transform.anchor[1].toFloat()
                }
            val animationModel = stickerData.stickerModel.animationModel
            val chromakeyData = stickerData.stickerModel.chromakeyData
            // A target layer hierarchy overrides the model's order.
            val layerOrder = stickerData.stickerModel.targetLayerHierarchy ?: stickerData.stickerModel.meta.order
            val item = DecorationImageItem("DecorationImageItem_" + stickerData.index, -1)
            item.setStickerData(stickerData.path, stickerData.sticker, null)
            item.updateTemplateInfo(true, anchorX, anchorY, 1.0f, loader.shouldUseTrackCover())
            item.scaleX = scaleX
            item.scaleY = scaleY
            item.rotation = rotation
            // Runs once the view exists; a null display object reports false, so a waiting caller
            // still completes.
            val onContainerCreated: (DecorationItemView) -> Unit = { container ->
                val displayObject =
                    DecorationDisplayObjectFactory.fromContainer(
                        container,
                        loader.requireAdapter().getTemplateSize().width,
                        loader.requireAdapter().getTemplateSize().height,
                        (loader.playbackSource?.getSize() ?: loader.requireAdapter().getTemplateSize()).width,
                        (loader.playbackSource?.getSize() ?: loader.requireAdapter().getTemplateSize()).height,
                    )
                displayObject?.let {
                    // The display object's scale is divided by the item's surface scale, which the
                    // item itself already carries.
                    displayObject.scaleX = displayObject.scaleX / item.surfaceScaleFromDecorationBase
                    displayObject.scaleY = displayObject.scaleY / item.surfaceScaleFromDecorationBase
                    val keyFrameModel = stickerData.stickerModel.keyFrameModel
                    if (keyFrameModel != null) {
                        // Keyframe scales are rewritten in place on the model by the same
                        // conversion as the initial scale, plus the surface scale division.
                        for (keyFrameData in keyFrameModel.keyFrameList) {
                            if (loader.isFitToWidth()) {
                                keyFrameData.transform.scaleX =
                                    keyFrameData.transform.scaleX / scaleFactor * widthRatio /
                                    item.surfaceScaleFromDecorationBase
                            } else {
                                keyFrameData.transform.scaleX =
                                    keyFrameData.transform.scaleX / scaleFactor * heightRatio /
                                    item.surfaceScaleFromDecorationBase
                            }
                            keyFrameData.transform.scaleY =
                                keyFrameData.transform.scaleY / scaleFactor * heightRatio /
                                item.surfaceScaleFromDecorationBase
                        }
                    }
                    loader.requireAdapter().registerCallback(
                        DecorationLayerParam(
                            displayObject,
                            item,
                            animationModel,
                            chromakeyData,
                            stickerData.stickerModel.keyFrameModel,
                            layerOrder,
                            stickerData.stickerModel.startPresentationTimeUs,
                            stickerData.stickerModel.duration,
                            TrimExpressionType.DRAWER,
                            false,
                            false,
                            false,
                            loader.shouldUseTrackCover(),
                            onPrepared = { loaded -> onLoaded(loaded) },
                        ),
                    )
                } ?: onLoaded(false)
            }
            val decorationAddParam =
                DecorationAddParam(
                    item,
                    false,
                    false,
                    { attachDecoration(loader, item, onContainerCreated, onLoaded) },
                    false,
                    false,
                )
            loader.requireAdapter().addDecoration(decorationAddParam)
            // A BehaviorSubject keeps its last value, so a result reported before firstElement
            // subscribes is still seen; the Boolean is discarded, so false completes the wait too.
            return if (waitForLoad) loadSubject.firstElement().map { loaded -> ignoreResult(loaded) } else Maybe.just(Unit)
        }

        /**
         * For media marked for image segmentation, saved masks are reapplied; media still without
         * a mask, when a mediator exists, are segmented one at a time and the results cached. The
         * original pair is re-emitted.
         */
        private fun segmentImages(
            loader: TemplateLoader,
            pair: Pair<List<MediaPlayInfo>, TemplateMeta>,
        ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
            val (infos, meta) = pair
            return Observable.fromIterable(infos.filter { it.isImageSeg })
                .flatMap { info -> loader.loadImageSegMask(meta, info) }
                .filter { info -> needsSegmentationMask(loader, info) }
                .concatMapMaybe { info -> resolveCutOff(loader, meta, info) }
                .toList()
                .flatMapMaybe { list -> loader.pairSegmentedInfosWithMeta(infos, meta, list) }
        }

        private fun clearCutOffIfFailed(
            info: MediaPlayInfo,
            success: Boolean,
        ) {
            if (!success) {
                info.videoResolution.cutoffFilePath = null
            }
        }

        /**
         * Records a fresh segmentation: the track gets the media's mask path, and the cache entry
         * uses that path or, when the media has none, the result's first mask path, with the
         * file's measured size. A null result or one without masks changes nothing.
         */
        private fun applyMaskPath(
            templateMeta: TemplateMeta,
            mediaPlayInfo: MediaPlayInfo,
            segmentation: SegmentationCache,
            info: SegmentationResultInfo?
        ) {
            info?.let {
                it.infoList?.getOrNull(0)?.let { maskInfo ->
                    templateMeta.allTrackList.firstOrNull { m ->
                        m.mediaHashId == mediaPlayInfo.hash
                    }?.localImageSegFilePath = mediaPlayInfo.videoResolution.imageSegMaskFilePath

                    val segFile = mediaPlayInfo.videoResolution.imageSegMaskFilePath ?: maskInfo.path
                    val size = ImageUtils.getImageSize(FileUri.getOrCreate(segFile).uri)

                    segmentation.put(
                        mediaPlayInfo.videoResolution.srcFilePath,
                        SegmentationCache.MaskEntry(segFile, size.width, size.height, mediaPlayInfo, maskInfo)
                    )
                }
            }
        }

        /**
         * Segments one media for cut-off. The mediator is released on a value, an error or
         * completion without a value, and the result is paired with the media; with no mediator a
         * null result is paired instead.
         */
        private fun cutOffMedia(
            templateLoader: TemplateLoader,
            templateMeta: TemplateMeta,
            mediaPlayInfo: MediaPlayInfo
        ): MaybeSource<Pair<SegmentationResultInfo?, MediaPlayInfo>> {
            return templateLoader.cutOffProvider?.getCutOffMediator()?.let { mediator ->
                mediator.prepareTrim(mediaPlayInfo, templateLoader.requireAdapter().getTemplateSize())
                    .flatMapMaybe { requestCutOff(mediator, templateMeta, it) }
                    .doOnSuccess { releaseMediatorAfterCutOff(mediator, it) }
                    .doOnError { releaseFirstMediatorOnError(mediator, it) }
                    .doOnComplete { releaseFirstMediatorOnComplete(mediator) }
                    .flatMap { pairFirstSegmentation(mediaPlayInfo, it) }
            } ?: Maybe.just(Pair(null, mediaPlayInfo))
        }

        /**
         * Same flow as cutOffMedia for image segmentation, except the mask is applied and cached
         * before the mediator is released.
         */
        private fun resolveCutOff(
            templateLoader: TemplateLoader,
            templateMeta: TemplateMeta,
            mediaPlayInfo: MediaPlayInfo
        ): MaybeSource<Pair<SegmentationResultInfo?, MediaPlayInfo>> {
            return templateLoader.cutOffProvider?.getCutOffMediator()?.let { mediator ->
                mediator.segmentationCache.let { segmentation ->
                    mediator.prepareTrim(mediaPlayInfo, templateLoader.requireAdapter().getTemplateSize())
                        .flatMapMaybe { segmentCutOff(mediator, templateMeta, templateLoader, mediaPlayInfo, segmentation, it) }
                        .doOnSuccess { releaseMediator(mediator, it) }
                        .doOnError { releaseSecondMediatorOnError(mediator, it) }
                        .doOnComplete { releaseSecondMediatorOnComplete(mediator) }
                        .flatMap { pairSecondSegmentation(mediaPlayInfo, it) }
                }
            } ?: Maybe.just(Pair(null, mediaPlayInfo))
        }

        /**
         * True for cut-off media that still lack a cut-off path while a mediator exists.
         */
        private fun needsCutOffRetry(
            templateLoader: TemplateLoader,
            mediaPlayInfo: MediaPlayInfo
        ): Boolean {
            return mediaPlayInfo.isCutoff &&
                    templateLoader.cutOffProvider?.getCutOffMediator() != null &&
                    mediaPlayInfo.videoResolution.cutoffFilePath == null
        }

        /**
         * Failures are keyed by the numeric id hashed from the giphy id, the same id used to load
         * the sticker.
         */
        private fun isNotFailedGiphy(
            downloadErrorIds: List<Long>,
            entry: IndexedValue<GiphyMetaModel>
        ): Boolean {
            return !downloadErrorIds.contains(HashIdGenerator.generate(entry.value.meta.giphyID))
        }

        private fun fetchGiphySticker(
            templateLoader: TemplateLoader,
            entry: IndexedValue<GiphyMetaModel>
        ): MaybeSource<GiphyData> {
            val giphyIndex = entry.index
            val giphyMetaInfo = entry.value
            return templateLoader.requireAdapter().loadSticker(
                StickerPrepareParam(
                    HashIdGenerator.generate(giphyMetaInfo.meta.giphyID),
                    null,
                    false
                )
            ).map { GiphyData(giphyIndex, giphyMetaInfo, it.first, it.second) }
        }

        /**
         * Builds an image decoration for one giphy item, scaled by computeImageScale and placed by
         * its anchor. When the adapter calls back, the view and display object are created and the
         * layer registered with the item's animation, chroma key, keyframes and timing. With
         * syncGiphy the Maybe waits for the layer's result; otherwise it yields Unit at once.
         */
        private fun createGiphyDecoration(
            templateLoader: TemplateLoader,
            syncGiphy: Boolean,
            giphyData: GiphyData
        ): MaybeSource<Unit> {
            val giphySubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
            val afterAddSubscribe: (Boolean) -> Unit = {
                if (syncGiphy) {
                    giphySubject.onNext(it)
                }
            }
            giphyData.sticker.fixStretchTypeOnSequenceSticker(true)

            val rotate = (-1) * Math.toDegrees(giphyData.giphyModel.meta.transform.rotate).toFloat()
            // The uniform transform scale is fitted to the frame, and both axes use the result.
            val scale = templateLoader.computeImageScale(giphyData, giphyData.giphyModel.meta.transform.scale.toFloat())

            // Map the anchor from template space into canvas space when a canvas size is known.
            val pos1 = if (templateLoader.canvasHost?.getSize() != null) {
                val canvasSize = templateLoader.canvasHost!!.getSize()!!
                ((canvasSize.width - templateLoader.requireAdapter().getTemplateSize().width) / 2.0F +
                        giphyData.giphyModel.meta.transform.anchor[0].toFloat() *
                        templateLoader.requireAdapter().getTemplateSize().width) / canvasSize.width
            } else {
                giphyData.giphyModel.meta.transform.anchor[0].toFloat()
            }

            val pos2 = if (templateLoader.canvasHost?.getSize() != null) {
                val canvasSize = templateLoader.canvasHost!!.getSize()!!
                ((canvasSize.height - templateLoader.requireAdapter().getTemplateSize().height) / 2.0F +
                        giphyData.giphyModel.meta.transform.anchor[1].toFloat() *
                        templateLoader.requireAdapter().getTemplateSize().height) / canvasSize.height
            } else {
                giphyData.giphyModel.meta.transform.anchor[1].toFloat()
            }

            val animationModel = giphyData.giphyModel.animationModel
            val chromakeyData = giphyData.giphyModel.chromakeyData
            // A target layer hierarchy overrides the item's order.
            val trackHierarchy = giphyData.giphyModel.targetLayerHierarchy ?: giphyData.giphyModel.meta.order

            val decoration = DecorationImageItem("DecorationImageItem_giphy_" + giphyData.index, -1)
            decoration.setStickerData(giphyData.path, giphyData.sticker, null)
            decoration.updateTemplateInfo(true, pos1, pos2, 1F, templateLoader.shouldUseTrackCover())

            decoration.scaleX = scale
            decoration.scaleY = scale
            decoration.rotation = rotate
            // Builds the display object against the template size and the playback source's size,
            // or the template size when that source reports none.
            val onLoadComplete: (DecorationItemView) -> Unit = { decorationView: DecorationItemView ->
                val baseWidth = templateLoader.requireAdapter().getTemplateSize().width
                val baseHeight = templateLoader.requireAdapter().getTemplateSize().height
                val surfaceWidth = templateLoader.playbackSource?.getSize()?.width ?:
                templateLoader.requireAdapter().getTemplateSize().width
                val surfaceHeight = templateLoader.playbackSource?.getSize()?.height ?:
                templateLoader.requireAdapter().getTemplateSize().height
                val displayObject = DecorationDisplayObjectFactory.fromContainer(
                    decorationView,
                    baseWidth,
                    baseHeight,
                    surfaceWidth,
                    surfaceHeight
                )
                displayObject?.apply {
                    // Undo the surface scale already carried by the decoration item.
                    scaleX = scaleX / decoration.surfaceScaleFromDecorationBase
                    scaleY = scaleY / decoration.surfaceScaleFromDecorationBase

                    val keyFrameModel = giphyData.giphyModel.keyFrameModel
                    if (keyFrameModel?.hasKeyFrame() == true) {
                        // Keyframe scales are multiplied by the fit for scale 1 over the surface
                        // scale: a fit of 2.25 and surface scale 1.5 multiply each keyframe scale
                        // by 1.5.
                        val giphyKeyScale = templateLoader.computeImageScale(giphyData, 1.0F)
                        val adjustedScale = giphyKeyScale / decoration.surfaceScaleFromDecorationBase
                        giphyData.giphyModel.keyFrameModel?.keyFrameList?.forEach { keyFrame ->
                            keyFrame.transform.scaleX = keyFrame.transform.scaleX * adjustedScale
                            keyFrame.transform.scaleY = keyFrame.transform.scaleY * adjustedScale
                        }
                    }

                    templateLoader.requireAdapter().registerCallback(
                        DecorationLoadParams(
                            displayObject,
                            decoration,
                            animationModel,
                            chromakeyData,
                            giphyData.giphyModel.keyFrameModel,
                            trackHierarchy,
                            giphyData.giphyModel.startPresentationTimeUs,
                            giphyData.giphyModel.duration,
                            TrimExpressionType.DRAWER,
                            false,
                            false,
                            false,
                            templateLoader.isSuspended(),
                            trimCompletionCallback = { afterAddSubscribe(it) }
                        )
                    )
                } ?: afterAddSubscribe(false)
            }
            val decorationAddRequest = DecorationAddRequest(
                decoration,
                false,
                false,
                { requestDecorationView(templateLoader, decoration, onLoadComplete, afterAddSubscribe) },
                false,
                false
            )

            templateLoader.requireAdapter().addDecoration(decorationAddRequest)

            // With syncGiphy the BehaviorSubject keeps a result reported before subscription, and
            // false completes the wait just as true does.
            return if (syncGiphy) giphySubject.firstElement().map { ignoreResult(it) } else Maybe.just(Unit)
        }

        /**
         * Creates the view through the listener, or reports false when there is no listener or no
         * view.
         */
        private fun requestDecorationView(
            templateLoader: TemplateLoader,
            decoration: DecorationImageItem,
            onViewCreated: (DecorationItemView) -> Unit,
            emitAdd: (Boolean) -> Unit
        ) {
            templateLoader.decorationListener?.createDecorationView(decoration)?.let {
                onViewCreated(it)
            } ?: run { emitAdd(false) }
        }

        /**
         * Keeps texts without a style sticker and those whose sticker id did not fail.
         */
        private fun hasValidSticker(
            downloadErrorIds: List<Long>,
            entry: IndexedValue<TextMetaModel>
        ): Boolean {
            val textMetaInfo = entry.value
            return (textMetaInfo.meta.styleData.stickerId != null &&
                    textMetaInfo.meta.styleData.stickerId!! !in downloadErrorIds) ||
                    textMetaInfo.meta.styleData.stickerId == null
        }

        // 执行边缘轮廓分割分割
        private fun segmentCutOff(
            mediator: TemplateCutOffMediator,
            templateMeta: TemplateMeta,
            templateLoader: TemplateLoader,
            mediaPlayInfo: MediaPlayInfo,
            segmentation: SegmentationCache,
            videoSize: SizeCompat?
        ): MaybeSource<SegmentationResultInfo?> {
            // Segmentation is requested under the template id, -1 when absent; the first mask is
            // applied before the result is cached.
            return mediator.requestSegmentation(false, true, "${templateMeta.templateId ?: -1L}")
                .flatMap { applySegmentation(templateLoader, mediaPlayInfo, it) }
                .doOnSuccess { applyMaskPath(templateMeta, mediaPlayInfo, segmentation, it) }
        }

        private fun requestCutOff(
            mediator: TemplateCutOffMediator,
            templateMeta: TemplateMeta,
            videoSize: SizeCompat?
        ): MaybeSource<SegmentationResultInfo?> {
            return mediator.requestSegmentation(false, true, "${templateMeta.templateId ?: -1L}")
        }

        /**
         * Applies a result's first mask as a cut-off mask and re-emits the result. A result
         * without masks, or no mediator, passes the result through unchanged.
         */
        private fun applySegmentation(
            templateLoader: TemplateLoader,
            mediaPlayInfo: MediaPlayInfo,
            info: SegmentationResultInfo?
        ): MaybeSource<SegmentationResultInfo?> {
            return info?.infoList?.getOrNull(0)?.let { maskInfo ->
                templateLoader.cutOffProvider?.getCutOffMediator()
                    ?.applyCutOffMask(maskInfo.path, mediaPlayInfo, false)
                    ?.map { info }
            } ?: Maybe.just(info)
        }

        private fun releaseMediator(
            mediator: TemplateCutOffMediator,
            info: SegmentationResultInfo?
        ) {
            mediator.release()
        }

        private fun releaseMediatorAfterCutOff(
            mediator: TemplateCutOffMediator,
            info: SegmentationResultInfo?
        ) {
            mediator.release()
        }

        /**
         * A failed apply clears the cut-off path and becomes false, so the load continues.
         */
        private fun clearCutoffOnError(
            mediaPlayInfo: MediaPlayInfo,
            throwable: Throwable
        ): MaybeSource<Boolean> {
            mediaPlayInfo.videoResolution.cutoffFilePath = null
            return Maybe.just(false)
        }

        private fun ignoreResult(result: Boolean): Unit {}

        private fun ignoreResultList(results: List<*>): Unit {}

        /**
         * Creates the view through the listener and hands it on; with no listener or no view,
         * onFailed(false) releases any waiting caller.
         */
        private fun attachDecoration(
            loader: TemplateLoader,
            item: DecorationImageItem,
            onSuccess: (decorationView: DecorationItemView) -> Unit,
            onFailed: (result: Boolean) -> Unit
        ) {
            loader.decorationListener?.also { listener ->
                val view = listener.createDecorationView(item)
                if (view != null) {
                    onSuccess(view)
                    return
                }
            }
            onFailed.invoke(false)
        }

        private fun releaseFirstMediatorOnError(mediator: TemplateCutOffMediator, throwable: Throwable) {
            mediator.release()
        }

        private fun releaseSecondMediatorOnError(mediator: TemplateCutOffMediator, throwable: Throwable) {
            mediator.release()
        }

        private fun ignoreDecorationResult(result: Boolean) = Unit

        private fun releaseFirstMediatorOnComplete(mediator: TemplateCutOffMediator) {
            mediator.release()
        }

        private fun releaseSecondMediatorOnComplete(mediator: TemplateCutOffMediator) {
            mediator.release()
        }

        // Emits the segmentation result together with the media it was computed for
        private fun pairFirstSegmentation(
            info: MediaPlayInfo,
            segmentation: SegmentationResultInfo?
        ): MaybeSource<Pair<SegmentationResultInfo?, MediaPlayInfo>> {
            return Maybe.just(segmentation to info)
        }

        private fun pairSecondSegmentation(
            info: MediaPlayInfo,
            segmentation: SegmentationResultInfo?
        ): MaybeSource<Pair<SegmentationResultInfo?, MediaPlayInfo>> {
            return Maybe.just(segmentation to info)
        }

        /**
         * Builds one text decoration from a TextData and its replacement text. With a sticker, the
         * style comes from the first item holding a text, caption or collage sticker; without one,
         * a plain custom style is built from the style data, unless its font file is not ready,
         * which skips the text. Scale, anchor, view ratio and extra scale are then chosen by style
         * kind and the item is added through the adapter. With asObservable the Maybe emits only
         * after onResult runs.
         */
        private fun TemplateLoader.applyTextItemTemplate(
            logicLevelList: DoubleArray?,
            templateDesignPixel: Double,
            asObservable: Boolean,
            pair: Pair<TextData, String?>,
        ): MaybeSource<*> {
            val textModel = pair.first
            val text = pair.second

            // A BehaviorSubject keeps the first reported result for the later firstElement
            // subscription.
            val subject: BehaviorSubject<Boolean> = BehaviorSubject.create()

            fun onResult(result: Boolean) {
                if (asObservable) {
                    subject.onNext(result)
                }
            }

            // A sticker with no text, caption or collage item gives a null style, which reports
            // false further down.
            val textStyle: DecorationTextStyle? = if (textModel.sticker != null && textModel.path != null) {
                textModel.sticker.items.firstNotNullOfOrNull { item ->
                    item.textSticker?.let { textSticker ->
                        SnowTextStyle(
                            id = textModel.sticker.stickerId,
                            textSticker = textSticker,
                            stickerItems = textModel.sticker.items,
                            contentPath = textModel.path,
                        ).apply {
                            font = textSticker.fontName
                            stickerItems = textModel.sticker.items
                            contentPath = textModel.path
                            // An explicit style font size wins, converted by dpToPx; otherwise the
                            // sticker's own size is used and then adjusted for the text by
                            // resizePixelFontSize.
                            textModel.textModel.meta.styleData.fontSize?.let {
                                pixelFontSize = DensityUtils.dpToPx(it)
                            } ?: run {
                                pixelFontSize = DensityUtils.dpToPx(textSticker.fontSize)
                                resizePixelFontSize(textModel.textModel.meta.styleData.text)
                            }
                        }
                    } ?: item.captionSticker?.run {
                        CaptionTextStyle(
                            id = textModel.sticker.stickerId,
                            textType = TextType.SUBTITLE,
                            colorChangeableType = ColorChangeableType.ALL,
                            captionSticker = this,
                        ).apply {
                            this.update(this@run)
                            updateTemplateInfo(
                                textModel.textModel.meta.styleData.color?.androidColor,
                                textModel.textModel.meta.styleData.alignGravity,
                            )
                        }
                    } ?: item.collageTextSticker?.run {
                        CollageTextStyle(
                            id = textModel.sticker.stickerId,
                            collageTextSticker = this,
                        )
                    }
                }
            } else {
                val styleData = textModel.textModel.meta.styleData
                val font = styleData.font
                // A font whose file is not ready ends this text early: reporting false satisfies
                // the wait, and the TextData is still emitted, so prepareTexts counts it.
                if (font != null && !B612FontManager.isFontFileReady(font)) {
                    return if (asObservable) {
                        onResult(false)
                        subject.firstElement().map { textModel }
                    } else {
                        Maybe.just(textModel)
                    }
                }

                // Each style block is applied only when present, in this order, so later blocks
                // can overwrite earlier ones, as the two shadow blocks do.
                CustomTextStyle.createPlainStyle().apply {
                    isVerticalWriting = styleData.isVerticalWriting

                    styleData.box?.let {
                        changeLabel(
                            it.padding,
                            it.radius,
                            it.color.androidColor,
                            it.color.androidAlpha,
                            it.outline,
                            it.androidSpace
                        )
                    }

                    styleData.border?.let {
                        changeBorderColor(it.color.androidColor)
                        changeOutlineSizeByProgress(it.androidThickness)
                    }

                    styleData.font?.let {
                        changeFont(it, 0L)
                    }

                    styleData.textColor?.let {
                        changeTextColor(it.androidColor)
                        changeTextAlpha(it.androidAlpha)
                        backgroundId = it.backgroundId
                    }

                    styleData.space?.let {
                        changeLetterSpacing(it.androidLetter)
                        changeLineSpacing(it.androidLine)
                    }

                    changeAlign(styleData.alignGravity)

                    // A bare shadow color uses fixed offsets from DecorationConstants; a full
                    // shadow block, applied after it, overrides its color and alpha.
                    styleData.shadowColor?.let { it2 ->
                        mShadowDx = DecorationConstants.ROTATION_STEP
                        mShadowDy = DecorationConstants.STROKE_WIDTH_UNIT
                        changeShadowColor(it2.androidColor)
                        changeShadowAlpha(it2.androidAlpha)
                    }

                    styleData.shadow?.let {
                        changeShadowAlpha(it.color.androidAlpha)
                        changeShadowColor(it.color.androidColor)
                        changeShadowRadiusByProgress(it.blur)
                        changeShadowDistanceByProgress(it.distance)
                        mShadowRotation = it.angle
                    }

                    styleData.boldItalic?.let {
                        useUnderline = it.hasUnderline
                        useStrikeThrough = it.hasStrikethrough
                        useBold = it.isBold
                        useItalic = it.isItalic
                    }

                    // The style font size goes through dipToPx and becomes both the current and
                    // the default pixel size.
                    styleData.fontSize?.let {
                        pixelFontSize = DisplayUtil.dipToPx(it)
                        defaultFontSize = pixelFontSize
                    }
                }
            }

            val item = Ref.ObjectRef<DecorationTextItem>()
            if (textStyle != null) {
                val captionTextStyle =
                    if (textStyle is CaptionTextStyle) (textStyle as CaptionTextStyle) else null
                val captionSticker = captionTextStyle?.captionSticker
                // A caption sticker with a fill box keeps scale 1 and is passed as the touch flag
                // when its view is created.
                val hasFillBox = captionSticker?.hasFillBox ?: false

                val rotate = -1f * Math.toDegrees(textModel.textModel.meta.transform.rotate)
                    .toFloat()
                textStyle.baseTextSticker.fontSize

                val scaleX: Float
                val scaleY: Float
                if (hasFillBox) {
                    scaleX = 1f
                    scaleY = 1f
                } else {
                    scaleX = textModel.textModel.meta.transform.scale.toFloat()
                    scaleY = textModel.textModel.meta.transform.scale.toFloat()
                }

                // Uses the preview size: host width 1200, preview width 1080 and anchor 0.25 give
                // (270 + 60) / 1200 = 0.275.
                val normalizedX: Float = if (canvasHost?.getSize() != null) {
                    (textModel.textModel.meta.transform.anchor[0].toFloat() * requireAdapter().getPreviewSize().width + (canvasHost!!.getSize()!!.width - requireAdapter().getPreviewSize().width) / 2f) / canvasHost!!.getSize()!!.width
                } else {
                    textModel.textModel.meta.transform.anchor[0].toFloat()
                }

                val normalizedY: Float = if (canvasHost?.getSize() != null) {
                    (textModel.textModel.meta.transform.anchor[1].toFloat() * requireAdapter().getPreviewSize().height + (canvasHost!!.getSize()!!.height - requireAdapter().getPreviewSize().height) / 2f) / canvasHost!!.getSize()!!.height
                } else {
                    textModel.textModel.meta.transform.anchor[1].toFloat()
                }

                val rotate2 = rotate
                val animationModel = textModel.textModel.animationModel
                val loadLevel =
                    textModel.textModel.targetLayerHierarchy ?: textModel.textModel.meta.order
                val newScaleX: Float
                val newScaleY: Float
                val textViewRatio: PointF?
                val scaleFactor: Float

                // A first keyframe's canvas scale replaces the transform scale, except for
                // fill-box captions.
                val firstKeyFrame = textModel.textModel.firstKeyframeData
                if (firstKeyFrame != null) {
                    if (!hasFillBox) {
                        newScaleX = firstKeyFrame.canvasTransform.scale.toFloat()
                        newScaleY = firstKeyFrame.canvasTransform.scale.toFloat()
                    } else {
                        newScaleX = scaleX
                        newScaleY = scaleY
                    }
                } else {
                    newScaleX = scaleX
                    newScaleY = scaleY
                }

                // For custom text, the ratio comes from the keyframe or meta view size against the
                // base size when that size is valid; an extra scale is computed only when there is
                // no ratio and no preview host.
                if (textStyle is CustomTextStyle) {
                    textViewRatio =
                        if (TemplateMetaHelper.isValidTextViewSize(
                                logicLevelList,
                                textModel.textModel.firstKeyframeData?.viewSize ?: textModel.textModel.meta.textViewSize
                            )
                        ) {
                            TemplateMetaHelper.textContentsViewRatio(
                                logicLevelList,
                                textModel.textModel.firstKeyframeData?.viewSize
                                    ?: textModel.textModel.meta.textViewSize
                            )
                        } else {
                            null
                        }

                    scaleFactor = if (textViewRatio == null && !hasPreviewHost()) {
                        TemplateMetaHelper.customTextContentsExtraScale(
                            logicLevelList, (textStyle as CustomTextStyle).font, requireAdapter().getPreviewSize().toSize()
                        )
                    } else {
                        1f
                    }
                } else if (textStyle is CaptionTextStyle) {
                    // Captions follow the same rule, but vertical transform mode disables the
                    // ratio, and the extra scale is computed without a font.
                    textViewRatio =
                        if (TemplateMetaHelper.isValidTextViewSize(
                                logicLevelList,
                                textModel.textModel.firstKeyframeData?.viewSize ?: textModel.textModel.meta.textViewSize
                            ) && !textStyle.verticalTransformMode()
                        ) {
                            TemplateMetaHelper.textContentsViewRatio(
                                logicLevelList,
                                textModel.textModel.firstKeyframeData?.viewSize
                                    ?: textModel.textModel.meta.textViewSize
                            )
                        } else {
                            null
                        }

                    scaleFactor = if (textViewRatio == null && !hasPreviewHost()) {
                        TemplateMetaHelper.customTextContentsExtraScale(
                            logicLevelList, "", requireAdapter().getPreviewSize().toSize()
                        )
                    } else {
                        1f
                    }
                } else if (textStyle is SnowTextStyle) {
                    // Example: preview 1080x1920 and templateDesignPixel 0.5625 give 0.5625 /
                    // 0.5625 = 1, then multiplied by the snow extra scale.
                    val aspectRatio =
                        (requireAdapter().getPreviewSize().width.toFloat() / requireAdapter().getPreviewSize().height / templateDesignPixel).toFloat()

                    // Snow text gets a view ratio only when there is neither a prepare listener
                    // nor a preview host.
                    textViewRatio = if (hasPrepareListener() || hasPreviewHost()) {
                        null
                    } else {
                        TemplateMetaHelper.textContentsViewRatio(
                            logicLevelList,
                            textModel.textModel.firstKeyframeData?.viewSize
                                ?: textModel.textModel.meta.textViewSize
                        )
                    }

                    scaleFactor = aspectRatio * TemplateMetaHelper.snowTextContentsExtraScale(
                        logicLevelList, requireAdapter().getPreviewSize().toSize()
                    )
                } else if (textStyle is CollageTextStyle) {
                    // Collage text always takes the view ratio and no extra scale.
                    textViewRatio = TemplateMetaHelper.textContentsViewRatio(
                        logicLevelList,
                        textModel.textModel.firstKeyframeData?.viewSize
                            ?: textModel.textModel.meta.textViewSize
                    )
                    scaleFactor = 1f
                } else {
                    // Any other style gets no ratio and only the snow extra scale.
                    textViewRatio = null
                    scaleFactor = TemplateMetaHelper.snowTextContentsExtraScale(
                        logicLevelList, requireAdapter().getPreviewSize().toSize()
                    )
                }

                // The replacement text wins over the template text, which is still passed as the
                // item's two original-text arguments.
                val textContent = text ?: textModel.textModel.meta.styleData.text
                val tag = textModel.textModel.tag

                item.element = DecorationTextItem(
                    textStyle,
                    textContent,
                    tag,
                    PointF(),
                    rotate2,
                    newScaleX,
                    newScaleY,
                    !hasFillBox,
                    -1L,
                    null,
                    null,
                    textModel.textModel.meta.styleData.text,
                    textModel.textModel.meta.styleData.text
                )
                // The normalized anchor, extra scale and view ratio are set after construction,
                // and spans are rebuilt right after.
                item.element.updateTemplateInfo(
                    true, normalizedX, normalizedY,
                    scaleFactor, textViewRatio, shouldUseTrackCover()
                )
                item.element.textStyle.recreateSpan()

                // Runs once the view exists: builds the display object against the preview size
                // and the playback source's size, or the preview size when it has none.
                val onCreated: (DecorationItemView) -> Unit = { view ->
                    val glObject = DecorationDisplayObjectFactory.createDisplayObject(
                        decorationItemView = view,
                        previewViewWidth = requireAdapter().getPreviewSize().width,
                        previewViewHeight = requireAdapter().getPreviewSize().height,
                        exportWidth = playbackSource?.getSize()?.width
                            ?: requireAdapter().getPreviewSize().width,
                        exportHeight = playbackSource?.getSize()?.height
                            ?: requireAdapter().getPreviewSize().height,
                    )

                    if (glObject != null) {
                        // Divides out the surface scale the item already carries.
                        glObject.scaleX /= item.element.surfaceScaleFromDecorationBase
                        glObject.scaleY /= item.element.surfaceScaleFromDecorationBase
                        // Keyframe scales are multiplied by the template extra scale, 1 when
                        // unset, and divided by the surface scale, in place on the model.
                        textModel.textModel.keyFrameModel?.keyFrameList?.forEach {
                            it.transform.scaleX =
                                it.transform.scaleX * (item.element.templateExtraScale ?: 1f) / item.element.surfaceScaleFromDecorationBase
                            it.transform.scaleY =
                                it.transform.scaleY * (item.element.templateExtraScale
                                    ?: 1f) / item.element.surfaceScaleFromDecorationBase
                        }

                        // The trim callback applies the text style, forwards non-fixed trims and
                        // reports true through onResult.
                        requireAdapter().registerCallback(
                            DecorationLoadParams(
                                decorationObject = glObject,
                                decorationItem = item.element,
                                animationModel = animationModel,
                                keyFrameModel = textModel.textModel.keyFrameModel,
                                layerIndex = loadLevel,
                                presentationTimeUs = textModel.textModel.startPresentationTimeUs,
                                targetDuration = textModel.textModel.duration,
                                trimType = TrimExpressionType.DRAWER,
                                mediaArrangeAnimation = false,
                                mediaFadeAnimation = false,
                                pipMode = isSuspended(),
                                backgroundLinked = false,
                                trimCallback = TrimApplyCallback(
                                    this@applyTextItemTemplate,
                                    item,
                                    glObject,
                                    textModel,
                                    ::onResult
                                )
                            )
                        )
                    } else {
                        onResult(false)
                    }
                }

                // The adapter invokes prepareCallback to create the view; needPrepare and
                // callbackAfterPrepare are both false.
                val response = DecorationAddRequest(
                    decorationItem = item.element,
                    isTextMode = false,
                    isThumbnailMode = false,
                    prepareCallback = {
                        notifyDecorationReady(
                            item.element,
                            textModel,
                            hasFillBox,
                            onCreated,
                            ::onResult
                        )
                    },
                    needPrepare = false,
                    callbackAfterPrepare = false,
                )

                requireAdapter().addDecoration(response)
            } else {
                // No style could be built, so the text reports false at once and the load goes on.
                onResult(false)
            }

            // The Boolean is discarded, so a failed text completes the wait like a loaded one.
            return if (asObservable) {
                subject.firstElement().map { textModel }
            } else {
                Maybe.just(textModel)
            }
        }

        /**
         * Creates one pip trim from its model and then adds its cut-off, filter and motions. The
         * adapter runs setUpInfo on the media it creates, copying hash, trim range, transform,
         * volume, speed, chroma key, custom filter and target type and switching reversed video to
         * a reversed copy. Trim example: start offset 1,000,000 and duration 2,000,000 end the
         * trim at 3,000,000.
         */
        private fun loadPipTrack(
            loader: TemplateLoader,
            range: Range<Float>?,
            templateMeta: TemplateMeta,
            styleTempMediaHashSet: MutableSet<Int>,
            progressFactory: ((Range<Float>) -> Any?)?,
            downloadErrorIds: List<Long>,
            value: IndexedValue<PipMetaModel>
        ): MaybeSource<PipTrim> {
            val (index, pipModel) = value
            val adapter = loader.requireAdapter()
            val setUpInfo: (MediaPlayInfo) -> Unit = { info ->
                val trackModel = templateMeta.getTrackModel(pipModel.iosMetaIndex, TrackPosition.PIP)
                var mediaHashId: Int
                if (loader.isStyleTemplate()) {
                    // Keep media hashes unique across the tracks of a style template
                    mediaHashId = trackModel.mediaHashId
                    // Example: two tracks both hashed 7 become 7 and 8; a third becomes 9.
                    while (styleTempMediaHashSet.contains(mediaHashId)) {
                        mediaHashId++
                    }
                    styleTempMediaHashSet.add(mediaHashId)
                } else {
                    mediaHashId = trackModel.mediaHashId
                }
                info.videoResolution.hash = mediaHashId
                info.trimInfo.trimStartTimeUs = pipModel.trackContents.trim.startOffset.timeUs
                info.trimInfo.trimEndTimeUs = info.trimInfo.trimStartTimeUs + pipModel.duration
                if (pipModel.fillMode == null) {
                    // Without a fill mode the track's own scale and translation are copied; with
                    // one the transform is left as created.
                    info.transform.scale = pipModel.trackContents.scale
                    info.transform.translateX = pipModel.trackContents.translation[0].toFloat()
                    info.transform.translateY = pipModel.trackContents.translation[1].toFloat()
                }
                val volume = pipModel.trackContents.volume
                if (volume != null) {
                    info.audioAmpRate = volume.toDouble()
                }
                val speed = pipModel.trackContents.speed
                if (speed != null) {
                    info.speed = speed.toDouble()
                }
                info.chromakeyData = pipModel.chromakeyData
                info.imageDetailParam = pipModel.customFilter
                info.contentTargetType = pipModel.validContentTargetType
                if (info.videoResolution.isVideo && pipModel.trackContents.reverse) {
                    // Re-encodes the reversed copy while the media is being set up, blocking that
                    // thread.
                    val reversePath = loader.getReversePlayPath(info)
                    if (reversePath != null) {
                        try {
                            info.templateReversePlay(reversePath)
                        } catch (e: RuntimeException) {
                            val file = File(reversePath)
                            if (file.exists()) {
                                file.delete()
                            }
                            e.printStackTrace()
                        }
                    }
                }
            }
            var progressCallback: ((Float) -> Float)? = null
            // Progress is split only with a range and at least one pip track, which also keeps the
            // division below from dividing by zero.
            if (range != null && templateMeta.pipTrackSize() > 0) {
                // Split the progress range evenly between the pip tracks
                val step = (range.upper - range.lower) / templateMeta.pipTrackSize()
                // Example: range 0.85-1 and 3 pip tracks give step 0.05, so pip 1 reports over
                // 0.9-0.95.
                val pipRange = Range(range.lower + index * step, range.lower + step * (index + 1))
                if (progressFactory != null) {
                    // The factory's result is cast unchecked to the progress function the adapter
                    // receives.
                    progressCallback = progressFactory.invoke(pipRange) as ((Float) -> Float)?
                }
            }
            // Each following step emits the same trim, so the pip continues even when its extras
            // are skipped.
            return adapter.createPipTrim(PipTrimCreateParam(pipModel, true, setUpInfo, progressCallback))
                .flatMap { trim -> loadPipCutOff(loader, templateMeta, trim) }
                .flatMap { trim -> loader.applyPipFilter(pipModel, downloadErrorIds, trim) }
                .flatMap { trim -> buildPipMotionChain(pipModel, downloadErrorIds, loader, trim) }
        }

        /**
         * Selects image-segmentation media that still have no mask while a mediator exists.
         */
        private fun needsSegmentationMask(loader: TemplateLoader, info: MediaPlayInfo): Boolean =
            loader.cutOffProvider?.getCutOffMediator() != null && info.videoResolution.imageSegMaskFilePath == null

        /**
         * Cover stickers are added waiting for each layer, since true goes in as
         * showIntrinsicSize.
         */
        private fun prepareStickerSource(
            loader: TemplateLoader,
            downloadErrorModels: List<DownloadModel>,
            meta: CoverMeta
        ): MaybeSource<CoverMeta> {
            val stickers = meta.stickers()
            val baseSize = meta.coverMetaIOS?.renderBaseSize
            val downloadErrorIds = downloadErrorModels
                .filterIsInstance<DownloadModel.Sticker>()
                .map { it.id }

            return loader.buildStickerSequence(stickers, baseSize, downloadErrorIds, true)
                .map { meta }
        }

        /**
         * Only image pips marked cut-off, while a mediator exists, get a cut-off: a saved file is
         * reapplied, otherwise a new segmentation is run and applied, with the mediator released
         * on every outcome. Other pips pass through.
         */
        private fun loadPipCutOff(loader: TemplateLoader, templateMeta: TemplateMeta, trim: PipTrim): MaybeSource<PipTrim> {
            val mediaPlayInfo = trim.source.mediaPlayInfo
            if (mediaPlayInfo.videoResolution.isImage && mediaPlayInfo.isCutoff &&
                loader.cutOffProvider?.getCutOffMediator() != null
            ) {
                val model = templateMeta.allTrackList.firstOrNull {
                    it.mediaHashId == mediaPlayInfo.hash && mediaPlayInfo.isCutoff
                }
                if (model != null && model.localCutOffFilePath != null) {
                    mediaPlayInfo.videoResolution.cutoffFilePath = model.localCutOffFilePath
                }
                // Reuse an existing cut-off image when its file is still there
                if (mediaPlayInfo.videoResolution.cutoffFilePath != null &&
                    File(mediaPlayInfo.videoResolution.cutoffFilePath!!).exists()
                ) {
                    return loader.cutOffProvider?.getCutOffMediator()
                        ?.applyCutOff(mediaPlayInfo.videoResolution.cutoffFilePath!!, mediaPlayInfo)
                        ?.doOnSuccess { applied -> clearCutOffOnFailure(mediaPlayInfo, applied) }
                        ?.onErrorResumeNext { error: Throwable -> clearCutOffOnError(mediaPlayInfo, error) }
                        ?.map { trim }
                        ?: Maybe.just(trim)
                }
                // No usable saved file, so the path is cleared and a fresh segmentation follows.
                mediaPlayInfo.videoResolution.cutoffFilePath = null
                val mediator = loader.cutOffProvider?.getCutOffMediator()
                if (mediator != null) {
                    // The mediator prepares the media at the template size, then segmentation runs
                    // under the template id and its mask or the original file is applied.
                    return mediator.prepareTrim(mediaPlayInfo, loader.requireAdapter().getTemplateSize())
                        .flatMapMaybe { compat -> segmentForTemplate(mediator, templateMeta, compat) }
                        .flatMap { result -> applySegmentationResult(mediaPlayInfo, loader, result) }
                        .map { applied -> loader.onCutOffDone(mediator, applied) }
                        .doOnError { error -> loader.onCutOffError(mediator, error) }
                        .doOnComplete { loader.onCutOffComplete(mediator) }
                        .map { trim }
                }
                return Maybe.just(trim)
            }
            return Maybe.just(trim)
        }

        private fun pairTextStyle(
            style: DecorationTextStyle,
            item: DecorationTextItem
        ): Pair<DecorationTextStyle, DecorationTextItem> = style to item

        /**
         * Clears decoration and mosaic trims on the adapter after all stages, then re-emits the
         * pair.
         */
        private fun clearDecorationTrims(
            loader: TemplateLoader,
            pair: Pair<List<MediaPlayInfo>, TemplateMeta>
        ): Pair<List<MediaPlayInfo>, TemplateMeta> {
            val (list, meta) = pair
            loader.requireAdapter().clearTrims(TrimType.Decoration)
            loader.requireAdapter().clearTrims(TrimType.Mosaic)
            return list to meta
        }

        private fun clearCutOffOnFailure(info: MediaPlayInfo, applied: Boolean) {
            if (!applied) {
                info.videoResolution.cutoffFilePath = null
            }
        }

        /**
         * The pair comes from pairTextStyle; the casts fail for any other pair.
         */
        private fun registerTextStyle(engine: KuruEngineWrapper, trim: Trim<*>, pair: Pair<*, *>) {
            val style = pair.first as SnowTextStyle
            val item = pair.second as DecorationTextItem
            engine.textResourceProvider.update(trim.id, style, item)
        }

        private fun toLoadResult(pair: Pair<List<MediaPlayInfo>, TemplateMeta>): LoadResult {
            val (list, meta) = pair
            return LoadResult(list, meta)
        }

        /**
         * Reports the third range once cover stickers are added.
         */
        private fun notifyCoverProgress(
            progressFactory: ((Range<Float>) -> Any?)?,
            progressRangeList: List<Range<Float>>,
            meta: CoverMeta
        ) {
            progressFactory?.invoke(progressRangeList[2])
        }

        private fun clearCutOffOnError(info: MediaPlayInfo, error: Throwable): MaybeSource<Boolean> {
            info.videoResolution.cutoffFilePath = null
            return Maybe.just(false)
        }

        /**
         * Prints the error and sets the mediator's processing flag back to false; the error still
         * reaches the subscriber.
         */
        private fun onTemplateLoadError(loader: TemplateLoader, error: Throwable) {
            error.printStackTrace()
            loader.cutOffProvider?.getCutOffMediator()?.processing?.set(false)
        }

        /**
         * Runs before the cover stages, synchronously, and returns the meta unchanged.
         */
        private fun clearCoverDecorationTrims(loader: TemplateLoader, meta: CoverMeta): CoverMeta {
            loader.requireAdapter().clearTrims(TrimType.Decoration)
            loader.requireAdapter().clearTrims(TrimType.Mosaic)
            return meta
        }

        /**
         * Registers the id that the display object's loadTextureId returns with the adapter.
         */
        private fun registerLoadedTexture(adapter: CutOffMediatorProvider, displayObject: GLDisplayObject) {
            adapter.registerTextureIds(listOf(displayObject.loadTextureId()))
        }

        private fun invokeCompletion(loader: TemplateLoader, meta: TemplateMeta) {
            loader.completionCallback?.invoke()
        }

        private fun toCoverResult(meta: CoverMeta): CoverResult = CoverResult(meta)

        private fun segmentForTemplate(
            mediator: TemplateCutOffMediator,
            templateMeta: TemplateMeta,
            compat: SizeCompat
        ): MaybeSource<SegmentationResultInfo?> {
            val templateId = templateMeta.templateId
            return mediator.requestSegmentation(false, true, (templateId ?: -1L).toString())
        }

        private fun loadTemplateTracks(loader: TemplateLoader, meta: TemplateMeta): MaybeSource<TemplateMeta> =
            loader.requireAdapter().prepareTemplate(meta)

        private fun logError(error: Throwable) {
            error.printStackTrace()
        }

        /**
         * With no mediator the result is false without applying anything.
         */
        private fun applySegmentationResult(
            info: MediaPlayInfo,
            loader: TemplateLoader,
            result: SegmentationResultInfo?
        ): MaybeSource<Boolean> {
            // Fall back to the original file when segmentation gave no path
            val path = if (result != null && result.infoList.isNotEmpty() && result.infoList[0].path.isNotEmpty()) {
                result.infoList[0].path
            } else {
                info.originalfilepath
            }
            return loader.cutOffProvider?.getCutOffMediator()?.applyCutOff(path, info) ?: Maybe.just(false)
        }

        /**
         * Loads the animation's sticker and builds its group trim on the matching media; re-emits
         * the animation data.
         */
        private fun buildAnimationTrim(
            loader: TemplateLoader,
            pair: Pair<MediaPlayInfo, AnimationData>
        ): MaybeSource<AnimationData> {
            val (info, data) = pair
            return loader.requireAdapter().loadSticker(StickerPrepareParam(data.id, null, true))
                .map { result -> loader.applyAnimationTrim(data, info, result) }
                .map { data }
        }

        /**
         * Resolves the stock ids of tracks listed by getIncludedStockIdTrackList through the
         * bridge repository, blocking for each; an error becomes an empty BridgeView.
         */
        private fun resolveStockTracks(loader: TemplateLoader, meta: TemplateMeta): TemplateMeta {
            for (model in meta.getIncludedStockIdTrackList()) {
                if (model.stockID == null) {
                    continue
                }
                val repository = loader.bridgeRepository
                val view = repository.getBridgeView(model.stockID!!).onErrorResumeNext { error: Throwable -> loader.fallbackBridgeOnError(error) }.blockingGet() as BridgeView
                model.update(view.getVideoPath(), view.getMimeType())
            }
            return meta
        }


        private fun pairWithTracks(
            meta: TemplateMeta,
            tracks: List<MediaPlayInfo>
        ) = tracks to meta

        private fun isNotDownloadFailed(
            downloadErrorIds: List<Long>,
            effectModel: EffectMetaModel
        ) = !downloadErrorIds.contains(effectModel.id)

        /**
         * Builds motion group trims for a pip. Failed animation ids are removed from the model,
         * full-time animations take the pip's anchor duration, each animation's sticker is loaded,
         * the motion model is stored on the trim and child scenes are prepared. A load error keeps
         * the animation without a trim, and any other error still emits the pip trim.
         */
        private fun buildPipMotionChain(
            pipModel: PipMetaModel,
            downloadErrorIds: List<Long>,
            loader: TemplateLoader,
            trim: PipTrim
        ): MaybeSource<PipTrim> = pipModel.motionMetaModel?.takeIf { motionMetaModel ->
            motionMetaModel.animationModel.animationList.isNotEmpty()
        }.let { motionMetaModel ->
            if (motionMetaModel != null) {
                // Removal goes through the iterator so the model's list can shrink while it is
                // walked.
                val iterator = motionMetaModel.animationModel.animationList.iterator()
                while (iterator.hasNext()) {
                    val animation = iterator.next()
                    if (downloadErrorIds.contains(animation.id)) {
                        iterator.remove()
                    }

                    if (
                        motionMetaModel.animationModelIOS.animations.find { animationIOS ->
                            animationIOS.animationActionType == animation.actionType
                        }?.isFullTime == true
                    ) {
                        // Full-time animations take the pip's anchor duration.
                        animation.duration = trim.anchor.duration
                    }
                }

                // Stickers load in parallel; the result moves to the io scheduler before the trim
                // is emitted.
                Flowable.fromIterable<AnimationData>(motionMetaModel.animationModel.animationList).flatMapMaybe { animation ->
                    loadAnimationTrim(loader, trim, animation)
                }
                    .toList()
                    .toMaybe()
                    .map { trims ->
                        loader.applyMotionModel(trim, motionMetaModel, trims)
                    }
                    .flatMap { trims ->
                        loader.collectGroupTrims(trims)
                    }
                    .map { trims ->
                        ignoreResultList(trims)
                    }
                    .observeOn(Schedulers.io())
                    .map { trim }
                    .onErrorResumeNext { e: Throwable -> loader.resumeWithTrim(trim, e) }
            } else {
                //為什麼沒有找到動畫也需要呼叫一次
                Maybe.just(trim)
            }
        }

        /**
         * Loads the media through the adapter, with a progress function built for the given range
         * when a factory exists, then turns GIF tracks into video tracks.
         */
        private fun loadTrackTrims(
            loader: TemplateLoader,
            getCoverProgressStatus: ((Range<Float>) -> ((Float) -> Float))?,
            currentProgressShowRange: Range<Float>,
            pair: Pair<List<MediaPlayInfo>, TemplateMeta>
        ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
            val tracks = pair.first
            val templateMeta = pair.second
            return loader.requireAdapter().loadMediaInfosWithMeta(tracks, templateMeta, getCoverProgressStatus?.invoke(currentProgressShowRange))
                .map { pair ->
                    updateGifTracks(pair)
                }
        }

        private fun loadEffectWithCover(
            loader: TemplateLoader,
            effectRecipe: EffectMetaModel
        ) = loader
            .requireAdapter()
            .loadSticker(StickerPrepareParam(effectRecipe.id, null, false))
            .map { pair ->
                toEffectTriple(effectRecipe, pair)
            }

        private fun loadAnimationTrim(
            loader: TemplateLoader,
            trim: PipTrim,
            data: AnimationData
        ) = loader
            .requireAdapter()
            .loadSticker(StickerPrepareParam(data.id, null, true))
            .map { pair ->
                applyAnimationTrim(data, trim, pair)
            }.map { data }
            .onErrorResumeNext { e: Throwable -> fallbackAnimation(data, e) }

        /**
         * Every GIF track is switched to video at its selected path; a GIF track without a
         * selected path throws at the !!.
         */
        private fun updateGifTracks(pair: Pair<List<MediaPlayInfo>, TemplateMeta>) = pair.also {
            val tracks = pair.first
            val templateMeta = pair.second
            templateMeta.getTrackModelList()
                .filter { it.isGif }
                .forEach { trackModel ->
                    val assetPath = trackModel.selectedPath!!
                    trackModel.update(assetPath, MediaItemType.VIDEO)
                }
        }

        private fun toEffectTriple(
            effectRecipe: EffectMetaModel,
            pair: Pair<String, Sticker>
        ) = Triple(effectRecipe, pair.first, pair.second)

        /**
         * Builds the group trim for one pip animation unless it already has one. FrameOut starts
         * its duration before the pip ends: end 6,000,000 and duration 400,000 start it at
         * 5,600,000; other actions start at the pip's world start.
         */
        private fun applyAnimationTrim(
            animationData: AnimationData,
            trim: PipTrim,
            pair: Pair<String, Sticker>
        ) {
            val assetPath = pair.first
            val sticker = pair.second
            val targetTime = if (animationData.trim != null) {
                return
            } else {
                when (animationData.actionType) {
                    AnimationActionType.FrameOut -> trim.anchor.endPresentationTimeUs - animationData.duration
                    else -> trim.anchor.startPresentationTimeUsInWorld
                }
            }

            animationData.trim = GroupTrim.createTrim(
                trim.source.mediaPlayInfo,
                targetTime,
                animationData.duration,
                GroupTrim.Source(
                    GroupTrim.createTrims(assetPath, sticker.items, null, null, true)
                ),
                0,
                TrimExpressionType.DRAWER,
                TrimType.Effect,
                ColorConstant.EFFECT_COLOR
            )
        }

        /**
         * Prepares the transition scene on the engine, or does nothing without one.
         */
        private fun renderTransition(loader: TemplateLoader, transitionModel: TransitionModel) =
            loader.requireAdapter().getEngine()?.let { wrapper ->
                wrapper
                    .transitionSceneProvider
                    .prepareScene(transitionModel, wrapper)
            } ?: Unit

        /**
         * Creates transition trims; when any was requested the adapter cache is cleared, and the
         * flag tells prepareEffects to prepare transition frames.
         */
        private fun applyDownloadedTransitions(
            loader: TemplateLoader,
            downloadErrorModels: List<DownloadModel>,
            pair: Pair<List<MediaPlayInfo>, TemplateMeta>
        ): MaybeSource<Triple<List<MediaPlayInfo>, TemplateMeta, Boolean>> {
            val tracks = pair.first
            val templateMeta = pair.second
            val failedTransitionIds =
                downloadErrorModels
                    .filterIsInstance<DownloadModel.Transition>()
                    .map { it.id }
            val hasDownloaded = loader.applyTransitions(
                templateMeta,
                tracks,
                loader.hasPreviewHost(), failedTransitionIds
            )
            if (hasDownloaded) {
                loader
                    .requireAdapter()
                    .clearCache()
            }
            return Maybe.just(Triple(tracks, templateMeta, hasDownloaded))
        }

        /**
         * Resolves intensities, render type and draw anchor for one loaded effect, builds its
         * child trims and asks the adapter to create the effect trim; returns the model with the
         * child trims for scene preparation.
         */
        private fun prepareEffectSticker(
            loader: TemplateLoader,
            mediaPlayInfoList: List<MediaPlayInfo>,
            triple: Triple<EffectMetaModel, String, Sticker>
        ): Pair<EffectMetaModel, List<Trim<*>>> {
            val effectRecipe = triple.first
            val assetPath = triple.second
            val sticker = triple.third
            // Default intensities come from the sticker alone, since both explicit inputs are
            // null.
            val (defaultIntensity, defaultFilterIntensity) = StickerIntensityResolver().resolve(null, null, sticker)
            // With adjust sliders both intensities stay null. Otherwise the model's intensity wins
            // and the sticker default is divided by 100 as the fallback: 70 becomes 0.7.
            val intensity = if (effectRecipe.effectAdjustList.isNullOrEmpty()) {
                (defaultIntensity?.let { it.toFloat() / 100F }).let { effectRecipe.intensity ?: it }
            } else {
                null
            }
            val filterIntensity = if (effectRecipe.effectAdjustList.isNullOrEmpty()) {
                effectRecipe.filterIntensity.let {
                    // A missing filter intensity falls back to the sticker default only from
                    // version 2 on.
                    if (it == null && effectRecipe.version >= 2) {
                        defaultFilterIntensity?.let { it.toFloat() / 100F }
                    } else {
                        it
                    }
                }
            } else {
                null
            }
            val drawRatioType = effectRecipe.drawRatioType
            // A sticker's detection type can force a dedicated render type, the same flag that
            // turns on color space conversion below.
            val renderType =
                if (sticker.detectionType?.useSenseTime == true) {
                    EffectRenderType.SENSETIME
                } else {
                    effectRecipe.renderType
                }

            // Child trims get both intensities, the slider list when present, and cover trim info
            // only with a preview host.
            val trims = GroupTrim.createTrims(
                assetPath,
                sticker.items,
                intensity,
                filterIntensity,
                true,
                stickerSliderStrengthList = effectRecipe.effectAdjustList?.toMutableList(),
                coverTrimInfo = if (loader.hasPreviewHost()) {
                    CoverTrimInfo.create(loader.templateId)
                } else {
                    null
                }
            )

            // Anchor rules in order: an object key pins the effect to that pip, an after-text
            // render draws after text, an all-objects effect draws after pips, and otherwise the
            // draw ratio picks media fill or fit.
            val effectDrawAnchor = when {
                effectRecipe.objectKey != null -> {
                    EffectDrawAnchor(
                        EffectDrawAnchor.EffectDrawLayerType.PIP_FIT,
                        mediaHashId = effectRecipe.objectKey
                    )
                }
                renderType == EffectRenderType.AFTER_TEXT -> {
                    EffectDrawAnchor(
                        EffectDrawAnchor.EffectDrawLayerType.AFTER_TEXT
                    )
                }
                effectRecipe.objectType == VideoEffectObjectType.all -> {
                    EffectDrawAnchor(
                        EffectDrawAnchor.EffectDrawLayerType.AFTER_PIP
                    )
                }
                else -> {
                    with(drawRatioType) {
                        when (this) {
                            DrawRatioType.SURFACE -> EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FILL)
                            DrawRatioType.MEDIA -> EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT)
                        }
                    }
                }
            }

            // Media segments whose play range overlaps the effect's time range
            val targetMediaInfoList = mediaPlayInfoList.filter {
                LongRange(it.offsetTimeUs, it.worldEndTimeUs).rangesOverlap(
                    LongRange(
                        effectRecipe.startPresentationTimeUs,
                        effectRecipe.startPresentationTimeUs + effectRecipe.duration
                    )
                )
            }
            // motion is set when any media overlapping the effect's time range is marked for image
            // segmentation.
            val motion = targetMediaInfoList.isNotEmpty() && targetMediaInfoList.any { it.isImageSeg }

            // The display name comes from the catalogue's first sticker for the id, read blocking,
            // else from the sticker itself.
            loader
                .requireAdapter()
                .createEffectTrim(
                    EffectTrimCreateParam(
                        trims = trims,
                        startPresentationTimeUs = effectRecipe.startPresentationTimeUs,
                        stickerName = loader
                            .animationSource
                            .getStickers(sticker.stickerId)
                            .blockingGet()
                            .firstOrNull()
                            ?.name
                            ?: sticker.name,
                        durationUs = effectRecipe.duration,
                        isTranslation = false,
                        reverse = loader.hasPrepareListener(),
                        speedFactor = effectRecipe.speedFactor,
                        effectDrawAnchor = effectDrawAnchor,
                        stickerDecorationHandler = null,
                        videoLayerIndex = effectRecipe.targetLayerHierarchy ?: renderType.layerIndex,
                        shouldConvertColorSpace = sticker.detectionType?.useSenseTime == true,
                        motion = motion
                    )
                )
            // The created effect trim is not kept; the caller receives only the model and its
            // child trims.
            return effectRecipe to trims
        }

        private fun logError2(throwable: Throwable) {
            throwable.printStackTrace()
        }

        /**
         * Only with a prepare listener: converts style anchors on the tracks and reports the style
         * id and whether the outro is excluded, a null answer counting as not excluded.
         */
        private fun applyStyleOutro(
            loader: TemplateLoader,
            triple: Triple<List<MediaPlayInfo>, TemplateMeta, Boolean>
        ) {
            val tracks = triple.first
            val templateMeta = triple.second
            if (loader.hasPrepareListener()) {
                templateMeta.convertStyleAnchor(tracks)
                val templateId = loader.cachedId
                val callback = loader.onPlaybackChanged
                if (templateId != null && callback != null) {
                    callback(templateId, templateMeta.isStyleOutroExcluded() == true)
                }
            }
        }

        /**
         * When adding to the track, scenes are prepared with scene ids from the trims and warm-up
         * rendering, and the effect duration serves as the background preparation delay.
         */
        private fun buildEffectChain(
            effectTaskListRequired: Boolean,
            loader: TemplateLoader,
            pair: Pair<EffectMetaModel, List<Trim<*>>>
        ): SingleSource<List<Trim<*>>> {
            val effectRecipe = pair.first
            val tracks = pair.second
            return if (effectTaskListRequired) {
                loader.prepareSceneTrims(
                    delayTimeMs = effectRecipe.duration,
                    trims = tracks,
                    assistKuruScene = true,
                    needRender = true
                )
            } else {
                Single.just(tracks)
            }
        }

        /**
         * A failed animation load keeps the data without a trim.
         */
        private fun fallbackAnimation(
            data: AnimationData,
            throwable: Throwable
        ): MaybeSource<AnimationData> = Maybe.just(data)

        private fun toFilterTriple(
            filterMetaModel: FilterMetaModel,
            pair: Pair<String, Sticker>,
        ) = Triple(filterMetaModel, pair.first, pair.second)

        /**
         * Lookup errors become empty views, so the sound is still registered.
         */
        private fun soundFallback(error: Throwable): SingleSource<SoundView> = Single.just(SoundView())

        private fun sfxFallback(error: Throwable): SingleSource<SfxView> = Single.just(SfxView())

        private fun toInfoPair(
            infos: List<MediaPlayInfo>,
            templateMeta: TemplateMeta,
            unit: Unit,
        ) = infos to templateMeta

        // True when any of the given media carries the filter's media hash.
        private fun containsMediaHash(
            mediaPlayInfoList: List<MediaPlayInfo>,
            triple: Triple<FilterMetaModel, String, Sticker>,
        ) = mediaPlayInfoList.any { it.hash == triple.first.mediaHashId }

    }
}
