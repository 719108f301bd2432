package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.caption.AutoCaptionFragment
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.getCapturedItem
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.common.view.navigator.BaseNavigator
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.presentation.viewmodel.adjustDecoration
import com.quavetia.stuckyi.presentation.viewmodel.findDecorationByTag
import com.quavetia.stuckyi.presentation.viewmodel.updateDecorationExpression
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.quavetia.stuckyi.presentation.editor.chromakey.ChromakeyFragment
import com.quavetia.stuckyi.presentation.editor.chromakey.ChromakeyParam
import io.reactivex.rxkotlin.addTo
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent
import com.quavetia.stuckyi.ui.decoration.view.DecoEventStatus

/**
 * The text / sticker sub menu of the editor: one screen for both decoration kinds ([isSticker]
 * picks which), opened from SubMenuFragment.create for EditorMenuType.TEXT and STICKER. Its
 * decoration layer (binding.layoutDeco) holds the text and sticker views over the preview; the
 * chooser, text creator and layout observer behaviour is written as extensions of this class
 * (StickerChooser.kt, TextCreatorExtensionsKt.kt, DecorationLayoutObserver.kt).
 * Its fields are written by EditorFragmentInjector.
 */
class DecorationEditFragment : MediaSubMenuFragment<EditorBinding>() {

    lateinit var colorPicker: ColorPickerViewModel
        @javax.inject.Inject set

    lateinit var contentsDownloadMediator: MediaDownloadManager
        @javax.inject.Inject set

    /** The sticker chooser's lists (packs, favourites, the selected item). */
    lateinit var decoViewModel: StickerViewModel2
        @javax.inject.Inject set

    /** The text being edited (style, font, colour). */
    lateinit var decorationViewModel: TextEditorViewModel
        @javax.inject.Inject set

    lateinit var progressDialogController: LazyFragmentProvider<ProgressDialogFragment>
        @javax.inject.Inject set

    /** Downloads fonts and stickers the chosen decoration needs. */
    lateinit var fontDownloader: StickerDownloadManager
        @javax.inject.Inject set

    /** The sticker store data (packs, thumbnails) the chooser shows. */
    lateinit var imageLoader: StickerRepository
        @javax.inject.Inject set

    lateinit var stickerViewModel: StickerTrimViewModel
        @javax.inject.Inject set

    /** The auto caption state. */
    lateinit var autoCaptionViewModel: EditorViewModel3
        @javax.inject.Inject set

    /** Sticker menu (true) or text menu (false), from the arguments. */
    val isSticker: Boolean
        get() = arguments?.getBoolean(EXTRA_IS_STICKER, false) ?: false

    /** The layer opened as a new one (no trim of it existed before the menu opened). */
    val isNewLayer: Boolean
        get() = arguments?.getBoolean(EXTRA_IS_NEW_LAYER, false) ?: false

    /** The text menu's type for both: the navigator lays the decoration layers out for TEXT only (a STICKER one is no layer timeline). */
    override val editorMenuType: EditorMenuType
        get() = EditorMenuType.TEXT

    /** The editor's player and project state (the handlers of this screen seek and read it). */
    val playerViewModel: EditorViewModel2
        get() = mediaViewModel

    /** The same editor view model, under the name the chooser and text creator extensions use. */
    val videoEditorViewModel: EditorViewModel2
        get() = mediaViewModel

    /** The same editor view model, under the names the layout observer and text creator extensions use. */
    val viewModel: EditorViewModel2
        get() = mediaViewModel

    val editorViewModel: EditorViewModel2
        get() = mediaViewModel

    /** The text in edit, under the name the chooser and text creator extensions use. */
    val editorTextViewModel: TextEditorViewModel
        get() = decorationViewModel

    /** The decoration layer over the preview (texts and stickers). */
    val layoutDeco: DecorationLayout
        get() = binding.layoutDeco

    /** The sub menu bar of this screen. */
    val menuViewModel: MenuViewModel
        get() = submenuViewModel

