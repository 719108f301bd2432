/*
 * Holds the state of the text decoration editor and passes it between screens through Rx subjects.
 * The state is the current, backup and selected text items, the image in edit, a per-style cache
 * of alignment and color, and tag lists. Screens emit through the post* and show* methods and
 * subscribe through the exposed event properties. BehaviorSubjects replay their latest value to
 * new subscribers, and PublishSubjects reach only current ones. A recommended text item is loaded
 * by reading the text packs on the io scheduler, downloading the first pack's sticker and building
 * an item from its first text or caption sticker, with the shared default item as fallback.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.BackpressureStrategy
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application
import android.text.TextPaint

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.presentation.editor.EditorPanelMode
import com.quavetia.stuckyi.presentation.editor.text.data.ColorChangeableMenuObject
import com.quavetia.stuckyi.presentation.editor.text.data.LiveDataHolder
import com.quavetia.stuckyi.presentation.editor.text.data.TextEditEvent
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuType
import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore
import com.quavetia.stuckyi.presentation.text.DecorationEditSession
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.ColorChangeableType
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.data.TextType
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.fendezo.vitacn.R

import java.util.ArrayList

import unnamed.EventTracker.EventType as AnalyticsEventType
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.AnimationDataHolder.AnimationUpdatedData
import unnamed.DensityUtils
import unnamed.EffectCategory
import unnamed.StoreFavoriteManager2
import unnamed.StickerRepository
import unnamed.StickerViewItem2
import unnamed.TextFitter
import javax.inject.Inject

class TextEditorViewModel @Inject constructor(
    application: Application,
) : AndroidViewModel(application) {
    /**
     * Field-injected on top of constructor injection, so reading any of these lateinit properties
     * before injection has run throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var stickerRepository: StickerRepository
    @Inject
    lateinit var itemFavoriteRepository: StoreFavoriteManager2
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    @Inject
    lateinit var ttsRepository: TtsUsageStore
    @Inject
    lateinit var stickerDownloader: ContentDownloader

    /**
     * Starts at 0 x 0 and is read back through surfaceSize, so callers see zero until a real size
     * is assigned.
     */
    var mediaSize: SizeCompat = SizeCompat(0, 0)

    /**
     * Both tag lists are created on the first add and are only emptied afterwards by clearTags,
     * never set back to null.
     */
    private var tagList: MutableList<String>? = null
    private var secondaryTagList: MutableList<String>? = null

    /**
     * Written only by selectDefaultTextItem, updateTextItem and resetCurrentTextItem.
     */
    var currentTextItem: DecorationTextItem? = null
        private set

    /**
     * Holds a copy when updateTextItem is called with isBackup true, and is set to null by any
     * other updateTextItem call.
     */
    var backupTextItem: DecorationTextItem? = null

    var currentMenu: TextMenuItem? = null

    var selectedTextItem: DecorationTextItem? = null

    var editingImageItem: DecorationImageItem? = null
        private set

    /**
     * Read back through textChangedActionsReady.
     */
    var pendingSubmit = false

    val textLayoutHelper: TextFitter = TextFitter(TextPaint())

    /**
     * The CONTROL default gives isEditing a value before any setEditorMode call, and isEditing
     * casts this field, so it must stay a BehaviorSubject.
     */
    private val editorModeSubject: Subject<EditorPanelMode> = BehaviorSubject.createDefault<EditorPanelMode>(EditorPanelMode.CONTROL)

    init {
        editorModeSubject.toFlowable(BackpressureStrategy.LATEST)
    }

    private val textItemSubject = PublishSubject.create<DecorationTextItem>()
    private val viewTagSubject = PublishSubject.create<String>()
    val visibilityState = MutableLiveData<Boolean>()

    init {
        LiveDataHolder()
    }

    /**
     * Rebound to the text style by selectDefaultTextItem and updateTextItem, but not by
     * resetCurrentTextItem.
     */
    val colorChangeableMenu = ColorChangeableMenuObject()
    private val textStyleCache = TextStyleStore()
    private val mediaSubject = PublishSubject.create<AnimationUpdatedData>()
    /**
     * The Triple carries the animation (AnimationModel.empty when none), the anchor duration, and
     * whether character animation applies; being a BehaviorSubject, it replays the last trim's
     * values to late subscribers.
     */
    private val animationSubject = BehaviorSubject.create<Triple<AnimationModel, Long, Boolean>>()
    private val refreshSubject = PublishSubject.create<Unit>()
    private val dismissSubject = PublishSubject.create<Unit>()
    private val menuSubject = BehaviorSubject.create<TextMenuItem>()
    private val textItemRelay = BehaviorSubject.create<DecorationTextItem>()
    private val textDataSubject = PublishSubject.create<TextEditEvent>()
    private val textStyleSubject = PublishSubject.create<DecorationTextState>()
    private val decorationSelectSubject = PublishSubject.create<Pair<DecorationType?, DecorationItem?>>()
    private val selectedIndexSubject = PublishSubject.create<Int>()
    private val completeSubject = PublishSubject.create<Unit>()
    private val durationRangeSubject = BehaviorSubject.create<Pair<Long, Long>>()
    /**
     * Its tags back pendingChanges, and applyTrimToEditor hands image items to it.
     */
    val textSpanManager = DecorationEditSession()
    private val showTextMenuSubject = PublishSubject.create<Unit>()
    private val showStyleSubject = PublishSubject.create<Unit>()
    private val contentsAlertSubject = PublishSubject.create<Pair<Boolean, String>>()

    /**
     * Each TTS subject is exposed only through an Observable alias, so outside code can subscribe
     * but must emit through the post* methods.
     */
    private val ttsTooltipSubject = PublishSubject.create<Unit>()
    private val ttsTooltipEvent: Observable<Unit> = ttsTooltipSubject

    private val inputLimitSubject = PublishSubject.create<Boolean>()
    private val inputLimitEvent: Observable<Boolean> = inputLimitSubject

    private val showTtsFragmentSubject = PublishSubject.create<Pair<String, Int>>()
    private val showTtsFragmentEvent: Observable<Pair<String, Int>> = showTtsFragmentSubject

    private val readyTtsFragmentSubject = PublishSubject.create<Unit>()
    private val readyTtsFragmentEvent: Observable<Unit> = readyTtsFragmentSubject

    private val destroyTtsFragmentSubject = PublishSubject.create<Unit>()
    private val destroyTtsFragmentEvent: Observable<Unit> = destroyTtsFragmentSubject

    private val startEditTtsTextSubject = PublishSubject.create<String>()
    private val startEditTtsTextEvent: Observable<String> = startEditTtsTextSubject

    private val endEditTtsTextSubject = PublishSubject.create<Unit>()
    private val endEditTtsTextEvent: Observable<Unit> = endEditTtsTextSubject

    private val editTtsToastSubject = PublishSubject.create<String>()
    private val editTtsToastEvent: Observable<String> = editTtsToastSubject

    /**
     * These getters return the subjects themselves, so holders can emit as well as subscribe; only
     * the Observable-typed ones are subscribe-only.
     */
    val mediaEvent: PublishSubject<AnimationUpdatedData> get() = mediaSubject
    val animationEvent: BehaviorSubject<Triple<AnimationModel, Long, Boolean>> get() = animationSubject
    val refreshEvent: PublishSubject<Unit> get() = refreshSubject
    val dismissEvent: PublishSubject<Unit> get() = dismissSubject
    val menuEvent: BehaviorSubject<TextMenuItem> get() = menuSubject
    val textItemRelayEvent: BehaviorSubject<DecorationTextItem> get() = textItemRelay
    val textDataEvent: PublishSubject<TextEditEvent> get() = textDataSubject
    val textStyleEvent: PublishSubject<DecorationTextState> get() = textStyleSubject
    val decorationSelectEvent: PublishSubject<Pair<DecorationType?, DecorationItem?>> get() = decorationSelectSubject
    val selectedIndexEvent: PublishSubject<Int> get() = selectedIndexSubject
    val completeEvent: PublishSubject<Unit> get() = completeSubject
    val durationRangeEvent: BehaviorSubject<Pair<Long, Long>> get() = durationRangeSubject
    val showTextMenuEvent: PublishSubject<Unit> get() = showTextMenuSubject
    val showStyleEvent: PublishSubject<Unit> get() = showStyleSubject
    /**
     * Fed by showTextStyleToast and showCollageWarning.
     */
    val contentsAlertEvent: Observable<Pair<Boolean, String>> get() = contentsAlertSubject

    val textItemEvent: PublishSubject<DecorationTextItem> get() = textItemSubject

    val viewTagEvent: PublishSubject<String> get() = viewTagSubject

    val ttsTooltipObservable: Observable<Unit> get() = ttsTooltipEvent
    val inputLimitObservable: Observable<Boolean> get() = inputLimitEvent
    val showTtsFragmentObservable: Observable<Pair<String, Int>> get() = showTtsFragmentEvent
    val readyTtsFragmentObservable: Observable<Unit> get() = readyTtsFragmentEvent
    val destroyTtsFragmentObservable: Observable<Unit> get() = destroyTtsFragmentEvent
    val startEditTtsTextObservable: Observable<String> get() = startEditTtsTextEvent
    val endEditTtsTextObservable: Observable<Unit> get() = endEditTtsTextEvent
    val editTtsToastObservable: Observable<String> get() = editTtsToastEvent

    /**
     * Duplicates are kept, because the list is an ArrayList with no membership check.
     */
    fun addTag(tag: String) {
        if (tagList == null) {
            tagList = ArrayList()
        }
        tagList?.add(tag)
    }

    fun addSecondaryTag(tag: String) {
        if (secondaryTagList == null) {
            secondaryTagList = ArrayList()
        }
        secondaryTagList?.add(tag)
    }

    /**
     * resetTts, stopTts and startTts each only bump one counter in ttsRepository; the same
     * counters are read back by ttsLimit, ttsStartIndex and ttsEndIndex respectively.
     */
    fun resetTts() {
        ttsRepository.incrementEditTextToastCount()
    }

    fun stopTts() {
        ttsRepository.incrementToastShownCount()
    }

    fun startTts() {
        ttsRepository.incrementTooltipOn2DepthShownCount()
    }

    fun setTtsEnabled(enabled: Boolean) {
        ttsRepository.setHasTtsUsed(enabled)
    }

    fun addTtsTag(tag: String) {
        ttsRepository.addTag(tag)
    }

    fun hasTtsTag(tag: String): Boolean = ttsRepository.containsTag(tag)

    /**
     * 텍스트 메뉴 카테고리 선택을 Analytics로 기록합니다.
     *
     * @param menu 선택된 메뉴 아이템
     * @param isCoverMenu 커버 전용 메뉴 여부
     */
    fun trackMenuAnalytics(
        menu: TextMenuItem,
        isCoverMenu: Boolean,
    ) {
        // Cover ids are fixed for the first three types, and templates are shifted past them; e.g.
        // a TEMPLATE menu with menuId 1 logs 3, and any other type logs -1.
        if (isCoverMenu) {
            val id =
                when (menu.type) {
                    TextMenuType.KEYBOARD -> 0
                    TextMenuType.FONT -> 1
                    TextMenuType.STYLE -> 2
                    TextMenuType.TEMPLATE -> menu.menuId + 2
                    else -> -1
                }

            analyticsExecutor.logEvent(
                AnalyticsEventType.COVER_TEXT_CATEGORY,
                AnalyticsParam(
                    itemId = id,
                ),
            )
        } else {
            // Outside cover mode the menuId is logged unchanged, except STORE, which logs -2.
            val id =
                when (menu.type) {
                    TextMenuType.STORE -> -2
                    else -> menu.menuId
                }

            analyticsExecutor.logEvent(
                AnalyticsEventType.TEXT_CATEGORY,
                AnalyticsParam(
                    itemId = id,
                ),
            )
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun handleIndexChange(integer: Int?) {
    }

    /**
     * An empty list replaces defaultTextItem with a fresh instance and emits it, so later identity
     * checks against defaultTextItem compare with this newer object. Only the first entry is used,
     * and its data must be a StickerV2View with a stickerId, or the cast or !! throws.
     */
    private fun resolveRecommendedTextItem(list: List<StickerViewItem2>): Maybe<DecorationTextItem> {
        if (list.isEmpty()) {
            defaultTextItem = DecorationTextItem.createWithStyle()
            return Maybe.just(defaultTextItem)
        }

        val firstItem = list.first()
        val item = firstItem.data!!.item as StickerV2View
        val id = item.stickerId!!
        // A missing version is treated as 0.
        val version = item.version ?: 0L

        // The downloaded sticker is loaded from its folder into a Pair of content path and
        // Sticker, which buildTextStyleItem turns into an item.
        return stickerDownloader
            .downloadSticker(id, version, null, null, null)
            .flatMap { stickerDownloader.stickerFilterLoader.invoke(it, null, true) }
            .map { buildTextStyleItem(firstItem, it) }
    }

    /**
     * The style of the text template [item] (a text sticker of a template page): the sticker is
     * downloaded and read from its folder; empty when it holds no text style.
     */
    fun loadTemplateStyle(item: StickerViewItem2): Maybe<DecorationTextStyle> {
        // The same cast and !! rules as resolveRecommendedTextItem apply, but no subscribeOn is
        // added, so the chain runs wherever the caller subscribes.
        val view = item.data!!.item as StickerV2View
        return stickerDownloader
            .downloadSticker(view.stickerId!!, view.version ?: 0L, null, null, null)
            .flatMap { stickerDownloader.stickerFilterLoader.invoke(it, null, true) }
            .map { buildTextStyleItem(item, it) }
            .filter { it !== defaultTextItem }
            .map { it.textStyle }
    }

    /**
     * Used as a sentinel by identity: buildTextStyleItem returns this very instance on failure,
     * and loadTemplateStyle filters it out.
     */
    private var defaultTextItem: DecorationTextItem =
        DecorationTextItem.createWithStyle()

    private fun buildTextStyleItem(
        firstItem: StickerViewItem2,
        pair: Pair<String, Sticker>,
    ): DecorationTextItem {
        // An empty content path means nothing was loaded, so the default item is returned.
        if (pair.first.isEmpty()) return defaultTextItem

        val textStyle: DecorationTextStyle? =
            pair.second.items.let { items ->
                var result: DecorationTextStyle? = null
                // Items are scanned in order and the scan stops at the first one holding a text or
                // caption sticker; within one item, textSticker is checked before captionSticker.
                for (item in items) {
                    result =
                        when {
                            item.textSticker != null -> {
                                // The property is copied into a local so it can be smart-cast to
                                // non-null for the constructor.
                                val textSticker = item.textSticker
                                if (textSticker != null) {
                                    SnowTextStyle(
                                        id = pair.second.stickerId,
                                        textSticker = textSticker,
                                        stickerItems = pair.second.items,
                                        contentPath = pair.first,
                                    ).also {
                                        // Besides repeating the constructor's stickerItems and
                                        // contentPath, this converts the sticker's fontSize to
                                        // pixels with DensityUtils.toPixel.
                                        it.stickerItems = pair.second.items
                                        it.contentPath = pair.first
                                        it.pixelFontSize = DensityUtils.toPixel(textSticker.fontSize)
                                    }
                                } else {
                                    null
                                }
                            }

                            item.captionSticker != null -> {
                                val captionSticker = item.captionSticker
                                if (captionSticker != null) {
                                    CaptionTextStyle(
                                        id = pair.second.stickerId,
                                        textType = TextType.SUBTITLE,
                                        colorChangeableType = ColorChangeableType.ALL,
                                        captionSticker = captionSticker,
                                    ).also {
                                        // The style is filled from the caption sticker first, so
                                        // the cached alignment and color for the same style id,
                                        // when present, override the sticker's values.
                                        it.update(captionSticker)
                                        applyCachedStyle(it)
                                    }
                                } else {
                                    null
                                }
                            }

                            else -> null
                        }
                    if (result != null) break
                }
                result
            }

        return if (textStyle == null) {
            defaultTextItem
        } else {
            // The view tag is "textView" followed by the epoch milliseconds, so items built in
            // different milliseconds get different tags.
            DecorationTextItem(
                textStyle,
                textStyle.defaultText,
                "textView" + System.currentTimeMillis(),
                categoryId = firstItem.categoryId,
            )
        }
    }

    /**
     * Unlike resetCurrentTextItem, this also binds the color menu to the default style.
     */
    fun selectDefaultTextItem() {
        currentTextItem = defaultTextItem
        colorChangeableMenu.bindTextStyle(defaultTextItem.textStyle)
    }

    fun updateTextItem(
        textItem: DecorationTextItem,
        isBackup: Boolean = false,
    ) {
        // Copies are stored and cast back from copy(), so later edits to the caller's item do not
        // reach currentTextItem or backupTextItem.
        backupTextItem = if (isBackup) textItem.copy() as DecorationTextItem else null
        currentTextItem = textItem.copy() as DecorationTextItem
        colorChangeableMenu.bindTextStyle(currentTextItem!!.textStyle)
    }

    /**
     * Only points currentTextItem at the shared default; the color menu keeps whatever style it
     * was last bound to.
     */
    fun resetCurrentTextItem() {
        currentTextItem = defaultTextItem
    }

    fun setEditorMode(mode: EditorPanelMode) {
        editorModeSubject.onNext(mode)
    }

    fun postDestroyTtsFragment() {
        destroyTtsFragmentSubject.onNext(Unit)
    }

    fun postEndEditTtsText() {
        endEditTtsTextSubject.onNext(Unit)
    }

    fun postInputLimitState(isLimit: Boolean) {
        inputLimitSubject.onNext(isLimit)
    }

    /**
     * Emits on the start-edit subject, so it reaches startEditTtsTextObservable and
     * onStartEditing, not viewTagEvent.
     */
    fun postViewTag(viewTag: String) {
        startEditTtsTextSubject.onNext(viewTag)
    }

    fun postTtsEditToast(tag: String) {
        editTtsToastSubject.onNext(tag)
    }

    fun postShowTtsTooltip() {
        ttsTooltipSubject.onNext(Unit)
    }

    fun postShowTtsFragment(
        ttsText: String,
        i: Int,
    ) {
        showTtsFragmentSubject.onNext(ttsText to i)
    }

    fun postReadyTtsFragment() {
        readyTtsFragmentSubject.onNext(Unit)
    }

    /**
     * fromCallable defers the blocking textPacks read until subscription, and subscribeOn moves
     * that read onto the io scheduler.
     */
    fun loadRecommendedTextItem(): Maybe<DecorationTextItem> =
        Maybe
            .fromCallable { loadRecommendList() }
            .subscribeOn(Schedulers.io())
            .flatMap { resolveRecommendedTextItem(it) }

    /**
     * The limit minus the characters used this month, with no clamping; e.g. a limit of 1000 and
     * 250 used gives 750, and usage above the limit gives a negative number.
     */
    val remainingTtsDuration get() = ttsTextLength - ttsRepository.getNumOfCharUsedPerMonth()

    val ttsLimit
        get() = ttsRepository.getEditTextToastShownCount()

    val ttsStartIndex
        get() = ttsRepository.getToastShownCount()

    val ttsEndIndex
        get() = ttsRepository.getTooltipOn2DepthShownCount()

    val ttsTextLength
        get() = ttsRepository.getTtsUsedLimit()

    val isTtsAvailable: Boolean
        get() = ttsRepository.hasTtsUsed()

    // 텍스트 카테고리 상태가 있고 아직 확인되지 않았는지 여부
    fun hasUncheckedTextCategory(): Boolean {
        // Returns false when the repository has no status entry for the TEXT category.
        val status = stickerRepository.categoryStatusMap[EffectCategory.TEXT]
        return status != null && !status.isChecked()
    }

    /**
     * Empties the tag lists when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        clearTags()
    }

    private fun loadRecommendList(): List<StickerViewItem2> =
        stickerRepository.textPacks.blockingGet()

    fun clearTags() {
        tagList?.clear()
        secondaryTagList?.clear()
    }

    /**
     * Mutates the given style in place and returns the same instance; with no cached entry for the
     * id, the style is left as it was.
     */
    fun applyCachedStyle(style: DecorationTextStyle): DecorationTextStyle {
        val status = textStyleCache.getStatus(style.id)
        if (status != null) {
            style.textAlign = status.align
            style.mTextColor = status.fontColor
        }
        return style
    }

    /**
     * Stores alignment and text color under the style id, so a later applyCachedStyle on a style
     * with the same id restores them.
     */
    fun saveStyleToCache(style: DecorationTextStyle) {
        textStyleCache.updateStatus(
            style.id,
            style.textAlign,
            style.mTextColor,
        )
    }

    fun clearTextStyles() {
        textStyleCache.retainOnly()
    }

    fun applyTrimToEditor(
        trim: DecorationTrim,
        isPlaying: Boolean = true,
    ) {
        // Text trims push the item to textItemRelay, and the !! throws on a null item after
        // selectedTextItem has already been set. Image trims keep a copy in editingImageItem but
        // pass the original to textSpanManager, and always report character animation as true.
        // Other decoration types change nothing.
        if (trim.decorationType == DecorationType.TEXT) {
            val decoItem = trim.source.decorationItem as DecorationTextItem?

            selectedTextItem = decoItem
            textItemRelay.onNext(decoItem!!)

            val animation = trim.source.animationModel
            animationSubject.onNext(
                Triple(
                    animation ?: AnimationModel.empty,
                    trim.anchor.duration,
                    trim.supportCharAnimation(),
                ),
            )
        } else if (trim.decorationType == DecorationType.IMAGE) {
            editingImageItem = trim.source.decorationItem.copy() as DecorationImageItem

            textSpanManager.selectItem(trim.source.decorationItem as DecorationImageItem, isPlaying)

            val animation = trim.source.animationModel

            animationSubject.onNext(
                Triple(
                    animation ?: AnimationModel.empty,
                    trim.anchor.duration,
                    true,
                ),
            )
        }
    }

    /**
     * Always emits true with the same text style message, unlike showCollageWarning, which can
     * emit false.
     */
    fun showTextStyleToast() {
        contentsAlertSubject
            .onNext(
                true to
                    StuckyiApplication
                        .getInstance()
                        .getString(R.string.text_style_toast_en_desc),
            )
    }

    /**
     * Emits in both cases: true with the message for a CollageTextStyle, otherwise false with an
     * empty string so subscribers can hide the alert. The return value tells the caller which case
     * applied.
     */
    fun showCollageWarning(
        item: DecorationTextItem,
        contentsAlertTextResId: Int = R.string.text_style_toast_en_desc,
    ): Boolean =
        if (item.textStyle is CollageTextStyle) {
            contentsAlertSubject.onNext(
                true to
                    StuckyiApplication
                        .getInstance()
                        .getString(contentsAlertTextResId),
            )
            true
        } else {
            contentsAlertSubject.onNext(false to "")
            false
        }

    var decorationTrims: List<DecorationTrim>? = null

    // text creator: the streams and state under the names DecorationEditFragment's text extensions use

    /** A text item to put back at its place (the template text input's OK). */
    val onTextCentered: Observable<DecorationTextItem> get() = textItemEvent

    val textChangedActions: Observable<DecorationTextState> get() = textStyleEvent

    val textEditEvents: Observable<TextEditEvent> get() = textDataEvent

    val animationDataChanged: Observable<AnimationUpdatedData> get() = mediaEvent

    /** The text-to-speech page closed: the decoration is let go. */
    val onDeselect: Observable<Unit> get() = destroyTtsFragmentObservable

    /** The text of this tag is being edited for speech. */
    val onStartEditing: Observable<String> get() = startEditTtsTextObservable

    /**
     * Emits when postEndEditTtsText is called.
     */
    val onEndEditing: Observable<Unit> get() = endEditTtsTextObservable

    /** The tags of the decorations touched in this edit session; cleared when a new text is started. */
    val pendingChanges: MutableList<String> get() = textSpanManager.tags

    /** A submit is pending: no new text is started meanwhile. */
    val textChangedActionsReady: Boolean get() = pendingSubmit

    /** The size of the video surface the texts are placed on. */
    val surfaceSize: SizeCompat get() = mediaSize

    /** A text is being created or edited (the panel is in CREATE mode). */
    val isEditing: Boolean
        get() = (editorModeSubject as BehaviorSubject<EditorPanelMode>).value == EditorPanelMode.CREATE

    /**
     * true maps to CREATE and false to CONTROL, so isEditing reads back true only after
     * setEditing(true); any other mode set through setEditorMode also reads as false.
     */
    fun setEditing(editing: Boolean) = setEditorMode(if (editing) EditorPanelMode.CREATE else EditorPanelMode.CONTROL)
    // sticker chooser

    /** The open sticker chooser session. */
    val stickerSelection = StickerSelection()

    /** The size of the decoration layout the chooser places new stickers in (0 x 0 until measured). */
    var layoutSize: SizeCompat = SizeCompat(0, 0)

    /** The sticker in edit (null while the chooser adds new ones). */
    fun setEditingItem(item: DecorationImageItem?) {
        // Stores the given reference as it is, whereas applyTrimToEditor stores a copy.
        editingImageItem = item
    }
}
