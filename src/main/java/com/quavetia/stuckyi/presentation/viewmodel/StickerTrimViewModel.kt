/*
 * Rebuilds the runtime state of saved trims by loading each trim's sticker content and writing the
 * loaded items back into the trim objects, which are mutated in place and then returned. The
 * public entry points prepareTrims, resolvePipTrims and prepareDecoderTrims each subscribe on the
 * computation scheduler and fan a list out element by element. Each element goes to a per-type
 * builder, and the results are collected into one list wrapped as a Maybe. Every load goes through
 * prepareStickerTrim or fetchSticker, which delegate to the injected downloader's loader
 * functions. pendingKuruInfo carries one sticker and its kuru trim ids between rememberKuruInfo
 * and clearKuruInfo, and onCleared disposes the downloader's running jobs.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.sticker.DrawType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.TransitionLocalSource
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionResourceType
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import unnamed.EffectCategory
import unnamed.EffectPerformanceTracker
import unnamed.FilterRepository
import unnamed.FilterStrengthManager
import unnamed.StickerRepository
import unnamed.StickerSliderSyncer
import unnamed.StoreFavoriteManager2
import javax.inject.Inject

class StickerTrimViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    @Inject
    lateinit var stickerRepository: StickerRepository

    @Inject
    lateinit var filterRepository: FilterRepository

    @Inject
    lateinit var filterValueContainer: FilterStrengthManager

    /**
     * Supplies both loader functions used by prepareStickerTrim and fetchSticker, and owns the
     * auto-download jobs and the special filter disposable that onCleared tears down.
     */
    @Inject
    lateinit var stickerDownloader: ContentDownloader

    @Inject
    lateinit var effectContainer: EffectPerformanceTracker

    @Inject
    lateinit var itemFavoriteRepository: StoreFavoriteManager2

    /**
     * Only stored and returned through getSavedPosition and setSavedPosition; nothing else in this
     * class reads it.
     */
    private var savedPosition = 0L
    private val disposables: CompositeDisposable = CompositeDisposable()
    private var completionListener: TrimCompletionListener? = null

    /**
     * Pairs a sticker with the ids of its kuru trims, so getKuruTrimIds can answer only for that
     * sticker's id.
     */
    data class StickerKuruInfo(
        val sticker: Sticker,
        val kuruTrimIds: List<Int>
    )

    /**
     * Holds at most one entry: rememberKuruInfo overwrites it, and clearKuruInfo resets it to
     * null.
     */
    private var pendingKuruInfo: StickerKuruInfo? = null

    /**
     * Built on first access from the two injected containers, so it must not be touched before
     * injection has filled effectContainer and filterValueContainer.
     */
    private val trimHelper by lazy { StickerSliderSyncer(effectContainer, filterValueContainer) }

    /**
     * A BehaviorSubject seeded with an empty list, so a new subscriber immediately receives the
     * latest list, or the empty list if nothing has been pushed yet.
     */
    val stickerViews: Subject<List<StickerV2View>> = BehaviorSubject.createDefault(emptyList())

    /**
     * Starts as false and replays its latest value to each new subscriber.
     */
    val loadingState: Subject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * A PublishSubject, so subscribers receive only messages emitted after they subscribe.
     */
    val messageSubject: Subject<String> = PublishSubject.create()

    /**
     * Loads through fetchSticker (the plain sticker loader), not the filter loader, even though it
     * serves filter group trims; the trim argument is not used.
     */
    private fun loadStickerForFilter(
        viewModel: StickerTrimViewModel,
        stickerId: Long,
        trim: GroupTrim
    ): MaybeSource<Pair<String, Sticker>> = viewModel.fetchSticker(stickerId)

    /**
     * Builds the animation trims of one picture-in-picture trim and then emits the same PipTrim;
     * the list collected from the animations is discarded, because each animation's result is
     * stored on its AnimationData as a side effect.
     */
    private fun buildPipTrimAnimations(
        trimTarget: StickerTrimViewModel,
        pipTrim: PipTrim
    ): SingleSource<PipTrim> {
        // A trim without a motion model has nothing to animate and is emitted unchanged.
        val motionModel = pipTrim.source.motionModel ?: return Single.just(pipTrim)
        val mediaInfo = pipTrim.source.mediaPlayInfo
        // flatMapMaybe drops any animation whose sticker load completes empty, so such an
        // animation keeps its previous trim, while a load error fails the whole Single.
        return Observable.fromIterable(motionModel.animationList)
            .flatMapMaybe { animationData ->
                buildPipAnimationTrim(trimTarget, pipTrim, mediaInfo, animationData)
            }
            .toList()
            .map { pipTrim }
    }

    /**
     * Loads the animation's sticker without slidable values and attaches a new effect GroupTrim,
     * built from the loaded content path and items, to animationData.trim.
     */
    private fun buildPipAnimationTrim(
        viewModel: StickerTrimViewModel,
        pipTrimItem: PipTrim,
        mediaInfo: MediaPlayInfo,
        animationData: AnimationData
    ): MaybeSource<AnimationData> = viewModel.prepareStickerTrim(animationData.id, false).map { pair ->
        val contentPath = pair.first
        val loadedSticker = pair.second
        // FrameOut animations are placed at the end of the parent: with an anchor end of 5,000,000
        // µs and a duration of 1,000,000 µs, they start at 4,000,000 µs. Every other action type
        // starts at the parent's start in world time.
        val startUs = when (animationData.actionType) {
            AnimationActionType.FrameOut -> pipTrimItem.anchor.endPresentationTimeUs - animationData.duration
            else -> pipTrimItem.anchor.startPresentationTimeUsInWorld
        }
        // The group is created as a drawer-expressed Effect trim with the effect color, and its
        // source holds the trims created from the sticker's items at the loaded content path.
        animationData.trim = GroupTrim.createTrim(
            mediaInfo,
            startUs,
            animationData.duration,
            GroupTrim.Source(
                GroupTrim.createTrims(
                    contentPath,
                    loadedSticker.items
                )
            ),
            0,
            TrimExpressionType.DRAWER,
            TrimType.Effect,
            ColorConstant.EFFECT_COLOR
        )
        // Returns the same AnimationData instance, now carrying the new trim.
        animationData
    }

    /**
     * Works like buildPipTrimAnimations for decoder trims, with two differences: the motion model
     * must be an AnimationModel, and the media info comes from the caller's lookup by the anchor's
     * media key.
     */
    private fun buildDecoderAnimations(
        mediaInfoFinder: (Int) -> MediaPlayInfo?,
        viewModel: StickerTrimViewModel,
        decoderTrim: DecoderTrim
    ): SingleSource<DecoderTrim> {
        // A missing or non-AnimationModel motion model, or a media key the lookup cannot resolve,
        // leaves the decoder trim unchanged.
        val animationModel = decoderTrim.source.motionModel as? AnimationModel
            ?: return Single.just(decoderTrim)
        val mediaInfo = mediaInfoFinder(decoderTrim.anchor.mediaKey)
            ?: return Single.just(decoderTrim)
        return Observable.fromIterable(animationModel.animationList)
            .flatMapMaybe { animationData ->
                buildDecoderAnimationTrim(viewModel, decoderTrim, mediaInfo, animationData)
            }
            .toList()
            .map { decoderTrim }
    }

    /**
     * Same timing rule and GroupTrim construction as buildPipAnimationTrim, using the decoder
     * trim's anchor.
     */
    private fun buildDecoderAnimationTrim(
        viewModel: StickerTrimViewModel,
        parentDecoderTrim: DecoderTrim,
        mediaInfo: MediaPlayInfo,
        animationData: AnimationData
    ): MaybeSource<AnimationData> = viewModel.prepareStickerTrim(animationData.id, false).map { pair ->
        val contentPath = pair.first
        val loadedSticker = pair.second
        val startUs = when (animationData.actionType) {
            AnimationActionType.FrameOut -> parentDecoderTrim.anchor.endPresentationTimeUs - animationData.duration
            else -> parentDecoderTrim.anchor.startPresentationTimeUsInWorld
        }
        animationData.trim = GroupTrim.createTrim(
            mediaInfo,
            startUs,
            animationData.duration,
            GroupTrim.Source(
                GroupTrim.createTrims(
                    contentPath,
                    loadedSticker.items
                )
            ),
            0,
            TrimExpressionType.DRAWER,
            TrimType.Effect,
            ColorConstant.EFFECT_COLOR
        )
        animationData
    }

    /**
     * surfaceSize is used only for image decorations whose trim has no saved surface size, and
     * saveThumbnailForPreview only affects effect group trims. Because flatMap merges the inner
     * streams, the resulting list follows completion order, and any trim whose sticker load
     * completes empty is left out of it.
     */
    fun prepareTrims(
        trims: List<Trim<*>>,
        surfaceSize: SizeCompat = SizeCompat(0, 0),
        saveThumbnailForPreview: Boolean = false
    ): Maybe<List<Trim<*>>> {
        val viewModel = this
        // toList emits even for an empty input, so the Maybe succeeds with an empty list when
        // trims is empty and fails only when some load errors.
        return Observable.fromIterable(trims)
            .subscribeOn(Schedulers.computation())
            .flatMap { trim ->
                prepareTrim(viewModel, surfaceSize, saveThumbnailForPreview, trim)
            }
            .toList()
            .toMaybe()
    }

    /**
     * Loads the transition's sticker by its stored id without slidable values; the trim argument
     * is not used.
     */
    private fun loadTransitionSticker(
        viewModel: StickerTrimViewModel,
        transition: TransitionModel,
        trim: TransitionTrim
    ): MaybeSource<Pair<String, Sticker>> {
        return viewModel.prepareStickerTrim(transition.source.stickerId, false)
    }

    /**
     * Stores the loaded sticker on the transition source and returns the trim unchanged apart from
     * that.
     */
    private fun attachTransitionSticker(
        transition: TransitionModel,
        trim: Trim<*>,
        sticker: Pair<String, Sticker>
    ): TransitionTrim {
        transition.source.sticker = sticker.second
        return trim as TransitionTrim
    }

    /**
     * Picks a preparation path from the trim's runtime class. Decoration trims are handled by text
     * style or image item, group trims by Effect or Filter type, and transition trims by resource
     * type. Each path that needs a sticker first calls the repository's requestSticker, then loads
     * the content and applies it. Every other case emits the trim as it is.
     */
    private fun prepareTrim(
        target: StickerTrimViewModel,
        surfaceSize: SizeCompat,
        saveThumbnailForPreview: Boolean,
        trim: Trim<*>
    ): ObservableSource<out Trim<*>> {
        var result: Observable<out Trim<*>>
        if (trim is DecorationTrim) {
            val trimSource = trim.source
            val decorationItem = trimSource.decorationItem
            when {
                decorationItem is DecorationTextItem -> {
                    // inputText is filled only once: it is copied from text when it is still unset
                    // and text is not the default placeholder, so a user entry already stored is
                    // never overwritten.
                    if (decorationItem.inputText == null && !DecorationConstants.isDefaultText(decorationItem.text)) {
                        decorationItem.inputText = decorationItem.text
                    }
                    when (val textStyle = decorationItem.textStyle) {
                        is SnowTextStyle -> {
                            // A StickerV2View is built here only to carry the style's sticker id
                            // into the loader.
                            val stickerInfo = StickerV2View().apply {
                                stickerId = textStyle.id
                            }
                            // The request is issued before the load, with a null second argument,
                            // and its return value is not used; the load itself happens later
                            // inside flatMapMaybe.
                            target.stickerRepository.requestSticker(stickerInfo.stickerId!!, null)
                            // If the load completes empty, flatMapMaybe emits nothing and this
                            // trim is missing from prepareTrims' result.
                            result = Observable.just(trim)
                                .flatMapMaybe { loadDecorationStickerTrim(target, stickerInfo, it) }
                                .map { applySnowTextStyle(trimSource, trim, it) }
                        }
                        is CaptionTextStyle -> {
                            val stickerInfo = StickerV2View().apply {
                                stickerId = textStyle.id
                            }
                            target.stickerRepository.requestSticker(stickerInfo.stickerId!!, null)
                            result = Observable.just(trim)
                                .flatMapMaybe { loadCaptionStickerTrim(target, stickerInfo, it) }
                                .map { applyCaptionStyle(trim, target, stickerInfo, trimSource, it) }
                        }
                        is CustomTextStyle -> {
                            val textItem = trim.source.decorationItem as DecorationTextItem
                            // Custom text styles without a sticker id need no load; their style is
                            // replaced by the result of copy() and the trim is emitted directly.
                            if (textStyle.stickerId != null) {
                                val stickerInfo = StickerV2View().apply {
                                    stickerId = textStyle.stickerId!!
                                }
                                target.stickerRepository.requestSticker(stickerInfo.stickerId!!, null)
                                result = Observable.just(trim)
                                    .flatMapMaybe { loadCustomTextTrim(target, stickerInfo, it) }
                                    .map { applyCustomCaptionSticker(trim, trimSource, stickerInfo, it) }
                            } else {
                                textItem.textStyle = textItem.textStyle.copy()
                                result = Observable.just(trim)
                            }
                        }
                        is CollageTextStyle -> {
                            // The captured style is the object held by the text item, so
                            // restoreCollageTextSticker updates it in place.
                            val collageTextStyle = textStyle
                            val stickerInfo = StickerV2View().apply {
                                stickerId = collageTextStyle.id
                            }
                            target.stickerRepository.requestSticker(stickerInfo.stickerId!!, null)
                            result = Observable.just(trim)
                                .flatMapMaybe { loadCollageTextTrim(target, stickerInfo, it) }
                                .map { restoreCollageTextSticker(target, trim, collageTextStyle, stickerInfo, it) }
                        }
                        else -> {
                            result = Observable.just(trim)
                        }
                    }
                }
                decorationItem is DecorationImageItem -> {
                    // Image decorations use slidable loading like the text styles, and
                    // applyImageSticker needs surfaceSize for rescaling.
                    val stickerInfo = StickerV2View().apply {
                        stickerId = decorationItem.stickerId
                    }
                    target.stickerRepository.requestSticker(stickerInfo.stickerId!!, null)
                    result = Observable.just(trim)
                        .flatMapMaybe { loadImageTrim(target, stickerInfo, it) }
                        .map { applyImageSticker(trim, surfaceSize, it) }
                }
                else -> {
                    result = Observable.just(trim)
                }
            }
        } else if (trim is GroupTrim) {
            when (trim.type) {
                TrimType.Effect -> {
                    val groupTrimItem = trim.source
                    // A group with a null or empty trim list has no sticker to load and passes
                    // through unchanged.
                    if (groupTrimItem.trimList.isNullOrEmpty()) {
                        result = Observable.just(trim)
                    } else {
                        // Every child is cast to KuruSceneTrim, and the sticker id is taken from
                        // the first child only.
                        val kuruTrimList = groupTrimItem.trimList!!.map { it as KuruSceneTrim }
                        val kuruSceneStickerInfo = StickerV2View().apply {
                            stickerId = kuruTrimList.first().source.stickerId
                        }
                        // The speed also comes from the first child and defaults to 1f when it is
                        // unset.
                        val playbackSpeed = kuruTrimList.firstOrNull()?.source?.customSpeedFactor ?: 1f
                        target.stickerRepository.requestSticker(kuruSceneStickerInfo.stickerId!!, null)
                        result = Observable.just(trim)
                            .flatMapMaybe { loadEffectGroupTrim(target, kuruSceneStickerInfo, it) }
                            .map { stickerData ->
                                applyKuruSceneStickers(
                                    target, kuruTrimList, trim, saveThumbnailForPreview,
                                    kuruSceneStickerInfo, groupTrimItem, playbackSpeed, stickerData
                                )
                            }
                    }
                }
                TrimType.Filter -> {
                    // From here on the filter path works on the trim returned by withStableId, and
                    // that trim, not the input, is what gets emitted.
                    val trimWithId = GroupTrim.withStableId(trim)
                    val groupSource = trimWithId.source
                    if (groupSource.trimList.isNullOrEmpty()) {
                        result = Observable.just(trimWithId)
                    } else {
                        val kuruTrimList = groupSource.trimList!!.map { it as KuruSceneTrim }
                        val stickerId = kuruTrimList.first().source.stickerId
                        // A missing or zero sticker id returns early, so neither requestFilter nor
                        // the load runs.
                        if (stickerId == null || stickerId == 0L) {
                            return Observable.just(trimWithId)
                        }
                        // The request goes to the filter repository, but the content is loaded
                        // through fetchSticker via loadStickerForFilter.
                        target.filterRepository.requestFilter(stickerId, null)
                        result = Observable.just(trimWithId)
                            .flatMapMaybe { loadStickerForFilter(target, stickerId, it) }
                            .map { applyFilterToKuruTrims(kuruTrimList, trimWithId, groupSource, target, stickerId, it) }
                    }
                }
                else -> result = Observable.just(trim)
            }
        } else if (trim is TransitionTrim) {
            val transition = trim.source.transitionModel
            when (transition.resourceType) {
                TransitionResourceType.REMOTE -> {
                    // The loaded sticker is attached to the transition's own model; the trim
                    // emitted is the same object.
                    target.stickerRepository.requestSticker(transition.source.stickerId, null)
                    result = Observable.just(trim)
                        .flatMapMaybe { loadTransitionSticker(target, transition, it) }
                        .map { attachTransitionSticker(transition, trim, it) }
                }
                TransitionResourceType.LOCAL -> {
                    // Local transitions are not loaded here; they are only migrated when the
                    // transition category list is already available.
                    val localSource = transition.source as TransitionLocalSource
                    val transitionStickers =
                        target.stickerRepository.getCategories()[EffectCategory.TRANSITION]?.stickers
                            ?.getValue()
                    // migrate only once the transition sticker list is available
                    if (localSource.needMigration() && !transitionStickers.isNullOrEmpty()) {
                        // The migrated model is built from the category's sticker packs for the
                        // local type and replaces the trim's model.
                        val localModel = TransitionModel.fromStickerPacks(
                            transitionStickers,
                            transition,
                            localSource.type
                        )
                        trim.source.transitionModel = localModel
                        // Uses the stickerId of the migrated model assigned above, so the request
                        // is for the post-migration sticker id.
                        target.stickerRepository.requestSticker(localModel.source.stickerId, null)
                    }
                    result = Observable.just(trim)
                }
            }
        } else {
            // Trims of any other class need no sticker and pass through unchanged.
            result = Observable.just(trim)
        }
        return result
    }

    /**
     * The four decoration loaders below are identical slidable loads by sticker id; their trim
     * argument is not used.
     */
    private fun loadDecorationStickerTrim(
        viewModel: StickerTrimViewModel,
        sticker: StickerV2View,
        trim: DecorationTrim
    ): MaybeSource<Pair<String, Sticker>> = viewModel.prepareStickerTrim(sticker.stickerId!!, true)

    private fun applySnowTextStyle(
        trimSource: DecorationTrim.Source,
        trim: Trim<*>,
        stickePair: Pair<String, Sticker>
    ): DecorationTrim {
        ((trimSource.decorationItem as DecorationTextItem).textStyle as SnowTextStyle).stickerItems = emptyList()
        // The current style's sticker items are cleared before this loop, so if no loaded item has
        // a text sticker the style stays with an empty list. If several items do, the last one's
        // style wins.
        for (item in stickePair.second.items) {
            val textSticker = item.textSticker
            if (textSticker != null) {
                val textItem = trimSource.decorationItem as DecorationTextItem
                // The pixel font size is read from the current style before it is replaced, so the
                // new style keeps the size that was saved.
                val style = SnowTextStyle(
                    stickePair.second.stickerId,
                    textSticker,
                    stickePair.second.items,
                    stickePair.first,
                    (trimSource.decorationItem as DecorationTextItem).textStyle.pixelFontSize
                )
                style.contentPath = stickePair.first
                textItem.textStyle = style
            }
        }
        return trim as DecorationTrim
    }

    private fun loadCaptionStickerTrim(
        viewModel: StickerTrimViewModel,
        sticker: StickerV2View,
        trim: DecorationTrim
    ): MaybeSource<Pair<String, Sticker>> = viewModel.prepareStickerTrim(sticker.stickerId!!, true)

    /**
     * Restores a caption text style from the loaded sticker. For each item that has a caption
     * sticker, the style is rebuilt, and the last such item determines the final style.
     */
    private fun applyCaptionStyle(
        trim: Trim<*>,
        viewModel: StickerTrimViewModel,
        sticker: StickerV2View,
        trimSource: DecorationTrim.Source,
        stickePair: Pair<String, Sticker>
    ): DecorationTrim {
        for (item in stickePair.second.items) {
            val captionSticker = item.captionSticker ?: continue
            // caption stickers that are custom text stickers are restored as CustomTextStyle
            if (viewModel.stickerRepository.isCustomTextSticker(sticker.stickerId!!)) {
                val textItem = trimSource.decorationItem as DecorationTextItem
                // The custom style is initialised from the current CaptionTextStyle and the loaded
                // caption sticker, then given the text item's scaled flag and value.
                val customStyle = CustomTextStyle(sticker.stickerId!!)
                customStyle.update(
                    (trimSource.decorationItem as DecorationTextItem).textStyle as CaptionTextStyle,
                    captionSticker,
                    sticker.stickerId!!
                )
                customStyle.preScaled = (trimSource.decorationItem as DecorationTextItem).scaled
                customStyle.preScaledValue = (trimSource.decorationItem as DecorationTextItem).scaledValue
                textItem.textStyle = customStyle
                continue
            }
            val textItem = trimSource.decorationItem as DecorationTextItem
            // The new caption style is a copy of the current one, given the loaded sticker's id,
            // so its id follows the loaded sticker rather than the saved value.
            val textStyle: DecorationTextStyle = (trimSource.decorationItem as DecorationTextItem).textStyle.copy()
            textStyle.id = stickePair.second.stickerId
            (textStyle as? CaptionTextStyle)?.let {
                it.preScaled = (trimSource.decorationItem as DecorationTextItem).scaled
                it.preScaledValue = (trimSource.decorationItem as DecorationTextItem).scaledValue
                // The caption sticker's items are populated first, then sized to the style's pixel
                // font size, and only after that is it attached to the style.
                captionSticker.populateItems()
                captionSticker.updatePixelFontSize(it.pixelFontSize)
                it.captionSticker = captionSticker
            }
            textItem.textStyle = textStyle
        }
        return trim as DecorationTrim
    }

    private fun loadCollageTextTrim(
        viewModel: StickerTrimViewModel,
        sticker: StickerV2View,
        trim: DecorationTrim
    ): MaybeSource<Pair<String, Sticker>> = viewModel.prepareStickerTrim(sticker.stickerId!!, true)

    /**
     * Finds the first loaded item drawn as collage text and stores its collage text sticker on the
     * style the text item already holds; no copy is made.
     */
    private fun restoreCollageTextSticker(
        viewModel: StickerTrimViewModel,
        trim: Trim<*>,
        collageTextStyle: CollageTextStyle,
        sticker: StickerV2View,
        stickePair: Pair<String, Sticker>
    ): DecorationTrim {
        val item = stickePair.second.items.firstOrNull { item -> item.drawType == DrawType.COLLAGE_TEXT }
        // A missing item or missing collage text sticker only logs with the sticker id; the trim
        // is returned with its style untouched.
        if (item == null
            || item.collageTextSticker == null
        ) {
            Log.e(
                TAG,
                "no collageTextSticker on restore. stickerId:${sticker.stickerId}"
            )
            return trim as DecorationTrim
        }
        val collageTextSticker = item.collageTextSticker!!
        collageTextStyle.collageTextSticker = collageTextSticker

        return trim as DecorationTrim
    }

    private fun loadCustomTextTrim(
        viewModel: StickerTrimViewModel,
        sticker: StickerV2View,
        trim: DecorationTrim
    ): MaybeSource<Pair<String, Sticker>> = viewModel.prepareStickerTrim(sticker.stickerId!!, true)

    /**
     * For each loaded item with a caption sticker, assigns a copy of the current style; when that
     * copy is a CustomTextStyle, its caption sticker, scaling and sticker id are updated first.
     * Copies of other style types are assigned without changes.
     */
    private fun applyCustomCaptionSticker(
        trim: Trim<*>,
        trimSource: DecorationTrim.Source,
        sticker: StickerV2View,
        stickePair: Pair<String, Sticker>
    ): DecorationTrim {
        stickePair.second.items.forEach { item ->
            item.captionSticker?.let { captionSticker ->
                val textItem = trimSource.decorationItem as DecorationTextItem
                val textStyle: DecorationTextStyle = (trimSource.decorationItem as DecorationTextItem).textStyle.copy()
                (textStyle as? CustomTextStyle)?.let {
                    it.updateCaptionStickerAndPixelFontSize(
                        captionSticker,
                        textItem.scaled,
                        textItem.scaledValue,
                        sticker.stickerId!!
                    )
                }

                textItem.textStyle = textStyle
            }
        }

        return trim as DecorationTrim
    }

    private fun loadImageTrim(
        viewModel: StickerTrimViewModel,
        sticker: StickerV2View,
        trim: DecorationTrim
    ): MaybeSource<Pair<String, Sticker>> =
        viewModel.prepareStickerTrim(sticker.stickerId!!, true)

    /**
     * Writes the loaded content path and items into the image decoration. When the content path is
     * empty, nothing is changed and the trim is returned as it was.
     */
    private fun applyImageSticker(
        trim: Trim<*>,
        surfaceSize: SizeCompat,
        pair: Pair<String, Sticker>
    ): DecorationTrim {
        val contentPath = pair.first
        val sticker = pair.second
        if (contentPath.isNotEmpty()) {
            sticker.fixStretchTypeOnSequenceSticker(true)
            val decoTrim = trim as DecorationTrim
            if ((decoTrim.source.decorationItem as DecorationImageItem).isTemplate.not()) {
                // Only non-template items are rescaled, using the trim's saved surface size when
                // present. Otherwise they use surfaceSize, which is 0 by 0 when prepareTrims was
                // called with its default.
                sticker.updateScale(decoTrim.savedSurfaceSize ?: surfaceSize)
            }
            (decoTrim.source.decorationItem as DecorationImageItem).stickerContentPath = contentPath
            (decoTrim.source.decorationItem as DecorationImageItem).stickerItems = sticker.items
            (decoTrim.source.decorationItem as DecorationImageItem).recreateKuruSceneFromTool =
                false
        }
        return trim as DecorationTrim
    }

    private fun loadEffectGroupTrim(
        viewModel: StickerTrimViewModel,
        sticker: StickerV2View,
        trim: GroupTrim
    ): MaybeSource<Pair<String, Sticker>> = viewModel.prepareStickerTrim(sticker.stickerId!!, false)

    /**
     * Applies the loaded sticker's slider values through a fresh StickerSliderSyncer, then
     * rebuilds each kuru child's source from the loaded items. Finally, it replaces the group
     * source while keeping its category, draw anchor, timing and title.
     */
    private fun applyKuruSceneStickers(
        viewModel: StickerTrimViewModel,
        kuruSceneTrimList: List<KuruSceneTrim>,
        trim: Trim<*>,
        saveThumbnailForPreview: Boolean,
        sticker: StickerV2View,
        groupTrimItem: GroupTrim.Source,
        playbackSpeed: Float,
        stickePair: Pair<String, Sticker>
    ): GroupTrim {
        StickerSliderSyncer(
            viewModel.effectContainer,
            viewModel.filterValueContainer
        ).applyStickerValues(stickePair.second, false)

        // Each child keeps only the loaded items whose id matches one of its stored item ids, in
        // stored order. For stored ids [3, 7] and loaded ids [7, 9], only item 7 remains;
        // unmatched ids are dropped silently.
        val list = kuruSceneTrimList.map { kuruTrim ->
            kuruTrim.source.stickerItems.map { source ->
                stickePair.second.items.find { item ->
                    item.id == source.id
                }
            }.filterNotNull().let {
                val kuruSource = kuruTrim.source
                // Cover trim info is created only when thumbnails are requested; otherwise the
                // rebuilt source gets null.
                val coverTrimInfo = if (saveThumbnailForPreview) {
                    CoverTrimInfo.create(sticker.stickerId)
                } else {
                    null
                }
                kuruTrim.source = KuruSceneTrim.Source(
                    kuruSource.contentPath,
                    it,
                    kuruSource.kuruType,
                    kuruSource.filterStrength,
                    stickerSliderStrength = kuruSource.stickerSliderStrength,
                    coverTrimInfo = coverTrimInfo,
                    stickerSliderStrengthList = kuruSource.stickerSliderStrengthList
                )
                kuruTrim.className = kuruTrim::class.java.name
                kuruTrim
            }
        }
        val groupTrim = trim as GroupTrim
        val categoryId = groupTrim.source.categoryId
        // Title and anchor are read before the source is replaced, because the new Source is
        // constructed without them.
        val animationTitle = groupTrim.source.title
        val effectDrawAnchor = groupTrim.source.effectDrawAnchor
        groupTrim.source = GroupTrim.Source(list, categoryId, effectDrawAnchor)
        // groupTrimItem still refers to the old source, so the timing values are copied from it
        // into the replacement.
        groupTrim.source.mediaInOriginalEndTimeUs = groupTrimItem.mediaInOriginalEndTimeUs
        groupTrim.source.mediaOutDurationUs = groupTrimItem.mediaOutDurationUs
        groupTrim.source.title = animationTitle ?: stickePair.second.name
        // The speed is applied first and the child anchors are refreshed afterwards, so the
        // children see the group's updated timing.
        groupTrim.source.changeSpeed(playbackSpeed)
        groupTrim.updateChildAnchor()
        return groupTrim
    }

    /**
     * Stores the sticker's filter intensity for stickerId in the filter container, then rebuilds
     * each child from the matching loaded items, using the same id-matching rule as
     * applyKuruSceneStickers.
     */
    private fun applyFilterToKuruTrims(
        kuruSceneTrimList: List<KuruSceneTrim>,
        trim: GroupTrim,
        groupTrimItem: GroupTrim.Source,
        viewModel: StickerTrimViewModel,
        stickerId: Long?,
        stickePair: Pair<String, Sticker>
    ): GroupTrim {
        stickePair.second.filterValue?.intensity?.let {
            // Nothing is stored when the sticker has no filter value or intensity, or when
            // stickerId is null.
            viewModel.filterValueContainer.setState(stickerId ?: return@let, it.back, it.enabled)
        }

        val list = kuruSceneTrimList.map { kuruTrim ->
            kuruTrim.source.stickerItems.map { source ->
                stickePair.second.items.find { item -> item.id == source.id }
            }.filterNotNull().let {
                // This source carries only content path, items, kuru type and filter strength;
                // slider strengths and cover info are not passed on.
                kuruTrim.source = KuruSceneTrim.Source(
                    kuruTrim.source.contentPath,
                    it,
                    kuruTrim.source.kuruType,
                    kuruTrim.source.filterStrength
                )
                kuruTrim.className = kuruTrim::class.java.name
                kuruTrim
            }
        }
        // The new group source is given only the child list and the category id.
        trim.source =
            GroupTrim.Source(list, groupTrimItem.categoryId)

        return trim
    }

    override fun onCleared() {
        // Download jobs are disposed one by one and removed through the iterator, which allows
        // removal from the downloader's map while it is being traversed.
        super.onCleared()
        // dispose and drop every running sticker download
        val iterator = stickerDownloader.autoDownloadJobs.entries.iterator()
        while (iterator.hasNext()) {
            iterator.next().value.dispose()
            iterator.remove()
        }
        stickerDownloader.specialFilterAutoDisposable?.dispose()
        stickerDownloader.specialFilterAutoDisposable = null
        disposables.dispose()
    }

    /**
     * Replaces any info stored before.
     */
    fun rememberKuruInfo(sticker: Sticker, kuruTrimIds: List<Int>) {
        pendingKuruInfo = StickerKuruInfo(sticker, kuruTrimIds)
    }

    fun getPendingSticker(): Sticker? {
        return pendingKuruInfo?.sticker
    }

    fun clearKuruInfo() {
        pendingKuruInfo = null
    }

    fun downloadSticker(sticker: StickerV2View): Maybe<Long> {
        // A null version is sent as 0, while the sticker id must be non-null.
        return stickerDownloader.downloadSticker(sticker.stickerId!!, sticker.version ?: 0L, null, null, null)
    }

    /**
     * Runs the downloader's filter loader with the repository's sticker context. slidable is
     * passed through unchanged: decoration styles use true, while effect, animation and transition
     * stickers use false.
     */
    fun prepareStickerTrim(
        stickerId: Long,
        slidable: Boolean
    ): Maybe<Pair<String, Sticker>> {
        return stickerDownloader.stickerFilterLoader.invoke(
            stickerId,
            stickerRepository.getStickerContext(),
            slidable
        )
    }

    /**
     * Uses the plain sticker loader with a null second argument.
     */
    fun fetchSticker(stickerId: Long): Maybe<Pair<String, Sticker>> {
        return stickerDownloader.stickerLoader.invoke(stickerId, null)
    }

    /**
     * Emits the same PipTrim instances; the animation trims are attached to their AnimationData as
     * a side effect of the subscription.
     */
    fun resolvePipTrims(pipTrims: List<PipTrim>): Maybe<List<PipTrim>> {
        val viewModel = this
        return Observable.fromIterable(pipTrims)
            .subscribeOn(Schedulers.computation())
            .flatMapSingle { pipTrim -> buildPipTrimAnimations(viewModel, pipTrim) }
            .toList()
            .toMaybe()
    }

    /**
     * mediaInfoFinder maps a decoder anchor's media key to its play info; when it returns null,
     * that trim's animations are skipped.
     */
    fun prepareDecoderTrims(
        decoderTrims: List<DecoderTrim>,
        mediaInfoFinder: (Int) -> MediaPlayInfo?
    ): Maybe<List<DecoderTrim>> {
        val viewModel = this
        return Observable.fromIterable(decoderTrims)
            .subscribeOn(Schedulers.computation())
            .flatMapSingle { decoderTrim -> buildDecoderAnimations(mediaInfoFinder, viewModel, decoderTrim) }
            .toList()
            .toMaybe()
    }

    fun getSavedPosition(): Long {
        return this.savedPosition
    }

    fun setSavedPosition(value: Long) {
        this.savedPosition = value
    }

    fun getCompletionListener(): TrimCompletionListener? {
        return this.completionListener
    }

    fun setCompletionListener(listener: TrimCompletionListener?) {
        this.completionListener = listener
    }

    companion object {
        /**
         * Used as the log tag when a collage text sticker is missing on restore.
         */
        private val TAG = "ud"
    }

    fun getStickerName(stickerId: Long): String? {
        // blockingGet blocks the calling thread until the repository answers, and the method
        // returns null when no sticker is stored.
        val stickers = stickerRepository.getStickers(stickerId).blockingGet()
        return stickers?.firstOrNull()?.name
    }

    fun getStickerLocalPath(sticker: StickerV2View): String {
        return stickerRepository.getLocalPath(sticker)
    }

    fun getStickerUrl(sticker: StickerV2View): String {
        return stickerRepository.getRemoteUrl(sticker)
    }

    /**
     * Returns the remembered ids only when the pending sticker has the same id, and an empty list
     * otherwise.
     */
    fun getKuruTrimIds(stickerId: Long): List<Int> {
        val info = pendingKuruInfo
        return if (info != null && info.sticker.stickerId == stickerId) {
            info.kuruTrimIds
        } else {
            emptyList()
        }
    }

    fun isPendingSticker(stickerView: StickerV2View): Boolean {
        val info = pendingKuruInfo ?: return false
        // A view without a sticker id is compared as 0.
        return info.sticker.stickerId == (stickerView.stickerId ?: 0L)
    }

    /**
     * Loads the sticker with slidable values and builds a SnowTextStyle from the last item that
     * has a text sticker. It uses the constructor without a pixel font size and sets the content
     * path to the loaded path.
     */
    fun loadTextStyle(stickerView: StickerV2View): Maybe<DecorationTextStyle?> {
        return prepareStickerTrim(stickerView.stickerId!!, true)
            .map { pair ->
                var style: DecorationTextStyle? = null
                pair.second.items.forEach { item ->
                    val textSticker = item.textSticker
                    if (textSticker != null) {
                        style = SnowTextStyle(
                            pair.second.stickerId,
                            textSticker,
                            pair.second.items,
                            pair.first
                        ).apply {
                            contentPath = pair.first
                        }
                    }
                }
                style
            }
    }

    /**
     * The stored name of the sticker, shown as the title of the effect made from it; null when
     * the sticker is not stored.
     */
    fun getTitle(stickerId: Long): String? =
        stickerRepository.getStickers(stickerId).blockingGet()?.firstOrNull()?.name

    /**
     * A single callback, held in completionListener and set through setCompletionListener.
     */
    interface TrimCompletionListener {
        fun onComplete()
    }
}