    /** The view with [id] in this screen's view, looked up once and kept until the view goes. */
    fun findCachedViewById(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    override fun createCommonBinding(view: View): TimelineEditorBinding {
        return TimelineEditorBinding.bind(view)
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): EditorBinding {
        return EditorBinding.inflate(inflater, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        isFromTimelineLayer = arguments?.getBoolean(EXTRA_IS_FROM_TIMELINE, false) ?: false
        super.onActivityCreated(savedInstanceState)
        // Opened for a landing (StickerMenuFragmentFactory / TextMenuFragmentFactory), the menu opens on its sticker chooser or
        // text creator (once the layer is laid out), as the effect menu opens its chooser.
        if (savedInstanceState == null && isNewLayer && subFragmentName == "StickerChooserFragment") {
            view?.post { onItemSelected(if (isSticker) EditorMenuItem.StickerButton() else EditorMenuItem.TextButton()) }
        }
    }

    override fun onItemSelected(item: EditorMenuItem) {
        // Every menu action pauses playback and clears the highlight before it acts.
        if (mediaViewModel.isPlaying()) {
            mediaViewModel.setPlaybackLocked()
        }
        mediaViewModel.setHighlightedIndex(null)
        when (item) {
            is EditorMenuItem.DeleteAltButton -> {
                // Deletes the decoration in edit; nothing happens when none is captured.
                val tag = binding.layoutDeco.getCapturedItem().tag
                if (tag.isNotEmpty()) {
                    binding.layoutDeco.removeDecorationByTag(tag, true)
                }
            }
            is EditorMenuItem.TextButton -> onClickTextCreateMenu()
            is EditorMenuItem.StickerButton -> showStickerChooser(null)
            is EditorMenuItem.GiphyButton -> showGiphyChooser(null)
            is EditorMenuItem.CopyTabButton -> copyCaptureItem()
            is EditorMenuItem.SplitTabButton -> splitCaptureItem()
            // Cut from now moves the start of the decoration in edit to the playhead, cut until now its end.
            is EditorMenuItem.CutFromNowTabButton, is EditorMenuItem.CutUntilNowTabButton -> editorViewModel.findDecorationByTag(binding.layoutDeco.getCapturedItem().tag)?.let { trim ->
                val fromNow = item is EditorMenuItem.CutFromNowTabButton
                editorViewModel.adjustDecoration(trim.id, menuViewModel.lastSelectedTime - if (fromNow) trim.anchor.startPresentationTimeUsInWorld else trim.anchor.endPresentationTimeUs, fromNow)
                editorViewModel.updateTrim(trim)
                editorViewModel.onStackChanged(
                    if (trim.decorationType == DecorationType.TEXT) {
                        if (fromNow) EditorLabel.TextLabel.CutFromNowTextLabel else EditorLabel.TextLabel.CutUntilNowTextLabel
                    } else if (fromNow) EditorLabel.StickerLabel.CutFromNowStickerLabel else EditorLabel.StickerLabel.CutUntilNowStickerLabel
                )
            }
            // The chroma key of the sticker in edit (the image menu offers it for a sticker that supports it).
            is EditorMenuItem.ChromakeyAltButton -> (binding.layoutDeco.mCaptureTrim as? DecorationTrim)?.let { trim ->
                val isGiphy = (trim.source.decorationItem as? DecorationImageItem)?.isGiphy() == true
                addChildFragment(R.id.match_fragment_area, "ChromakeyFragment") { ChromakeyFragment.create(ChromakeyParam.Sticker(trim.id, isGiphy)) }
            }
            // Auto caption opens its page over this screen, under the tag the editor's back press and undo state look it up by.
            is EditorMenuItem.AutoCaptionButton -> addChildFragment(R.id.match_fragment_area, "EditorAutoCaptionFragment") { AutoCaptionFragment.newInstance(menuViewModel.lastSelectedTime) }
            // Edit and animation do what the captured decoration's own edit and animation handles do (DecorationLayoutObserver).
            is EditorMenuItem.MediaEditButton -> binding.layoutDeco.decoEventSubject.onNext(DecoEvent(DecoEventStatus.EDIT, binding.layoutDeco.getCapturedItem()))
            is EditorMenuItem.AnimationButton -> binding.layoutDeco.decoEventSubject.onNext(DecoEvent(DecoEventStatus.ANIMATION, binding.layoutDeco.getCapturedItem()))
            // A keyframe of the captured decoration's transform at the play head (its time counted from the trim's start), as a move of a decoration with keyframes records one.
            is EditorMenuItem.KeyframeAddButton -> mediaViewModel.findDecorationByTag(binding.layoutDeco.getCapturedItem().tag)?.takeIf { item.isEnabled }?.let { trim ->
                val gl = trim.source.displayObject
                val text = trim.decorationItem as? DecorationTextItem
                (trim.source.keyFrameModel ?: KeyFrameModel().also { trim.source.keyFrameModel = it }).addKeyFrame(
                    mediaViewModel.frameCounter.get() - trim.anchor.startPresentationTimeUsInWorld,
                    GLDisplayObject.Transform(gl.normalizedCenterX, gl.normalizedCenterY, gl.rotation, gl.scaleX, gl.scaleY),
                    text?.scaledValue,
                    text?.isFilType()
                )
                mediaViewModel.updateTrim(trim)
                addKeyFrame(trim.decorationType, trim.isGiphy())
                submenuViewModel.deselectKeyFrameMenu()
                mediaViewModel.onStackChanged(if (trim.decorationType == DecorationType.TEXT) EditorLabel.TextLabel.KeyframeTextLabel else EditorLabel.StickerLabel.KeyframeStickerLabel)
            }
            // The captured decoration's keyframe at the play head goes, as the mosaic menu's delete does: the decoration takes the transform the other keyframes give there, and the button turns back into add.
            is EditorMenuItem.KeyframeDeleteButton -> mediaViewModel.findDecorationByTag(binding.layoutDeco.getCapturedItem().tag)?.takeIf { item.isEnabled }?.let { trim ->
                val keyFrameModel = trim.source.keyFrameModel ?: return
                val time = mediaViewModel.frameCounter.get() - trim.anchor.startPresentationTimeUsInWorld
                val removed = keyFrameModel.removeFrame(time)
                trim.source.displayObject.applyTransform(keyFrameModel.getCurrentTransform(time) ?: keyFrameModel.lastTransform ?: removed)
                mediaViewModel.updateTrim(trim)
                deleteKeyFrame(trim.decorationType, trim.isGiphy())
                submenuViewModel.removeKeyFrameMenu()
                mediaViewModel.onStackChanged(if (trim.decorationType == DecorationType.TEXT) EditorLabel.TextLabel.KeyframeTextLabel else EditorLabel.StickerLabel.KeyframeStickerLabel)
            }
            // The voice-over (TTS) of the text in edit, shown by the text creator's showTtsFragment; a locked item (the month's characters used up) only shows its reason.
            is EditorMenuItem.TextTtsButton -> if (!item.isEnabled) mediaViewModel.showToast(item.label.orEmpty()) else (binding.layoutDeco.getCapturedItem() as? DecorationTextItem)?.let { text ->
                mediaViewModel.findDecorationByTag(text.tag)?.let { trim -> decorationViewModel.postShowTtsFragment(text.text, trim.id) }
            }
            // The other items (add, style ...) are taken by the chooser and text creator
            // extensions of this screen.
            else -> Unit
        }
    }

    override fun bindViewModels() {
        super.bindViewModels()
        initTextCreatorViewModel()
        initTextUI()
        bindStickerChooserEvents()
        bindStickerEvents()
        observeDecorationLayout()
        bindDecorationLayoutSizes()
    }

    /**
     * The decoration layer covers the video surface (the canvas at its ratio, originalSize) and
     * takes its size each time the surface changes, as the other menus' decoration layers do: its
     * views are placed in the surface's own coordinates (the view size is the surface size), and
     * it takes the touches that move them.
     */
    private fun bindDecorationLayoutSizes() {
        binding.layoutDeco.isTouchable = true
        fitDecorationLayoutToSurface(binding.layoutDeco) { size -> decorationViewModel.mediaSize = size }
    }

    override fun popSubMenu() {
        binding.layoutDeco.deselect(isController = true)
    }

    override fun onDestroyView() {
        clearViewCache()
        super.onDestroyView()
    }

    // text creator
    /** The stack restore waiting for this screen's decoration changes (TextTrimChangeHandler, the text edit events). */
    val stackCallback = StackCallback()

    val textStyleHolder = TextStyleHolder()

    /** The animation change being applied to the captured decoration (null: none, a text is being created). */
    var animationUpdate: AnimationDataHolder.AnimationUpdatedData? = null
        private set

    fun setCallback(data: AnimationDataHolder.AnimationUpdatedData?) {
        animationUpdate = data
    }

    /**
     * Opens a child page of this screen (the text editor ...) over its menu, unless one with [tag]
     * is open, and records [label] on the stack.
     */
    fun showChildFragment(tag: String, label: EditorLabel, fragmentProvider: () -> Fragment) {
        addChildFragment(R.id.match_fragment_area, tag, fragmentProvider)
        mediaViewModel.onStackChanged(label)
    }

    /** The timeline shows the layer tracks (the navigator is the media layer navigator). */
    fun isMediaLayerMode(): Boolean = navigator is MediaLayerNavigatorBridge

    /** Checks the place of a decoration from [start] for [duration] on the layer tracks, against the trims [matcher] counts. */
    fun checkDecorationSplitAvailable(start: Long, duration: Long, matcher: (Int, TrimSource) -> Boolean): Outcome =
        (navigator as? MediaLayerNavigatorBridge)?.buildTrimSelection(start, duration, TrimType.Decoration, matcher)
            ?: Outcome.Success

    /** Checks the place [trim] takes on the layer tracks and hands the result to [onResult]. */
    fun validateTrim(trim: Trim<*>, onResult: (Outcome) -> Unit) {
        onResult(checkDecorationSplitAvailable(trim.anchor.startPresentationTimeUsInWorld, trim.anchor.duration, DecorationMatcherProvider.matcher(trim)))
    }

    fun showNetworkError() {
        mediaViewModel.showToast(getString(R.string.error_network_desc))
    }

    /** Logs the use of a text's style. */
    fun logDecorationUse(item: DecorationTextItem) {
        analyticsExecutor.logEvent(EventTracker.EventType.TEXT_EDIT, AnalyticsParam(itemId = item.textStyle.id, textStyle = item.textStyle as? CustomTextStyle))
    }

    // sticker chooser

    /** The analytics of this screen, under the name its extensions log with. */
    val eventTracker: EventTracker
        get() = analyticsExecutor

    /** The timeline navigator of this screen, under the name the sticker chooser reads it. */
    val navigatorBridge: BaseNavigator?
        get() = navigator

    /** The sub menu bar, under the name the sticker chooser updates it. */
    val editorMenu: MenuViewModel
        get() = submenuViewModel

    /** Downloads the sticker chosen in the chooser; its results land the sticker on the layer. */
    val stickerDownloadTaskLoader: StickerDownloadManager
        get() = fontDownloader

    /** The favourite button of the chosen sticker. */
    val itemFavoriteUpdater: FavoriteSyncer by lazy { FavoriteSyncer(decoViewModel.storeFavoriteRepository, disposables) }

    /** The timed hide of the favourite banner. */
    val favoriteBannerDisposables = CompositeDisposable()

    /** The undo group of one chooser session (opened when the chooser shows, closed on OK or cancel). */
    val undoStackController by lazy { UndoStackController(mediaViewModel) }

    /** The chroma key of the sticker in edit as the chooser found it: cancel writes it back. */
    var backupChromakeyData: ChromakeyData? = null

    val vibrationHelper: VibrationHelper? by lazy { context?.let { VibrationHelper(it) } }

    private var backPressHandler: BackPressHandler? = null
    private var extraBackPressHandler: BackPressHandler? = null
    private var outsideTouchHandler: (() -> Unit)? = null

    /** Back while a chooser is open cancels the choice. */
    val chooserBackPressHandler: BackPressHandler = object : BackPressHandler {
        override fun onBackPressed(): Boolean {
            if (!isStickerChooserOpen()) return defaultBackPress()
            clearStickerSelection()
            return false
        }
    }

    /** Back while the animation panel is open closes it. */
    val animationBackPressHandler: BackPressHandler = object : BackPressHandler {
        override fun onBackPressed(): Boolean {
            if (childFragmentManager.findFragmentByTag("DecorationAnimationFragment") == null) return defaultBackPress()
            childFragmentManager.popBackStackImmediate()
            return false
        }
    }

    /** A touch outside the animation panel closes it. */
    val animationOutsideTouchHandler: () -> Unit = {
        if (childFragmentManager.findFragmentByTag("DecorationAnimationFragment") != null) {
            childFragmentManager.popBackStack()
        }
    }

    fun setBackPressHandler(handler: BackPressHandler?) {
        backPressHandler = handler
    }

    fun setExtraBackPressHandler(handler: BackPressHandler?) {
        extraBackPressHandler = handler
    }

    fun setOutsideTouchHandler(handler: (() -> Unit)?) {
        outsideTouchHandler = handler
    }

    override fun onBackPressed(): Boolean {
        val handler = extraBackPressHandler ?: backPressHandler ?: return super.onBackPressed()
        return handler.onBackPressed()
    }

    private fun defaultBackPress(): Boolean = super.onBackPressed()

    /** Whether the sticker or Giphy chooser is shown. */
    fun isStickerChooserOpen(): Boolean =
        binding.stickerFrameLayout.visibility == View.VISIBLE || binding.giphyFrameLayout.visibility == View.VISIBLE

    /**
     * A new sticker goes past the playhead when a sticker already starts there, so that the two do
     * not open on the same frame.
     */
    fun shouldSeekToInsertPosition(): Boolean {
        val timeUs = mediaViewModel.frameCounter.get()
        return mediaViewModel.decorationTrims.any {
            it.decorationType == DecorationType.IMAGE && it.anchor.startPresentationTimeUsInWorld == timeUs
        }
    }

    /** The sub menu bar goes back to the sticker menu's own items once the chooser is cancelled. */
    fun restoreEditorMenu() {
        submenuViewModel.resetMenuType()
    }

    /** A sticker was put on the layer from the chooser: the preview shows it at the playhead. */
    fun onStickerApplied(item: DecorationImageItem) {
        mediaViewModel.updateDecorationExpression(item.tag, TrimExpressionType.DRAWER, true)
    }

    // decoration layout observer

    /** Gets the trim of the decoration selected on the layout (DecorationLayoutObserver); none is set by default. */
    var trimCallback: ((DecorationTrim) -> Unit)? = null

    /** Logs the use of a decoration: a text's style, or a sticker. */
    fun logDecorationUse(item: DecorationItem) {
        if (item is DecorationTextItem) {
            logDecorationUse(item)
        } else {
            analyticsExecutor.logEvent(EventTracker.EventType.STICKER_USE, AnalyticsParam(itemId = (item as? DecorationImageItem)?.stickerId))
        }
    }

    companion object {
        private const val EXTRA_IS_STICKER = "isSticker"
        private const val EXTRA_FOCUS_TRIM_ID = "focusTrimId"
        private const val EXTRA_IS_FROM_TIMELINE = "isFromTimelineLayer"
        private const val EXTRA_IS_NEW_LAYER = "isNewLayer"

        /**
         * The sticker ([isSticker]) or text menu; [index] is the trim to focus (null: none, kept as
         * -1 since a Bundle holds no null Int), [openEditMode] opens it from the timeline layer.
         */
        fun create(isSticker: Boolean, index: Int?, openEditMode: Boolean, isNewLayer: Boolean): DecorationEditFragment {
            return DecorationEditFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_IS_STICKER, isSticker)
                    putInt(EXTRA_FOCUS_TRIM_ID, index ?: -1)
                    putBoolean(EXTRA_IS_FROM_TIMELINE, openEditMode)
                    putBoolean(EXTRA_IS_NEW_LAYER, isNewLayer)
                }
            }
        }
    }
}

/**
 * Sizes [layoutDeco] to the video surface each time the surface changes (the text / sticker and the
 * mosaic menus' layers): this screen covers the editor, so above its control area's guideline lies
 * the preview, where the layer stands centred; [onSize] gets each size too.
 */
fun MediaSubMenuFragment<*>.fitDecorationLayoutToSurface(layoutDeco: DecorationLayout, onSize: (SizeCompat) -> Unit = {}) {
    mediaViewModel.surfaceSize
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ size ->
            val preview = mediaViewModel.pipRect ?: return@subscribe
            val origin = IntArray(2).also { binding.root.getLocationInWindow(it) }
            binding.root.findViewById<androidx.constraintlayout.widget.Guideline>(R.id.control_area_guideline).setGuidelineBegin(preview.bottom - origin[1])
            layoutDeco.layoutParams = layoutDeco.layoutParams.apply {
                width = size.width
                height = size.height
            }
            layoutDeco.viewWidth = size.width
            layoutDeco.viewHeight = size.height
            layoutDeco.surfaceWidth = size.width
            layoutDeco.surfaceHeight = size.height
            onSize(size)
        }, Throwable::printStackTrace)
        .addTo(disposables)
}
