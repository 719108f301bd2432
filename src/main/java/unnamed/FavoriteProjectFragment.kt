/*
 * Previews favorite store items (effects, stickers, texts, filters, sounds and bridge clips) on
 * the editor's project, then keeps them on OK or drops them on cancel. A selection from
 * FavoritePanelViewModel reaches selectItem, which starts a download for its type. Finished
 * downloads come back through subjects such as stickerSubject, filterIdSubject,
 * soundDownloadSubject and bridgeIdSubject, and are applied as trims through EditorViewModel2.
 * bindDecorationEvents turns DecorationLayout events into trim transforms and favorite-heart
 * updates. Preview state lives in FavoritePanelViewModel fields such as primaryGroupTrim,
 * decorationTrimQueue, audioTrim and pendingSyncStart. onViewCreated binds views before it
 * subscribes streams, and onDestroyView commits the preview only when hasEditorData is true.
 */
package unnamed

import io.reactivex.subjects.Subject
import com.quavetia.stuckyi.extension.setInvisible
import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent
import com.quavetia.stuckyi.presentation.viewmodel.addAudioTrim
import com.quavetia.stuckyi.presentation.viewmodel.addEffectTrim
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.presentation.viewmodel.seekTo
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.presentation.viewmodel.findDecorationsAt
import com.quavetia.stuckyi.presentation.viewmodel.logMenuType
import com.quavetia.stuckyi.presentation.viewmodel.refreshFromInfo
import com.quavetia.stuckyi.presentation.viewmodel.selectTrim
import com.quavetia.stuckyi.presentation.viewmodel.restoreMedia
import com.quavetia.stuckyi.presentation.viewmodel.updateVideoItems
import android.app.Activity
import android.graphics.PointF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChangeEvents
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.CenterLayoutManager
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.LambdaSpacingDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.common.view.cutout.CutoutHelper
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListActivity
import com.quavetia.stuckyi.data.local.model.FilterHistory
import com.quavetia.stuckyi.data.local.model.SoundHistory
import com.quavetia.stuckyi.data.local.model.StickerHistory
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.extension.millisToMicros
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustFragment
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.DecorationChangeType
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.applyTransition
import com.quavetia.stuckyi.presentation.viewmodel.updateDecorationExpression
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.findDecorationByTag
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TextScaleHelper
import com.quavetia.stuckyi.presentation.viewmodel.applyFilterTrim
import com.quavetia.stuckyi.presentation.viewmodel.findPlayInfoRange
import com.quavetia.stuckyi.presentation.viewmodel.isApplyAllTooltipNeeded
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.ColorChangeableType
import com.quavetia.stuckyi.ui.decoration.data.DecorationAction
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.data.TextType
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent
import com.quavetia.stuckyi.ui.decoration.view.DecoEventStatus
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.quavetia.stuckyi.ui.decoration.view.addDecorationView
import com.quavetia.stuckyi.ui.decoration.view.invokeForTag
import dagger.android.support.DaggerFragment
import io.reactivex.BackpressureStrategy
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlin.Lazy
import kotlin.Pair
import kotlin.Triple
import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * Implements KeyboardHeightListener because onViewCreated registers the fragment with the
 * KeyboardHeightPopup it creates, so keyboard height changes reach onKeyboardHeightChanged while
 * the popup is attached (between onResume and onPause).
 */
class FavoriteProjectFragment : DaggerFragment(),
    KeyboardHeightPopup.KeyboardHeightListener {

    /**
     * Holds the panel state that most handlers here read and write: the selected group item,
     * pendingSyncStart (the time items are applied from), the previewed trims (primaryGroupTrim,
     * groupTrim, decorationTrimQueue, audioTrim, mediaPlayInfo), the store-id mappings, and the
     * event subjects subscribed in subscribeViewModels.
     */
    @Inject
    lateinit var favoriteViewModel: FavoritePanelViewModel

    /**
     * The editor timeline model used by most of this class: trims are found, added, updated and
     * removed through it, and it seeks, locks playback, prepares preview ranges and posts toasts
     * through toastSubject.
     */
    @Inject
    lateinit var editViewModel: EditorViewModel2

    /**
     * Supplies the effect sticker names for new effect trims and the two containers from which
     * lazyHelper builds the StickerSliderSyncer in init.
     */
    @Inject
    lateinit var stickerTrimViewModel: StickerTrimViewModel



    lateinit var bridgeViewModel: BridgeViewModel

    lateinit var storeRepository: StoreRepository

    lateinit var fileCachePaths: FileCachePaths


    /**
     * Starts the sticker, filter, sound and bridge downloads and answers whether a given id and
     * version is already on disk. The answer decides whether logFavoriteDownload is called before
     * a request.
     */
    @Inject
    lateinit var downloader: MediaDownloadManager

    lateinit var eventLogger: EventTracker

    lateinit var schemeRouter: SchemeRouter2

    /**
     * Backs the effect adjust child fragment. It builds slider items from a sticker's configs,
     * keeps per-sticker adjust values, and emits the slider, reset, confirm and cancel events that
     * subscribeEffectEvents handles.
     */
    @Inject
    lateinit var effectAdjustViewModel: EffectAdjustViewModel


    /**
     * Holds the subscriptions made by observeTextChanges and clearBridge. onDestroyView only
     * clears it, so it still accepts subscriptions afterwards, unlike disposables, which is
     * disposed.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * The running bridge preview started by applyStrength. A new preview, clearBridge and
     * clearBridgeMaybe dispose it first. Its dispose and terminate callbacks
     * (dismissSubscriptions, onBridgePreviewTerminate) set it back to null.
     */
    private var applyDisposable: Disposable? = null

    /**
     * Null outside onCreateView..onDestroyView. Stream handlers that can fire after the view is
     * gone test this nullable view, because requireBinding goes through !! and throws on null.
     */
    private val binding: FragmentFavoriteProjectBinding?
        get() = _binding

    private fun requireBinding(): FragmentFavoriteProjectBinding = _binding!!

    /**
     * The adapter of the menu row lives in menuListAdapter. The pager's adapter is
     * previewController.
     */
    private var categoryAdapter: StoreItemAdapter? = null

    private var pagerAdapter: FavoritePanelPagerAdapter? = null

    /**
     * The effect preview playback subscription from playEffect. refreshPreview,
     * onPreviewTerminated, clearAppliedEffect and onDestroyView dispose it; onPreviewDisposed and
     * onPreviewTerminated set it to null.
     */
    private var effectDisposable: Disposable? = null

    /**
     * Holds a microsecond time: the last frame of the effect preview range. playEffect and
     * onEffectPreviewChanged write it, and refreshPreview passes it to prepareTimeline as the end
     * of the range.
     */
    private var requestCounter = AtomicLong(0L)


    private val startMargin = DisplayUtil.dipToPx(112f).toInt()

    private val endMargin = DisplayUtil.dipToPx(71f).toInt()

    // Screen width left between the start and end margins
    private val contentWidth by lazy {
        DisplayUtil.getScreenSize().x - startMargin - endMargin
    }

    private val sideMargin = DisplayUtil.dipToPx(71f).toInt()

    // Screen width left with the side margin on both sides
    private val centerWidth by lazy {
        DisplayUtil.getScreenSize().x - sideMargin - sideMargin
    }

    /**
     * Carries each downloaded sticker as ((content path, sticker), flag, optional long). The flag
     * reaches applyStickerFilter as resetPosition, and the long is used as a duration or start
     * time. Being a PublishSubject, it delivers only to the chain subscribed in
     * subscribeViewModels, and only once that chain exists.
     */
    private val stickerSubject: Subject<Triple<Pair<String, Sticker>, Boolean, Long?>> = PublishSubject.create()

    private var stickerDisposable: Disposable? = null

    private val stickerDisposables = CompositeDisposable()

    private val seekSubject: Subject<Long> = PublishSubject.create()

    private var touchX = 0f

    private var touchY = 0f

    private var lastTouchX = 0f

    private var lastTouchY = 0f


    /**
     * The sound preview player. replaySelectedSound creates it and bindPreviewObservers starts or
     * stops it. clearSound and onDestroyView stop, release and null it, so any later call through
     * ?. does nothing.
     */
    private var audioController: AudioPlayer? = null

    private val soundDisposables = CompositeDisposable()

    private val soundSubject: Subject<Pair<CommonSoundData, MediaDownloadManager.DownloadState>> = PublishSubject.create()

    private val seekDisposables = CompositeDisposable()

    private val positionSubject: Subject<Long> = PublishSubject.create()

    private var soundDisposable: Disposable? = null

    private var keyboardHeightPopup: KeyboardHeightPopup? = null

    /**
     * Decides what onDestroyView does. When true, the previewed trims are handed to the project
     * and histories are saved. When false, only the editing flags are reset. The OK button and
     * onTextDecorationAdded set it to true, and cancel sets it to false.
     */
    private var hasEditorData = false

    private val visibilitySubject: Subject<Boolean> = PublishSubject.create()

    private var selectedIndex: Int? = null

    private var stopBridgeAction: () -> Unit = {
        editViewModel?.stopBridge()
    }

    // Reports a page change to the view model only when the user dragged the pager
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // Set by scroll state 1 (ViewPager2.SCROLL_STATE_DRAGGING) and cleared after the next
        // selected page. A page reached by setCurrentItem therefore does not call selectPage, and
        // only swipes by the user do.
        private var isDragging = false

        override fun onPageScrollStateChanged(state: Int) {
            if (state == 1) {
                isDragging = true
            }
        }

        override fun onPageSelected(position: Int) {
            // With no view, the selection is ignored and isDragging is left unchanged, so the next
            // selected page still counts as dragged.
            if (binding != null) {
                if (isDragging) {
                    favoriteViewModel.selectPage(position)
                }
                isDragging = false
            }
        }
    }

    /**
     * Called with removeAll set to isSessionActive(). When that is false, it collects the filter
     * trim matched for each other clip (hash different from it) and removes them in one call, then
     * redraws. applyAll adds the cancel toast, so only the apply-all button path shows it. When
     * true, only the apply-to-all toast is posted.
     */
    private fun applyFilterToAll(it: MediaPlayInfo, removeAll: Boolean, applyAll: Boolean) {
        if (removeAll.not()) {
            editViewModel.getMediaPlayInfos()
                .filter { it2 -> it2.hash != it.hash }.mapNotNull {
                    editViewModel.findTrimByFilter(FilterTrimMatcher(it))
                }.takeIf { filters -> filters.isNotEmpty() }?.let {
                    editViewModel.removeTrimsByIds(it.map { it.id })
                    updateSelectedDecoration()
                    if (applyAll) {
                        editViewModel.toastSubject
                            .onNext(
                                ToastDisplay(
                                    true,
                                    ToastDisplay.DisplayType.CENTER,
                                    getString(R.string.project_favorite_filter_applytoall_cancel_toast),
                                    displayMills = 1500L
                                )
                            )
                    }
                }
            return
        }
        val (srcStart, srcEnd) = findPlayInfoRange(editViewModel, it)
        editViewModel.toastSubject
            .onNext(
                ToastDisplay(
                    true,
                    ToastDisplay.DisplayType.CENTER,
                    getString(R.string.apply_to_all_toast_desc),
                    displayMills = 1500L
                )
            )
    }


    private val layoutId: Int

    /**
     * Holds most view subscriptions. onDestroyView disposes it, not just clears it; by RxJava's
     * rule, a subscription added to a disposed CompositeDisposable is disposed at once.
     */
    private val disposables = CompositeDisposable()

    private val viewDisposables: CompositeDisposable = CompositeDisposable()

    /**
     * Only subscriptions of the binding's lifetime should go into viewDisposables. The subjects
     * declared around here are PublishSubjects, so each delivers only to observers that subscribed
     * before an event.
     */
    private val timeSubject: Subject<Long> = PublishSubject.create()

    /**
     * onTextChanged and applyTextColor publish to decorationEvents, not to this subject, and
     * observeTextChanges subscribes there.
     */
    private val textStateSubject: PublishSubject<DecorationTextState> = PublishSubject.create()

    /**
     * Emits true from showKeyboardLayout and false from hideKeyboardLayout. onViewCreated passes
     * distinct values to onKeyboardVisibleChanged, which sets the alpha of the submit button.
     */
    private val keyboardVisibleSubject: Subject<Boolean> = PublishSubject.create()

    private var touchDownY: Float = 0f

    @Inject
    lateinit var decorationViewModel: TextEditorViewModel

    @Inject
    lateinit var configProvider: StickerViewModel2

    @Inject
    lateinit var navigator: AnalyticsDispatcher

    /**
     * Connects the decoration layout to local handlers. decoEventSubject (select, delete, select
     * again, edit, deselect, move start) is dispatched on the main thread. The layout's stack
     * stream is shared by two subscribers: a throttled one for MOVE events and an unthrottled one
     * for create, update, delete and move end. All three subscriptions go into disposables, so
     * onDestroyView ends them.
     */
    private fun bindDecorationEvents() {
        // Text selection puts the layout in visible mode with delete and transform controls on.
        // Image selection turns the same controls on but keeps the layout invisible. Other
        // decoration types leave the layout state as it is.
        fun onSelect(event: DecoEvent) {
            when (event.item.decorationType) {
                DecorationType.TEXT -> {
                    requireBinding().layoutDeco.applyState(
                            event.item.decorationType,
                            DecorationLayout.EditingMode.DELETE_TRANSFORM_ON,
                            DecorationLayout.VisibleMode.VISIBLE
                    )
                }

                DecorationType.IMAGE -> {
                    requireBinding().layoutDeco.applyState(
                            event.item.decorationType,
                            DecorationLayout.EditingMode.DELETE_TRANSFORM_ON,
                            DecorationLayout.VisibleMode.INVISIBLE
                    )
                }

                else -> Unit
            }

            // An item with an empty tag has no trim to look up. Only its expression is set to
            // VIEW, and the method returns before the pause, the export dispose and the favorite
            // updates below.
            if (event.item.tag.isEmpty()) {
                editViewModel.updateDecorationExpression(
                        event.item.tag,
                        TrimExpressionType.VIEW,
                        event.requestRender
                )

                return
            }

            // VIEW in visible mode, DRAWER otherwise. The trim is updated only when its current
            // type differs, so a matching or missing trim is left alone.
            val expressionType = expressionTypeOf(event.item)
            val trim = editViewModel.findDecorationByTag(event.item.tag)

            if (trim != null && trim.expressionType != expressionType) {
                editViewModel.updateDecorationExpression(
                        event.item.tag,
                        expressionType,
                        event.requestRender
                )
            }

            // Selecting a decoration pauses a ready player and drops a running export subscription
            // before the favorite state is touched.
            if (editViewModel.isPlayerReady()) {
                editViewModel.setPlaybackLocked()
            }

            editViewModel.disposeExportSubscription()

            when (val item = event.item) {
                is DecorationTextItem -> {
                    // A selected text marks its sticker SELECT in the TEXT tab, syncs the heart
                    // with that item's favorite flag (false when the tab does not list it), and
                    // selects it or holds it pending. When the sticker menu shows packages, the
                    // heart's selection state is then cleared.
                    favoriteViewModel.updateFavoriteStatusByType(
                            StoreItemType.TEXT,
                            item.stickerId,
                            StoreSelectionItem.SelectionStatus.SELECT
                    )

                    val favoriteTextItem = favoriteViewModel.findFavoriteItem(
                            StoreItemType.TEXT,
                            item.stickerId
                    )

                    favoriteViewModel.favoriteSyncer.updateFavorite(
                            favoriteTextItem?.isFavorite ?: false,
                            item.stickerId
                    )

                    favoriteViewModel.selectFavoriteOrPending(
                            TextItemKeyProvider(event)
                    )

                    if (favoriteViewModel.isStickerMenuWithPackages) {
                        favoriteViewModel.favoriteSyncer.clearSelectionState()
                    }
                    favoriteViewModel.triggerRefresh()
                }

                is DecorationImageItem -> {
                    favoriteViewModel.updateItemStatus(
                            item.stickerId,
                            StoreSelectionItem.SelectionStatus.SELECT
                    )

                    val favoriteStickerItem =
                            favoriteViewModel.findFavoriteItem(StoreItemType.STICKER, item.stickerId)

                    // Three cases for a selected sticker. A package selection with a valid package
                    // resets the tab selection and leaves the heart pending. A single selection
                    // resets it and clears the heart. Anything else, including no item found,
                    // syncs the heart the way text does.
                    if (favoriteStickerItem is StoreSelectionItem.PackageSelection && favoriteStickerItem.hasValidPackage) {
                        favoriteViewModel.resetSelection()
                        favoriteViewModel.favoriteSyncer.markPending()
                    } else {
                        if (favoriteStickerItem is StoreSelectionItem.SingleSelection) {
                            favoriteViewModel.resetSelection()
                            favoriteViewModel.favoriteSyncer.clearSelectionState()
                        } else {
                            favoriteViewModel.favoriteSyncer.updateFavorite(
                                    favoriteStickerItem?.isFavorite ?: false,
                                    item.stickerId
                            )

                            favoriteViewModel.selectFavoriteOrPending(
                                    StickerItemKeyProvider(event)
                            )

                            if (favoriteViewModel.isStickerMenuWithPackages) {
                                favoriteViewModel.favoriteSyncer.clearSelectionState()
                            }
                        }
                    }
                    favoriteViewModel.triggerRefresh()
                }

                else -> Unit
            }
        }

        fun onDelete(event: DecoEvent) {
            // A deleted view no longer exists in the layout, so applyTextInput removes its trim
            // and queue entry. Trim updates from the layout are then turned back on.
            Log.d("FavoriteProjectFragment", "onDelete ${event.item.tag}")
            applyTextInput(event.item.tag)
            requireBinding().layoutDeco.enableTrimUpdates()
        }

        fun onTextTap(event: DecoEvent) {
            // Tapping an already selected item redraws everything only while the layout is editing
            // and the item is text. Other taps change nothing.
            if (!requireBinding().layoutDeco.isEditing) return

            if (event.item.decorationType == DecorationType.TEXT) {
                refreshAll()
            }
        }

        val onDeselectTrim = TrimEventHandler

        // On deselect with requestRender, and unless the text style uses pre-scale, the layout
        // extracts the item's display object at the playhead and applies it as a forced DRAWER
        // transition when the result arrives. The expression is then set to DRAWER, trim updates
        // resume, and the favorite status of the item is set to DESELECT.
        fun onDeselect(event: DecoEvent) {
            if (event.requestRender) {
                val isExtractingGLDisplayObject =
                        (event.item as? DecorationTextItem)?.textStyle?.usePreScale() ?: false

                if (!isExtractingGLDisplayObject) {
                    requireBinding().layoutDeco.extractGLDisplayObject(
                            event.item.tag,
                            false,
                            editViewModel.frameCounter.get()
                    )
                            .subscribe(
                                    { displayObject ->
                                        editViewModel.applyTransition(
                                                target = displayObject,
                                                item = event.item,
                                                isEditing = null to true,
                                                isOverlap = null to true,
                                                isVisible = null to true,
                                                expressionType = TrimExpressionType.DRAWER,
                                                isForced = true,
                                                isImageInsert = false
                                        )
                                    },
                                    { e -> e.printStackTrace() }
                            ).let {
                                it.addTo(disposables)
                            }
                }
            }

            editViewModel.updateDecorationExpression(
                    event.item.tag,
                    TrimExpressionType.DRAWER,
                    event.requestRender
            )
            requireBinding().layoutDeco.enableTrimUpdates()

            // Favorite handling for deselect
            when (val item = event.item) {
                is DecorationTextItem -> {
                    favoriteViewModel.updateFavoriteStatusByType(
                            StoreItemType.TEXT, item.stickerId, StoreSelectionItem.SelectionStatus.DESELECT
                    )
                }

                is DecorationImageItem -> {
                    favoriteViewModel.updateItemStatus(
                            item.stickerId, StoreSelectionItem.SelectionStatus.DESELECT
                    )
                }

                else -> Unit
            }

            onEditorStateChanged()

            // If the layout holds no captured view after the deselect, nothing remains selected:
            // the heart goes pending, the tab selection is cleared and the tabs refresh.
            if (requireBinding().layoutDeco.mCapturedView == null) {
                favoriteViewModel.favoriteSyncer.markPending()
                favoriteViewModel.clearSelection()
                favoriteViewModel.triggerRefresh()
            }
        }

        fun onDragStart(event: DecoEvent) {
            // Stops the layout from pushing trim updates for the whole drag. onMoveEndStack (on
            // its keyframe and editing paths), onDelete and onDeselect turn them back on.
            requireBinding().layoutDeco.disableTrimUpdates()
        }

        // Handles throttled MOVE events through onMoveStack. It writes the moving transform into
        // the trim's display object, so the preview follows the finger before the move ends.
        // Without a display object it does nothing.
        fun onMoveEnd(
            item: DecorationItem,
            displayObject: GLDisplayObject?,
            status: DecorationAction
        ) {
            if (displayObject == null) return

            if (item is DecorationTextItem) {
                item.savedPosition = null
                item.removeCenterPosition()
            }

            editViewModel.findDecorationByTag(displayObject.viewTag)?.apply {

                source.displayObject = source.displayObject.fromTransform(displayObject)

                val keyFrameModel = this.source.keyFrameModel

                // A keyframed trim gets a keyframe at the playhead, relative to the trim's start.
                // For example, playhead 5,000,000 µs on a trim starting at 2,000,000 µs adds the
                // key at 3,000,000 µs. Text items also pass their pre-scale value and fill-type
                // limit; other items pass null.
                if (keyFrameModel?.hasKeyFrame() == true) {
                    this.source.keyFrameModel?.let {
                        it.addKeyFrame(
                            currentTimeStamp = editViewModel.frameCounter.get() - this.anchor.startPresentationTimeUsInWorld,
                            transform = GLDisplayObject.Transform(
                                normalizedCenterX = displayObject.normalizedCenterX,
                                normalizedCenterY = displayObject.normalizedCenterY,
                                rotation = displayObject.rotation,
                                scaleX = displayObject.scaleX,
                                scaleY = displayObject.scaleY
                            ),
                            textPreScaleValue = (this.decorationItem as? DecorationTextItem)?.scaledValue,
                            limitTransform = (this.decorationItem as? DecorationTextItem)?.isFilType(),
                        )
                    }
                }

                val expressionType = editViewModel.findDecorationByTag(item.tag)?.expressionType

                // In visible mode with a non-DRAWER trim, only collage text is switched to DRAWER
                // while it moves. In every other case the current value of resultFlow, if there is
                // one, is emitted again with its timeOffset set to the playhead.
                if (requireBinding().layoutDeco.isVisibleMode && expressionType != TrimExpressionType.DRAWER) {
                    val isCmlTextItem = item is DecorationTextItem &&
                            item.textStyle is CollageTextStyle

                    if (isCmlTextItem) {
                        editViewModel.updateDecorationExpression(
                            item.tag,
                            TrimExpressionType.DRAWER,
                            true
                        )
                    }
                } else {
                    val sizeSubject = editViewModel.resultFlow

                    val text = sizeSubject.getValue()
                    text?.let {
                        it.first.timeOffset = editViewModel.frameCounter.get()
                        editViewModel.resultFlow.onNext(it)
                    }
                }
            }
        }

        // Creates the trim of a newly placed decoration, with a length chosen by kind. An image
        // uses its own total. A Snow-style text uses its longest sequence (ms × 1000, so 2500 ms
        // gives 2,500,000 µs), or 3,000,000 µs when that is 0 or less. Every other kind gets
        // 3,000,000 µs.
        fun onCreate(
            item: DecorationItem,
            displayObject: GLDisplayObject?,
            status: DecorationAction
        ) {
            if (displayObject == null) return

            val expressionType = when (requireBinding().layoutDeco.isVisibleMode) {
                true -> TrimExpressionType.VIEW
                else -> TrimExpressionType.DRAWER
            }

            val duration = when (item.decorationType) {
                DecorationType.IMAGE -> {
                    val imageItem = item as DecorationImageItem
                    imageItem.totalDurationUs
                }

                DecorationType.TEXT -> {
                    val textItem = item as DecorationTextItem
                    val textStyle = textItem.textStyle

                    when (textStyle) {
                        is SnowTextStyle -> {
                            val max = textStyle.textSticker.owner.owner.maxSequenceDurationMs * 1000L
                            if (max <= 0L) 3000000L else max
                        }

                        else -> {
                            3000000L
                        }
                    }
                }

                else -> {
                    3000000L
                }
            }

            // The trim starts at the first free Decoration time found from the playhead, which can
            // be later than the playhead when decorations already occupy it.
            val storePosition =
                this.editViewModel.findNextFreeTime(editViewModel.frameCounter.get(), TrimType.Decoration)

            val applier = TextTrimRemover(this@FavoriteProjectFragment)

            editViewModel.applyTransition(
                    target = displayObject,
                    item = item,
                    isEditing = null to true,
                    isOverlap = null to true,
                    isVisible = null to true,
                    storePosition = storePosition,
                    duration = duration,
                    expressionType = expressionType,
                    isForced = true,
                    applier = applier,
            )

            Log.d(
                    "FavoriteProjectFragment",
                    "onCreateStack expression:$expressionType"
            )
        }

        // Applies an update as a forced image insert in the layout's current expression type. The
        // trim's saved surface size goes to SurfaceSizeApplier; it is null when no trim has the
        // tag.
        fun onUpdate(
            item: DecorationItem,
            displayObject: GLDisplayObject?,
            status: DecorationAction
        ) {
            if (displayObject == null) return

            val expressionType =
                    if (requireBinding().layoutDeco.isVisibleMode) TrimExpressionType.VIEW else TrimExpressionType.DRAWER

            val surfaceSize = editViewModel.findDecorationByTag(displayObject.viewTag)?.savedSurfaceSize

            editViewModel.applyTransition(
                target = displayObject,
                item = item,
                isEditing = null to true,
                isOverlap = null to true,
                isVisible = null to true,
                expressionType = expressionType,
                isForced = true,
                isImageInsert = true,
                applier = SurfaceSizeApplier(surfaceSize)
            )
        }

        // Passed as the DELETE handler of the stack. Without a display object it does nothing;
        // otherwise applyTextInput removes the trim whose view is gone from the layout.
        fun onTextInput(
            item: DecorationItem,
            displayObject: GLDisplayObject?,
            status: DecorationAction
        ) {
            if (displayObject == null) return
            applyTextInput(item.tag)
        }

        // Ends a move. A selected trim first clears lastIndex and runs onBridgePreviewTerminate
        // (which nulls applyDisposable, may reset the start and sweeps the wave). The rest depends
        // on whether the layout is editing: the block below handles the not-editing case and
        // returns.
        fun onMoveEndStack(
            item: DecorationItem,
            displayObject: GLDisplayObject?,
            status: DecorationAction
        ) {
            if (editViewModel.selectedTrim != null) {
                editViewModel.lastIndex = null
                onBridgePreviewTerminate()
            }

            if (displayObject == null) return

            val expressionType = expressionTypeOf(item)

            // When not editing, only fill-type text is hidden and forced to DRAWER. Any trim with
            // keyframes then gets a keyframe at the new transform, is stored again, and is recorded as
            // a Text or Sticker KeyFrame stack change. The method returns without reaching the
            // editing path.
            if (!requireBinding().layoutDeco.isEditing) {
                val isFilTextItem = item is DecorationTextItem && item.isFilType()
                if (isFilTextItem) {
                    requireBinding().layoutDeco.hideControls()
                    editViewModel.applyTransition(
                        target = displayObject,
                        item = item,
                        isEditing = null to true,
                        isOverlap = null to true,
                        isVisible = null to true,
                        expressionType = TrimExpressionType.DRAWER,
                        isForced = true,
                        isImageInsert = false,
                        applier = TrimRefresher(this@FavoriteProjectFragment)
                    )
                }
                // Set only by the keyframe branch. Without keyframes, an image item's trim is
                // stored again below with its new place.
                var isFound = false

                // Looked up again after the fill-text transition above, so this sees the trim as
                // that transition left it.
                editViewModel.findDecorationByTag(item.tag)?.apply {
                    val keyFrameModel = this.source.keyFrameModel
                    if (keyFrameModel?.hasKeyFrame() == true) {
                        this.source.keyFrameModel?.let {
                            it.addKeyFrame(
                                currentTimeStamp = editViewModel.frameCounter.get() - this.anchor.startPresentationTimeUsInWorld,
                                transform = GLDisplayObject.Transform(
                                    normalizedCenterX = displayObject.normalizedCenterX,
                                    normalizedCenterY = displayObject.normalizedCenterY,
                                    rotation = displayObject.rotation,
                                    scaleX = displayObject.scaleX,
                                    scaleY = displayObject.scaleY
                                ),
                                textPreScaleValue = (this.decorationItem as? DecorationTextItem)?.scaledValue,
                                limitTransform = (this.decorationItem as? DecorationTextItem)?.isFilType(),
                            )
                        }

                        // The keyframed trim is stored again and recorded as an undo step labelled
                        // Text or Sticker keyframe, according to the trim's decoration type.
                        editViewModel.updateTrim(this)

                        val label =
                                if (this.decorationType == DecorationType.TEXT) EditorLabel.TextLabel.KeyframeTextLabel else EditorLabel.StickerLabel.KeyframeStickerLabel

                        editViewModel.onStackChanged(label)

                        requireBinding().layoutDeco.enableTrimUpdates()

                        isFound = true
                    }
                }

                if (!isFound) {
                    // Without keyframes, an image's trim is stored again with its moved place. A
                    // text trim is only looked up, so nothing is stored for text on this path.
                    when (item) {
                        is DecorationImageItem -> {
                            editViewModel.findDecorationByTag(item.tag)?.let {
                                editViewModel.updateTrim(it)
                            }
                        }

                        is DecorationTextItem -> {
                            editViewModel.findDecorationByTag(item.tag)
                        }

                        else -> Unit
                    }
                }

                editViewModel.findDecorationByTag(item.tag)?.let {
                    Log.d(
                            "FavoriteProjectFragment",
                            "onMoveEndStack editingOn expression:${it.expressionType}"
                    )
                }

                return
            }

            // Editing path. As in onMoveEnd, text drops its saved and center positions. Trim
            // updates resume, the text editor gets a refresh event, and the final transform is
            // applied in the layout's current expression type.
            if (item is DecorationTextItem) {
                item.savedPosition = null
                item.removeCenterPosition()
            }

            requireBinding().layoutDeco.enableTrimUpdates()
            decorationViewModel.refreshEvent.onNext(Unit)

            val applier = TrimObserver

            editViewModel.applyTransition(
                target = displayObject,
                item = item,
                isEditing = null to true,
                isOverlap = null to true,
                isVisible = null to true,
                expressionType = expressionType,
                isForced = true,
                isImageInsert = false,
                applier = applier,
            )
        }

        // The local functions are turned into function values, so dispatchDecorationEvent and
        // dispatchDecorationStack can take them as parameters.
        val onDelete1 = ::onDelete
        val onEditStart = ::onTextTap
        val onDeselect1 = ::onDeselect
        val onDragStart1 = ::onDragStart
        val onMoveEnd1 = ::onMoveEnd
        val onCreate1 = ::onCreate
        val onUpdate1 = ::onUpdate
        val onTextInput1 = ::onTextInput
        val onMoveEndStack1 = ::onMoveEndStack

        // Handled on the main thread. The error callback ends this subscription after printing, so
        // a throwing handler stops all later decoration events until the view is bound again.
        requireBinding().layoutDeco.decoEventSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ event ->
                    dispatchDecorationEvent(
                            onSelect = ::onSelect,
                            onDelete = onDelete1,
                            onSelectAgain = onEditStart,
                            onEdit = onDeselectTrim,
                            onDeselect = onDeselect1,
                            onMoveStart = onDragStart1,
                            event = event
                    )
                }, { t ->
                    t.printStackTrace()
                }).let { disposable ->
                    disposable.addTo(disposables)
                }

        // share() lets the two subscriptions below use one upstream subscription of the layout's
        // stack subject. Both see every event.
        val stackEvents = requireBinding().layoutDeco.stackSender.getSubject().share()

        // Only MOVE events get through, at most one every 16 ms. throttleLatest emits the first at
        // once and keeps the last of each window, so the final position before a pause is not
        // lost.
        stackEvents
                .filter { (_, _, status) -> status.isMoveEvent }
                .throttleLatest(16L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (item, displayObject, status) ->
                    onDecorationStackEvent(
                            onMoveEnd = onMoveEnd1,
                            item = item,
                            displayObject = displayObject,
                            status = status
                    )
                }, { t ->
                    t.printStackTrace()
                }).let {
                    it.addTo(disposables)
                }

        // Receives every stack event, MOVE included, on the thread the subject emits on, with no
        // observeOn. onDecorationStack ignores every action other than CREATE, UPDATE, DELETE and
        // MOVE_END, and still logs each one and clears the highlight.
        stackEvents
                .subscribe({ (item, displayObject, status) ->
                    dispatchDecorationStack(
                            onCreate = onCreate1,
                            onUpdate = onUpdate1,
                            onTextInput = onTextInput1,
                            onMoveEndStack = onMoveEndStack1,
                            item = item,
                            displayObject = displayObject,
                            status = status
                    )
                }, { t ->
                    t.printStackTrace()
                }).let {
                    it.addTo(disposables)
                }
    }


    /**
     * The filter apply chain started by applyFilterIfMatch. A new chain, clearFilter and
     * onDestroyView dispose it.
     */
    private var filterDisposable: Disposable? = null

    private var lastX = 0f

    private var lastY = 0f

    /**
     * Together with lastX, lastY and touchDownY, the inputs updateTextFontSize refits with.
     * applyStickerFilter sets them for Snow styles: baseOffset is the sticker's minimum new-line
     * scale, or 1 when that is 0 or less. For other styles it zeroes them.
     */
    private var baseOffset = 0f

    /**
     * Turns a bridge view into a video item for the preview, and records bridge history when the
     * panel closes with data kept.
     */
    @Inject
    lateinit var bridge: BridgeViewModel

    /**
     * The pager adapter built in onViewCreated from the menu items at that moment.
     */
    private var previewController: FavoritePanelPagerAdapter? = null

    // Assigned when the fragment is constructed.
    private val lazyHelper: Lazy<StickerSliderSyncer>

    private val viewModelLazy: Lazy<*>

    private val durationSubject: Subject<Long> = PublishSubject.create()

    private val bindingDisposables: CompositeDisposable = CompositeDisposable()

    private val durationSubject2: Subject<Long> = PublishSubject.create()

    /**
     * The StickerSliderSyncer from init, built on first read. applySticker feeds it the sticker's
     * values, and onDestroyView clears its entries.
     */
    private val effectCalculator
        get() = lazyHelper.value

    private fun logPreviewEffectSubscribe(result: Boolean) {
        Log.d("FavoriteProjectFragment", "previewEffect subscribe")
    }

    private fun logPreviewEffectError(error: Throwable) {
        Log.e("FavoriteProjectFragment", "previewEffect error:${error.message}")
        error.printStackTrace()
    }

    private fun logEffectError(error: Throwable) {
        Log.e("FavoriteProjectFragment", "effect adjust error:${error.message}")
        error.printStackTrace()
    }

    private fun logEffectAdjustError(error: Throwable) {
        Log.e("FavoriteProjectFragment", "effect mask error:${error.message}")
        error.printStackTrace()
    }

    private fun logEffectSelectionError(error: Throwable) {
        Log.e("FavoriteProjectFragment", "effect confirm error:${error.message}")
        error.printStackTrace()
    }

    private fun logEffectPreviewError(error: Throwable) {
        Log.e("FavoriteProjectFragment", "effect cancel error:${error.message}")
        error.printStackTrace()
    }

    /**
     * Connects the adjust panel. Adjust-button events reach handleEffectEvent only for EFFECT
     * items while a groupTrim is set. Slider moves, reset, confirm and cancel from
     * effectAdjustViewModel each go to their own handler on the main thread, and each has its own
     * error logger, so an error ends only that stream.
     */
    private fun subscribeEffectEvents() {
        favoriteViewModel.adjustItemSubject
            .filter(::isEffectItem)
            .filter(::hasGroupTrim)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { item -> handleEffectEvent(item) },
                Throwable::printStackTrace
            )
            .let { it.addTo(disposables) }

        effectAdjustViewModel.getSliderValueSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { triple -> onSliderValueChanged(triple) },
                { error -> logEffectError(error) }
            )
            .let { it.addTo(disposables) }

        effectAdjustViewModel.getResetSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onAdjustItemsChanged(it) },
                { error -> logEffectAdjustError(error) }
            )
            .let { it.addTo(disposables) }

        effectAdjustViewModel.getConfirmSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onEffectSelectionChanged() },
                { error -> logEffectSelectionError(error) }
            )
            .let { it.addTo(disposables) }

        effectAdjustViewModel.getCancelSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onEffectPreviewChanged(it) },
                { error -> logEffectPreviewError(error) }
            )
            .let { it.addTo(disposables) }
    }

    private fun isEffectItem(item: StoreSelectionItem): Boolean {
        return item.type == StoreItemType.EFFECT
    }

    private fun hasGroupTrim(item: StoreSelectionItem): Boolean {
        // Ignores its argument and checks favoriteViewModel.groupTrim, which onFilterTrimCreated
        // sets. primaryGroupTrim is not checked here.
        return favoriteViewModel.groupTrim != null
    }

    /**
     * Only while the adjust fragment exists. It copies the slider strengths stored on the group's
     * first trim into the saved adjust values for that sticker, so the panel restores them next
     * time. Precondition: the first trim of the group is a KuruSceneTrim. A missing trim or
     * sticker id returns without saving.
     */
    private fun restoreEffectAdjustment() {
        if (childFragmentManager.findFragmentByTag("EffectAdjustmentFragment") == null) {
            return
        }
        val trim = favoriteViewModel.primaryGroupTrim ?: favoriteViewModel.groupTrim ?: return
        val trimSource = (trim.source.trimList.first() as KuruSceneTrim).source
        val stickerId = trimSource.stickerId ?: return
        effectAdjustViewModel.saveStickerAdjust(stickerId, trimSource.stickerSliderStrengthList)
    }

    /**
     * Maps each DecoEventStatus to exactly one handler. Statuses without a handler are dropped.
     */
    private fun dispatchDecorationEvent(
        onSelect: (DecoEvent) -> Unit,
        onDelete: (DecoEvent) -> Unit,
        onSelectAgain: (DecoEvent) -> Unit,
        onEdit: (DecoEvent) -> Unit,
        onDeselect: (DecoEvent) -> Unit,
        onMoveStart: (DecoEvent) -> Unit,
        event: DecoEvent
    ) {
        when (event.status) {
            DecoEventStatus.SELECT -> onSelect(event)
            DecoEventStatus.DELETE -> onDelete(event)
            DecoEventStatus.SELECT_AGAIN -> onSelectAgain(event)
            DecoEventStatus.EDIT -> onEdit(event)
            DecoEventStatus.DESELECT -> onDeselect(event)
            DecoEventStatus.MOVE_START -> onMoveStart(event)
            else -> {}
        }
    }

    private fun isMoveAction(triple: Triple<DecorationItem, Any?, DecorationAction>): Boolean {
        return triple.third == DecorationAction.MOVE
    }

    private fun updatePlayPosition(position: Long? = null) {
        // With no argument, the current playback position is sent through seekSubject, so the
        // player seeks to where it already is.
        editViewModel.seekSubject.onNext(position ?: editViewModel.getCurrentPosition().get())
    }

    private fun isDownloadSuccess(result: MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>): Boolean {
        return result.state == MediaDownloadManager.DownloadState.SUCCESS
    }

    /**
     * Runs when the bridge preview is disposed before it ends. It clears the progress flag, stops
     * the timeline preview and forgets the disposable.
     */
    private fun dismissSubscriptions() {
        Log.d("FavoriteProjectFragment", "bridge preview doOnDispose")
        setBridgePreviewing(false)
        editViewModel.stopTimelinePreview()
        applyDisposable = null
    }

    private fun toStickerPair(
        item: StickerV2View,
        version: Long
    ): Pair<StickerV2View, Long> {
        return item to version
    }

    /**
     * Logs a favorite download when the sticker is not yet on disk, then waits for the first
     * SUCCESS result. A download stream that ends without one completes empty and marks the
     * sticker FAILED in the tab.
     */
    private fun prepareStickerDownload(pair: Pair<StickerV2View, Long>): MaybeSource<MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>> {
        val sticker = pair.first
        val version = pair.second
        if (!downloader.isStickerDownloaded(sticker.stickerId, sticker.version)) {
            sticker.stickerId?.let { favoriteViewModel.logFavoriteDownload(it, version) }
        }
        return downloader.requestStickerDownload(
            sticker,
            true,
            false,
            version,
            StickerDownloadManager.RequestSource.NONE
        ).filter(::isDownloadSuccess)
            .firstElement()
            .doOnComplete { markStickerFailed(sticker) }
    }

    private fun markStickerFailed(item: StickerV2View) {
        item.stickerId?.let {
            favoriteViewModel.updateItemStatus(
                it,
                StoreSelectionItem.SelectionStatus.FAILED
            )
        }
    }

    private fun setBridgePreviewing(value: Boolean) {
        // Publishes whether a bridge preview is running through the editor's favorite-progress
        // subject. Every start and stop of a preview below goes through here.
        editViewModel.getFavoriteProjectProgress().onNext(value)
    }

    /**
     * For each throttled MOVE it clears the highlight. Fill-type text moved while the layout is
     * not editing is selected as VIEW and the layout becomes visible. Otherwise, when no trim is
     * selected, the moved item's trim is selected and the player re-seeks. The transform is
     * written only while the layout's last status is not already MOVE_END.
     */
    private fun onMoveStack(
        moveStack: (DecorationItem, Any?, DecorationAction) -> Unit,
        triple: Triple<DecorationItem, Any?, DecorationAction>
    ) {
        val first = triple.first
        editViewModel.setHighlightedIndex(null)
        if (first is DecorationTextItem && first.isFilType() && !requireBinding().layoutDeco.isEditing) {
            editViewModel.selectTrim(first.tag, TrimExpressionType.VIEW)
            requireBinding().layoutDeco.applyState(first.decorationType, DecorationLayout.EditingMode.DELETE_TRANSFORM_ON, DecorationLayout.VisibleMode.VISIBLE)
        } else if (editViewModel.getSelectedTrimId() == null) {
            editViewModel.setSelectedTrimId(editViewModel.findDecorationByTag(first.tag)?.id)
            updatePlayPosition()
        }
        if (requireBinding().layoutDeco.stackSender.getLastStatus() == DecorationAction.MOVE_END) {
            return
        }
        moveStack(triple.first, triple.second, triple.third)
    }

    /**
     * Logs the status and clears the highlight for every event, then calls the handler of CREATE,
     * UPDATE, DELETE or MOVE_END. Other actions reach no handler.
     */
    private fun onDecorationStack(
        onCreateStack: (DecorationItem, Any?, DecorationAction) -> Unit,
        onUpdateStack: (DecorationItem, Any?, DecorationAction) -> Unit,
        onDeleteStack: (DecorationItem, Any?, DecorationAction) -> Unit,
        onMoveEndStack: (DecorationItem, Any?, DecorationAction) -> Unit,
        triple: Triple<DecorationItem, Any?, DecorationAction>
    ) {
        val third = triple.third
        Log.d("FavoriteProjectFragment", "decorationStack status:$third")
        editViewModel.setHighlightedIndex(null)
        when (third) {
            DecorationAction.CREATE -> onCreateStack(triple.first, triple.second, triple.third)
            DecorationAction.UPDATE -> onUpdateStack(triple.first, triple.second, triple.third)
            DecorationAction.DELETE -> onDeleteStack(triple.first, triple.second, triple.third)
            DecorationAction.MOVE_END -> onMoveEndStack(triple.first, triple.second, triple.third)
            else -> {}
        }
    }

    /**
     * Precondition: list is not empty (the caller filters empty lists). The first clip plays from
     * its offset to one frame before its world end, so offset 2,000,000 µs and end 5,000,000 µs
     * prepare 2,000,000 up to 5,000,000 minus ONE_FRAME_DURATION. Keeping the clip in
     * mediaPlayInfo lets clearBridgeMaybe restore it.
     */
    private fun onBridgePreviewReady(list: List<MediaPlayInfo>) {
        setBridgePreviewing(true)
        val item = list.first()
        favoriteViewModel.mediaPlayInfo = item
        val start = item.offsetTimeUs
        val end = item.worldEndTimeUs - TrimConstant.ONE_FRAME_DURATION
        editViewModel.prepareTimeline(start, end)
    }

    /**
     * Runs when the bridge preview ends, fails or completes empty. With auto-play on, the editor
     * start is set back to pendingSyncStart, and the waveform is swept from there in every case.
     */
    private fun onBridgePreviewTerminate() {
        Log.d("FavoriteProjectFragment", "bridge preview doOnTerminate")
        applyDisposable = null
        if (editViewModel.isAutoPlay()) {
            editViewModel.updateStart(favoriteViewModel.pendingSyncStart)
        }
        editViewModel.sweepWave(favoriteViewModel.pendingSyncStart)
    }

    /**
     * Bridge tab chain, subscribed on io. It first gets the request id (cached, or fetched and
     * cached), then checks whether the bridge is on disk (logging first downloads), then downloads
     * it; handleBridgeResult takes the result. A selection with no first view or no bridge does
     * nothing.
     */
    private fun subscribeBridgeView(item: StoreSelectionItem.BridgeSelection) {
        val viewItem = item.viewItems.firstOrNull() ?: return
        val bridgeView = viewItem.bridge ?: return
        Maybe.just(bridgeView)
            .flatMap { view -> createBridgeLoad(item, view) }
            .flatMap { pair -> loadBridgeTrim(pair) }
            .flatMap { pair -> applyBridgeDisplay(bridgeView, pair) }
            .subscribeOn(Schedulers.io())
            .subscribe({ result -> handleBridgeResult(result) }, Throwable::printStackTrace)
            .let { it.addTo(bindingDisposables) }
    }

    /**
     * Text tab chain. The package's first sticker view gets its request id, then is downloaded,
     * and onDownloadResult pushes a successful result into stickerSubject. An item whose data is
     * not a StickerV2View is ignored.
     */
    private fun loadStickerPreview(item: StoreSelectionItem.PackageSelection) {
        val view = item.viewItems.firstOrNull()?.data?.item as? StickerV2View ?: return
        Maybe.just(view)
            .flatMap { stickerView -> resolveStickerPreview(stickerView, item) }
            .flatMap { pair -> prepareStickerDownload(pair) }
            .subscribe({ result -> onDownloadResult(result) }, Throwable::printStackTrace)
            .let { it.addTo(disposables) }
    }

    /**
     * The request id to download with: the cached mapping first, else the category id fetched from
     * the downloader and cached. A sticker without an id pairs with -1. If the fetch completes
     * empty, the whole chain completes empty and nothing is applied.
     */
    private fun resolveStickerPreview(
        item: StickerV2View,
        selection: StoreSelectionItem.PackageSelection
    ): MaybeSource<Pair<StickerV2View, Long>> {
        return if (item.stickerId != null) {
            val version = favoriteViewModel.getIdMapping(
                selection.type,
                item.stickerId!!
            )
            if (version != null) {
                Maybe.just(item to version)
            } else {
                downloader.getStickerCategoryId(item.stickerId!!)
                    .doOnSuccess { cacheStickerVersion(selection, item, it) }
                    .map { toStickerPair(item, it) }
            }
        } else {
            Maybe.just(item to -1L)
        }
    }

    /**
     * Caches the category id found for the sticker under the selection's type, so later selections
     * skip the fetch. The sticker id must not be null here.
     */
    private fun applyStickerItem(item: StoreSelectionItem.PackageSelection, view: StickerV2View, version: Long) {
        favoriteViewModel.putIdMapping(
            item.type,
            view.stickerId!!,
            version,
        )
    }

    /**
     * Starts the bridge preview for the id item. It does so only when isApply is true and the
     * selected group item is a bridge selection containing that id; it returns whether it started.
     * The current bridge is cleared first, and the bridge becomes a video item inserted at
     * pendingSyncStart.
     */
    private fun applyStrength(item: Long, isApply: Boolean): Boolean {
        if (!isApply) {
            return false
        }
        val selectedBridgeItem =
            favoriteViewModel.selectedGroupItem as? StoreSelectionItem.BridgeSelection ?: return false
        val viewItem = selectedBridgeItem.viewItems?.firstOrNull { it.bridge.id == item } ?: return false
        clearBridge()
        val preview = bridge.toVideoItem(viewItem)
        val previewStart = favoriteViewModel.pendingSyncStart
        val previewEnd = favoriteViewModel.pendingSyncStart + preview.duration * 1000L - TrimConstant.ONE_FRAME_DURATION
        // Only one bridge preview runs at a time. Disposing the previous one here runs its
        // doOnDispose, so the progress flag and timeline preview of the old preview are reset
        // before the new one starts.
        applyDisposable?.dispose()
        applyDisposable = editViewModel.updateVideoItems(listOf(preview), favoriteViewModel.pendingSyncStart)
            .filter { it.isNotEmpty() }
            .doOnSuccess { list -> onBridgePreviewReady(list) }
            .doOnDispose(::dismissSubscriptions)
            .doOnTerminate(::onBridgePreviewTerminate)
            .subscribe(
                { list -> logBridgePreviewSubscribe(list) },
                { error -> logBridgePreviewError(error) }
            )
        return true
    }

    private fun logBridgePreviewSubscribe(list: List<MediaPlayInfo?>) {
        Log.d("FavoriteProjectFragment", "bridge preview subscribe")
    }

    private fun logBridgePreviewError(error: Throwable) {
        // A failed preview clears the progress flag here, and doOnTerminate still resets the start
        // and sweeps the wave.
        Log.e("FavoriteProjectFragment", "bridge preview error")
        setBridgePreviewing(false)
        error.printStackTrace()
    }

    private fun onDownloadResult(result: MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>) {
        // A result with data is re-emitted into stickerSubject for the apply chain. Without data,
        // the item is marked FAILED under the result's id.
        if (result.data != null) {
            stickerSubject.onNext(result.data!!)
        } else {
            favoriteViewModel.updateItemStatus(result.id, StoreSelectionItem.SelectionStatus.FAILED)
        }
    }

    /**
     * Refits a Snow-style text's pixel font size to the box that applyStickerFilter measured
     * (lastX × lastY). It uses the text direction and the letter and line spacing. The refit is
     * skipped until both sides are positive, so captions and collages, for which those are zeroed,
     * keep their size.
     */
    private fun updateTextFontSize(text: String) {
        if (!(lastX <= .0f) && !(lastY <= .0f)) {
            val helper = decorationViewModel.textLayoutHelper
            val decoItem = decorationViewModel.selectedTextItem
            if (decoItem != null && decoItem.textStyle is SnowTextStyle) {
                // fitTextSize needs a typeface, and updateSpan is what builds a missing one here.
                if (decoItem.textStyle.typeface == null) {
                    decoItem.textStyle.updateSpan()
                }
                val sizePixel = helper.fitTextSize(
                    text,
                    touchDownY,
                    decoItem.textStyle.typeface,
                    baseOffset,
                    lastX,
                    lastY,
                    (decoItem.textStyle as SnowTextStyle).textSticker
                        .textDirection.isVertical,
                    decoItem.textStyle.baseTextSticker.letterSpacing,
                    decoItem.textStyle.baseTextSticker.lineSpacingPx,
                    true
                )
                decoItem.textStyle.pixelFontSize = sizePixel
            }
        }
    }


    val filterViewModel: FilterViewModel get() = viewModelFactory

    lateinit var projectRepository: ProjectRepository

    lateinit var preferences: AppPreferences

    private var _binding: FragmentFavoriteProjectBinding? = null

    private val bottomInset: Int

    private val decorationEvents: Subject<DecorationTextState> = PublishSubject.create()

    /**
     * Applies an effect sticker starting at seek. It removes the previous effect and feeds the
     * sticker to the syncer. Adjust items come from sliderConfigs, or else from the two slider
     * meta fields, with saved values restored. A SPEED item's value sets the trim speed (1.0
     * without one). Effects that need detection draw with MEDIA_FIT. Returns whether a trim was
     * created.
     */
    private fun applySticker(
        stickerId: String,
        sticker: Sticker,
        seek: Long
    ): Boolean {
        clearAppliedEffect()

        effectCalculator.applyStickerValues(sticker, false)
        val adjustItems = if (sticker.sliderConfigs != null) {
            effectAdjustViewModel.createAdjustItems(sticker.sliderConfigs)
        } else {
            effectAdjustViewModel.createSliderItems(sticker.sliderMeta, sticker.sliderMeta2)
        }
        val restoredItems = effectAdjustViewModel.restoreItemValues(sticker.stickerId, adjustItems)

        val speed = restoredItems?.firstOrNull { it.type == EffectAdjustItem.ItemType.SPEED }?.value
        val trims = GroupTrim.createTrims(
            stickerId,
            sticker.items,
            stickerSliderStrengthList = restoredItems?.toMutableList()
        )
        val groupSource = GroupTrim.Source(trims, seek)
        val drawAnchor = if (groupSource.needDetection) {
            EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT)
        } else {
            EffectDrawAnchor(EffectDrawAnchor.defaultLayerType(groupSource.needDetection))
        }
        // Sequences shorter than one second play for three seconds.
        val duration = (sticker.maxSequenceDurationMs * 1000L).let { if (it < 1000000L) 3000000L else it }
        // durationUs follows the rule above: 800 ms gives 800,000 µs, which is under a second, so
        // 3,000,000 µs; 4200 ms gives 4,200,000 µs. The effect is added already selected.
        val groupTrim = editViewModel.addEffectTrim(
            trims,
            startTimeUs = seek,
            title = stickerTrimViewModel.getStickerName(sticker.stickerId),
            durationUs = duration,
            isSelected = true,
            speed = speed ?: 1.0f,
            effectDrawAnchor = drawAnchor,
            needDetection = groupSource.needDetection,
            layerHierarchy = null
        )
        return if (groupTrim == null) {
            Log.e("FavoriteProjectFragment", "applyEffect null groupTrim")
            false
        } else {
            // Becoming primaryGroupTrim is what lets the adjust panel, clearAppliedEffect and the
            // slider handlers reach this effect later.
            favoriteViewModel.primaryGroupTrim = groupTrim
            playEffect(sticker, groupTrim)
            true
        }
    }

    /**
     * Pops the adjust fragment's back stack entry synchronously when it exists, then hides its
     * container with setInvisible.
     */
    private fun hideAdjustFragment() {
        if (childFragmentManager.findFragmentByTag("EffectAdjustmentFragment") != null) {
            childFragmentManager.popBackStackImmediate()
        }
        requireBinding().adjustLayoutFragment.setInvisible()
    }

    /**
     * Toggles the visibility of an existing adjust panel. Otherwise it opens the panel for
     * primaryGroupTrim, which the !! requires to be set.
     */
    private fun onAdjustButtonClicked(item: StoreSelectionItem) {
        val fragment = childFragmentManager.findFragmentByTag("EffectAdjustmentFragment")
        if (fragment != null) {
            if (requireBinding().adjustLayoutFragment.visibility == View.VISIBLE) {
                requireBinding().adjustLayoutFragment.setInvisible()
            } else {
                requireBinding().adjustLayoutFragment.show()
            }
        } else {
            showEffectAdjust(0, favoriteViewModel.primaryGroupTrim!!)
        }
    }

    /**
     * The cached request id, or else the fetched category id (-1 when the fetch completes empty),
     * which is then cached for the next selection.
     */
    private fun resolveBridgeRequestId(
        item: StoreSelectionItem.BridgeSelection,
        view: BridgeView
    ): SingleSource<Pair<BridgeView, Long>> {
        return favoriteViewModel.getIdMapping(item.type, view.id)?.let {
            Single.just(view to it)
        } ?: downloader.getBridgeCategoryId2(view.id).toSingle(-1L)
            .doOnSuccess { saveBridgeRequestId(item, view, it) }
            .map { pairBridge(view, it) }
    }

    private fun saveStickerRequestId(
        item: StoreSelectionItem.PackageSelection,
        view: StickerV2View,
        requestId: Long
    ) {
        favoriteViewModel.putIdMapping(item.type, view.stickerId!!, requestId)
    }

    /**
     * Applies the filter only when stickerId is the first item of the selected filter selection,
     * and returns whether it started. The current filter is removed with its slider kept, and any
     * running chain is replaced. The chain downloads the sticker (version 0 when unknown), reads
     * its strength, creates the trim, pauses, and finishes on the main thread.
     */
    private fun applyFilterIfMatch(stickerId: Long): Boolean {
        val groupItem = favoriteViewModel.selectedGroupItem ?: return false
        val item = (groupItem as? StoreSelectionItem.FilterSelection)
            ?.viewItems
            ?.firstOrNull()
            ?.item
            ?: return false
        if (stickerId != item.id) return false

        clearFilter(true)
        filterDisposable?.dispose()
        filterDisposable =
            filterViewModel.downloadStickerFlow(item.id, item.version ?: 0L)
                .map { readFilterStrength(it) }
                .flatMapSingle { createFilterTrim(it) }
                .doOnSuccess { pauseAfterFilterTrim(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onFilterTrimCreated(it) }, Throwable::printStackTrace)
        return true
    }

    private fun hideKeyboardLayout() {
        // Does nothing when the keyboard layout is already hidden, so keyboardVisibleSubject sees
        // false only once per close.
        if (requireBinding().keyboardLayout.visibility != View.VISIBLE) return
        requireBinding().keyboardLayout.setGone()
        KeyboardUtils.hideKeyboard(requireBinding().editText)
        keyboardVisibleSubject.onNext(false)
    }

    /**
     * Stores the value under the slider's key first. Non-speed sliders then publish the whole
     * strength list of the group's first KuruSceneTrim (empty when null) on sliderStrengthRelay.
     * Nothing happens without an applied effect.
     */
    private fun onSliderValueChanged(triple: Triple<String, Float, Boolean>) {
        val trim = favoriteViewModel.primaryGroupTrim ?: return
        trim.updateStickerSliderValueWithKey(triple.first, triple.second)
        // The third value tells whether the slider controls playback speed.
        if (triple.third) {
            trim.source.changeSpeed(triple.second)
        } else {
            val stickerSliderStrengthList =
                (trim.source.trimList.first() as KuruSceneTrim).source.stickerSliderStrengthList
            editViewModel.sliderStrengthRelay.onNext(stickerSliderStrengthList.orEmpty())
        }
    }

    private fun saveBridgeRequestId(
        item: StoreSelectionItem.BridgeSelection,
        view: BridgeView,
        requestId: Long
    ) {
        favoriteViewModel.putIdMapping(item.type, view.id, requestId)
    }

    /**
     * When the sticker has a filter value, it records the default intensity (its back value, with
     * 0 read as 100, so back 70 stays 70) and the enabled flag. The strength is then resolved for
     * the sticker at the current strategyIndex, which the !! requires to be set.
     */
    private fun readFilterStrength(pair: Pair<String, Sticker>): Triple<String, Sticker, Float> {
        val (path, sticker) = pair
        val filterValue = sticker.filterValue
        if (filterValue != null) {
            val back = filterValue.getEnableIntensity()?.back ?: 0
            val intensity = if (back == 0) 100 else back
            val enabled = filterValue.getEnableIntensity()?.enabled ?: false
            filterViewModel.filterValueContainer.setState(sticker.stickerId, intensity, enabled)
        }
        val strength = filterViewModel.filterValueContainer.resolveStrength(
            sticker.stickerId,
            editViewModel.strategyIndex!!
        )
        return Triple(path, sticker, strength)
    }

    /**
     * Like prepareStickerDownload, except that the second argument is whether the selected text
     * item still has its initial transform (true when none is selected), and the wait is for any
     * finished result, not only SUCCESS.
     */
    private fun downloadSticker(pair: Pair<StickerV2View, Long>): MaybeSource<MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>> {
        val (sticker, requestId) = pair
        if (!downloader.isStickerDownloaded(sticker.stickerId, sticker.version) && sticker.stickerId != null) {
            favoriteViewModel.logFavoriteDownload(sticker.stickerId!!, requestId)
        }
        val isInitialTransform = decorationViewModel.selectedTextItem?.isInitialTransform() ?: true
        return downloader.requestStickerDownload(
            sticker,
            isInitialTransform,
            false,
            requestId,
            StickerDownloadManager.RequestSource.NONE
        )
            .filter { isDownloadFinished(it) }
            .firstElement()
            .doOnComplete { markStickerFailed(sticker) }
    }

    /**
     * Builds the filter trim for the current clip from the downloaded items at the resolved
     * strength. An empty path or Sticker.EMPTY yields an EmptyTrim, which onFilterTrimCreated
     * ignores.
     */
    private fun createFilterTrim(triple: Triple<String, Sticker, Float>): SingleSource<Trim<*>> {
        val (path, sticker, strength) = triple
        val playInfo = editViewModel.currentPlayInfo
        return if (path.isNotEmpty() && sticker != Sticker.EMPTY) {
            editViewModel.refreshFromInfo(path, sticker.items, strength, playInfo, callback = null)
                .map { logAppliedFilter(it) }
        } else {
            Single.just<Trim<*>>(EmptyTrim())
        }
    }

    /**
     * Handles the reset of the adjust panel, and does nothing without an applied effect. When a
     * SPEED item exists, only the speed is applied. Otherwise the slider values in percent,
     * divided by 100 (75 becomes 0.75), replace the trim's map and are published. The apply
     * subject fires even when there are no items.
     */
    private fun onAdjustItemsChanged(unit: Unit) {
        val trim = favoriteViewModel.primaryGroupTrim ?: return
        val items = ArrayList<EffectAdjustItem>()
        effectAdjustViewModel.getAdjustItems()?.map { items.add(it.copy()) }
        // Slider values are kept in percent, the trim takes fractions.
        items.map {
            if (it.type == EffectAdjustItem.ItemType.SLIDER) {
                it.value = it.value / 100
            }
        }
        if (items.isNotEmpty()) {
            if (items.firstOrNull { it.type == EffectAdjustItem.ItemType.SPEED } != null) {
                items.firstOrNull { it.type == EffectAdjustItem.ItemType.SPEED }?.value?.let {
                    trim.source.changeSpeed(it)
                }
            } else {
                trim.updateStickerSliderValueHashMap(items)
                editViewModel.sliderStrengthRelay.onNext(items)
            }
        }
        effectAdjustViewModel.getApplySubject().onNext(Unit)
    }

    /**
     * Asks whether this bridge version is on disk. The answer only decides the download log, and
     * the pair passes on unchanged.
     */
    private fun checkBridgeDownloaded(pair: Pair<BridgeView, Long>): SingleSource<Pair<BridgeView, Long>> {
        val (bridge, requestId) = pair
        return downloader.observeBridgeDownloaded(bridge.id, bridge.version)
            .hide()
            .doOnSuccess { onBridgeDownloadChecked(bridge, requestId, it) }
            .map { pairBridgeWithRequestId(bridge, requestId, it) }
    }

    private fun onBridgeDownloadChecked(bridge: BridgeView, requestId: Long, downloaded: Boolean) {
        if (!downloaded) {
            favoriteViewModel.logFavoriteDownload(bridge.id, requestId)
        }
    }

    private fun pauseAfterFilterTrim(trim: Trim<*>) {
        if (editViewModel.isPlayerReady()) {
            editViewModel.setPlaybackLocked()
        }
    }

    private fun pauseAfterAdjust(unit: Unit) {
        if (editViewModel.isPlayerReady()) {
            editViewModel.setPlaybackLocked()
        }
    }

    private fun onStickerDownloadResult(result: MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>) {
        if (result.data != null) {
            stickerSubject.onNext(result.data!!)
        } else {
            favoriteViewModel.updateItemStatus(result.id, StoreSelectionItem.SelectionStatus.FAILED)
        }
    }

    /**
     * Ignores EmptyTrim and returns when no clip is current. Otherwise it stores the group trim,
     * shows the slider area and records the trim's sticker id for the clip (-1 without one).
     * Precondition: the trim is a GroupTrim.
     */
    private fun onFilterTrimCreated(trim: Trim<*>) {
        if (trim is EmptyTrim) return
        val playInfo = editViewModel.currentPlayInfo ?: return
        (trim as? GroupTrim)?.let { favoriteViewModel.groupTrim = it }

        requireBinding().filterSliderLayout.show()
        // resetFilterUi puts the slider at its maximum and hides it before the enabled check below
        // may show it again.
        resetFilterUi()

        filterViewModel.filterValueContainer.putStickerId(
            playInfo.hash,
            (trim as GroupTrim).stickerId ?: -1L
        )

        if (filterViewModel.filterValueContainer.isEnabled(
                filterViewModel.filterValueContainer.getStickerId(playInfo.hash)
            )
        ) {
            // The clip's stored strength is a fraction, so 0.6 becomes progress 60 on the 0..100
            // slider. The recommended mark shows the sticker's own strength.
            requireBinding().filterStrengthSlider.progress =
                (filterViewModel.filterValueContainer.getFilterStrength(playInfo.hash) * 100).toInt()
            requireBinding().filterStrengthSlider.setRecommendProgress(
                filterViewModel.filterValueContainer.getStrength(
                    filterViewModel.filterValueContainer.getStickerId(playInfo.hash)
                )
            )
            requireBinding().filterStrengthSlider.show()
            requireBinding().filterStrengthSlider.showBubble()
        } else {
            requireBinding().filterStrengthSlider.setGone()
        }

        // Trims of the filter that was applied before this one go back to the editor.
        val previousTrim = filterViewModel.filterValueContainer.getTrim(playInfo.hash)
        // The clip's previous filter trim is handed back to the editor's trims before the new trim
        // replaces it in the container.
        if (previousTrim is GroupTrim) {
            editViewModel.refreshTrims(previousTrim.source.trimList)
        }

        filterViewModel.filterValueContainer.putTrim(playInfo.hash, trim)

        // With apply-to-all on, applyFilterToAll is called with removeAll true, which posts only
        // the apply-to-all toast.
        if (favoriteViewModel.isSessionActive()) {
            val currentPlayInfo = editViewModel.currentPlayInfo
            if (currentPlayInfo != null) {
                applyFilterToAll(currentPlayInfo, favoriteViewModel.isSessionActive(), false)
            }
        }
    }

    @Inject
    lateinit var viewModelFactory: FilterViewModel


    private val defaultHeight: Int

    private val stickerApplySubject: Subject<Triple<Pair<String, Sticker>, Boolean, Long>> = PublishSubject.create()

    private val previewTimeSubject: Subject<Long> = PublishSubject.create()

    private val previewDisposables: CompositeDisposable = CompositeDisposable()

    private val soundDownloadSubject: Subject<Pair<CommonSoundData, MediaDownloadManager.DownloadState>> = PublishSubject.create()

    private val bridgeDisposables: CompositeDisposable = CompositeDisposable()

    private var gestureHandler: KeyboardHeightPopup? = null

    private var unitExpire: (() -> Unit)? = null

    /**
     * Waits for the first finished download of the bridge and passes on that result. A stream that
     * ends without one marks the BRIDGE item FAILED, under the pair's view id, and completes
     * empty.
     */
    private fun loadBridge(bridgeView: BridgeView, pair: Pair<BridgeView, Long>) =
        pair.let { (view, timeUs) ->
            downloader.requestBridgeDownload(bridgeView, timeUs)
                .filter { event -> event.isFinished() }
                .firstElement()
                .doOnComplete {
                    favoriteViewModel.updateFavoriteStatusByType(StoreItemType.BRIDGE, view.id, StoreSelectionItem.SelectionStatus.FAILED)
                }
        }

    /**
     * Rebuilds the adjust panel: an existing one is popped first. Slider items come from the owner
     * of the first sticker item of the group's first trim. Saved values go into the new fragment's
     * adjustItems. The fragment is added under the tag EffectAdjustmentFragment on the back stack,
     * with slide animations, and sessionId is passed to it as is.
     */
    private fun showEffectAdjust(sessionId: Int, groupTrim: GroupTrim) {
        hideAdjustFragment()
        val overlayData = (groupTrim.source.trimList.first() as KuruSceneTrim).source.stickerItems.first().owner
        requireBinding().adjustLayoutFragment.show()
        val visibilityItem = EffectAdjustFragment.newInstance(
            sessionId,
            overlayData.stickerId,
            editViewModel.isTimelineExpanded()
        )
        val sliderItems = if (overlayData.sliderConfigs != null) {
            effectAdjustViewModel.createAdjustItems(overlayData.sliderConfigs)
        } else {
            effectAdjustViewModel.createSliderItems(
                overlayData.sliderMeta,
                overlayData.sliderMeta2
            )
        }
        effectAdjustViewModel.buildStickerAdjustItems(
            overlayData.stickerId,
            sliderItems
        )?.let {
            visibilityItem.adjustItems.addAll(it)
        }
        effectAdjustViewModel.setAdjustItems(sliderItems)

        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_from_bottom_200,
                R.anim.slide_to_bottom_200,
                R.anim.slide_from_bottom_200,
                R.anim.slide_to_bottom_200
            )
            .add(
                requireBinding().adjustLayoutFragment.id,
                visibilityItem,
                "EffectAdjustmentFragment"
            )
            .addToBackStack("EffectAdjustmentFragment")
            .commit()
    }

    // Replays the sound when it is the first item of the selected package
    private fun replaySelectedSound(data: CommonSoundData): Boolean {
        // Works only when the downloaded sound is the first item of the selected sound selection,
        // and returns whether it did. It deselects the tab, stops and releases the old player, and
        // adds an audio trim for the sound file at pendingSyncStart. The trim uses the sound's
        // total duration through millisToMicros, or 0 when that is unknown.
        val packageItem = favoriteViewModel.selectedGroupItem as? StoreSelectionItem.SoundSelection ?: return false
        val firstItem = packageItem.viewItems.firstOrNull() ?: return false
        val soundView = (firstItem as? SoundViewModel)?.soundData as? SoundView ?: return false
        if (soundView.id != data.id) {
            return false
        }
        resetSoundSelection()
        audioController?.stop()
        audioController?.release()
        val durationUs = soundView.totalDuration?.millisToMicros() ?: 0L
        val path = audioRepository.getSourceFilePath(soundView)
        editViewModel.addAudioTrim(
            System.currentTimeMillis(),
            path,
            soundView.name ?: "",
            favoriteViewModel.pendingSyncStart,
            durationUs,
            0L,
            durationUs,
            durationUs,
            1.0,
            false,
            false,
            AudioTrim.AudioType.NONE,
            ColorConstant.APP_COLOR,
            internalSourceType = soundView.internalSourceType ?: AudioTrim.InternalSourceType.NONE,
            epidemicRecordingId = soundView.epidemicRecordingId,
            onTrimCreated = { trim: AudioTrim ->
                favoriteViewModel.audioTrim = trim
                if (lifecycle.currentState == Lifecycle.State.RESUMED &&
                    favoriteViewModel.currentStoreType == StoreItemType.SOUND
                ) {
                    audioController = AudioPlayer(path, trim, fileProvider)
                    audioController?.start()
                } else {
                    favoriteViewModel.audioTrimReadySubject.onNext(Unit)
                }
            }
        )
        return true
    }

    /**
     * Applies color changes to the selected text only while the picker layout is visible. The
     * pair's float is always 0.
     */
    private fun bindColorPicker() {
        requireBinding().colorPicker.run {
            disposables += onColorChangedSubject
                .filter { isColorPickerVisible() }
                .subscribe(
                    {
                        applyTextColor(it to 0f)
                    },
                    Throwable::printStackTrace
                )
        }
    }

    /**
     * Handles the adjust panel's cancel. It pauses, then sets the playback range of the applied
     * effect from pendingSyncStart to start plus its length minus one frame. Lengths under
     * 1,000,000 µs become 3,000,000. For example, start 2,000,000 and 5000 ms give an end of
     * 7,000,000 minus one frame.
     */
    private fun onEffectPreviewChanged(request: Unit) {
        if (editViewModel.isPlayerReady()) {
            editViewModel.setPlaybackLocked()
        }
        val groupTrim = favoriteViewModel.primaryGroupTrim
        groupTrim?.let {
            val sticker = (it.source.trimList.first() as KuruSceneTrim).source.stickerItems.first().owner
            val adjustTimeUs = sticker.maxSequenceDurationMs * 1000L
            val timeUs = when {
                adjustTimeUs < 1_000_000L -> 3_000_000L
                else -> adjustTimeUs
            }
            requestCounter.set(favoriteViewModel.pendingSyncStart + timeUs - TrimConstant.ONE_FRAME_DURATION)
            editViewModel.setPlaybackRange(
                startUs = favoriteViewModel.pendingSyncStart,
                endUs = requestCounter.get()
            )
        }
    }

    private fun showKeyboardLayout() {
        // Returns early when the layout is already shown, so focus, the keyboard and the true
        // event happen once per opening.
        if (requireBinding().keyboardLayout.visibility == View.VISIBLE) {
            return
        }
        requireBinding().keyboardLayout.show()
        requireBinding().editText.requestFocus()
        KeyboardUtils.showKeyboard(requireContext(), requireBinding().editText)
        keyboardVisibleSubject.onNext(true)
    }

    private fun isColorPickerVisible() = requireBinding().colorPickerLayout.visibility == View.VISIBLE

    private fun showApplyAllTooltipIfNeeded() {
        // Posted to the apply-all view so that its window position, read in showApplyAllTooltip,
        // is the laid-out one.
        if (editViewModel.isApplyAllTooltipNeeded()) {
            binding?.applyAllView?.post { showApplyAllTooltip() }
        }
    }

    /**
     * Runs once the sticker's view is laid out. It converts the view to a display object in the
     * source size and adds a decoration trim lasting the item's duration, selected and notified.
     * The added trim becomes the layout's captured trim, the player seeks to pendingSyncStart, and
     * the trim joins the hand-over queue. A missing view or display object stops it.
     */
    private fun addStickerTrim(item: DecorationImageItem, resultSticker: Sticker) {
        val itemView = requireBinding().layoutDeco.findViewByTag(item.tag) ?: return
        val displayObject = DecorationDisplayObjectFactory.fromContainer(
            itemView,
            editViewModel.originalSize.width,
            editViewModel.originalSize.height,
            requireBinding().layoutDeco.viewWidth,
            requireBinding().layoutDeco.viewHeight
        ) ?: return
        Log.d("FavoriteProjectFragment", "applySticker add trim: ${resultSticker.stickerId}")
        editViewModel.addDecorationTrim(
            displayObject,
            item,
            null to true,
            null to true,
            null,
            durationUs = item.totalDurationUs,
            autoSelect = true,
            isTemplate = false,
            isFixed = false,
            notify = true,
            onTrimAdded = { trim: Trim<*> ->
                requireBinding().layoutDeco.mCaptureTrim = trim
                onSeekTo()
                favoriteViewModel.decorationTrimQueue.add(trim as DecorationTrim)
            }
        )
    }

    /**
     * Sets the color on the selected text's style and rebuilds its span. A PROPERTY_CHANGED event
     * then reaches observeTextChanges, which refits the view. Without a selected text nothing
     * happens.
     */
    private fun applyTextColor(data: Pair<Int, Float>) {
            val color = data.first
            val targetItem = decorationViewModel.selectedTextItem?.apply {
                with(textStyle) {
                    this.mTextColor = color
                    this.updateSpan()
                }
            }
            targetItem?.let {
                decorationEvents.onNext(DecorationTextState(it, DecorationChangeType.PROPERTY_CHANGED))
            }
    }

    /**
     * The heart toggles the favorite of the selected group item. With nothing selected, it adds or
     * removes the pending effect item directly in the store favorites. Package item lists and
     * favorite-sync updates are subscribed on the io scheduler and added to disposables.
     */
    private fun bindFavoriteObservers() {
        with(favoriteViewModel) {
            requireBinding().favoriteView.setSelectListener { isFavorite ->
                val selectionItem = favoriteViewModel.selectedGroupItem
                if (selectionItem != null) {
                    toggleFavorite(selectionItem, isFavorite, FavoriteToastNotifier(this@FavoriteProjectFragment))
                } else {
                    pendingEffectItem?.let { pending ->
                        if (isFavorite) {
                            storeFavoriteManager.addFavorite(pending.getId(), listOf(pending.itemId), pending.type)
                        } else {
                            storeFavoriteManager.removeFavorite(pending.getId(), pending.type)
                        }
                    }
                }
            }
            packageItemsSubject
                .hide()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { selectionItems -> handleSelectionList(this@FavoriteProjectFragment, selectionItems) },
                    Throwable::printStackTrace
                ).addTo(disposables)
            favoriteSyncer.updates
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { updateFavoriteView(this@FavoriteProjectFragment, it) },
                    Throwable::printStackTrace
                ).addTo(disposables)
        }
    }

    /**
     * A bridge download result with data other than -1 is passed on through durationSubject.
     * Without data, or with -1, the bridge is marked FAILED.
     */
    private fun onBridgeDownloaded(event: MediaDownloadManager.DownloadResult<Long>) {
        val result = event.data
        if (result != null && (result as Long) != -1L) {
            durationSubject.onNext(result)
            return
        }
        favoriteViewModel.updateFavoriteStatusByType(StoreItemType.BRIDGE, event.id, StoreSelectionItem.SelectionStatus.FAILED)
    }

    /**
     * Shows a bubble toast above the apply-all view: its window y minus 3 dp, 12 dp from the left
     * edge, with a left-side bottom arrow, for 1500 ms. Tapping and dismissing both run
     * unitExpire. Touching outside clears it.
     */
    private fun showApplyAllTooltip() {
        binding?.applyAllView?.let { anchor ->
            val location = IntArray(2)
            anchor.getLocationInWindow(location)
            location[1] -= displayHelper.dpToPx(3.0f)
            editViewModel.toastSubject.onNext(
                ToastDisplay(
                    true,
                    ToastDisplay.DisplayType.BUBBLE,
                    getString(R.string.apply_to_all_tooltip_desc),
                    displayHelper.dpToPx(12.0f),
                    location[1],
                    1500L,
                    ToastDisplay.BottomArrowPosition.LEFT,
                    displayHelper.dpToPx(11.0f),
                    onClickListener = unitExpire,
                    onDismiss = unitExpire,
                    clearOnTouchOutside = true,
                    isFadeOut = false
                )
            )
        }
    }

    private val maxItemCount = 0

    /**
     * The activity-scoped EditorViewModel2, created on first read (onViewCreated reads it first).
     * The lazy in init that editViewModelLazy wraps reads this too.
     */
    private val viewModel: EditorViewModel2 by lazy {
        ViewModelProvider(requireActivity()).get(EditorViewModel2::class.java)
    }

    // Turns every element of the sticker into a text, caption or collage decoration item,
    // reusing the selected text item when there is one, and adds it to the decoration layout.
    private fun applyStickerFilter(
        content: String,
        filter: Sticker,
        durationUs: Long,
        resetPosition: Boolean,
    ): Boolean {
        // An empty content path places nothing. A text the panel already placed has its trim
        // removed but its item kept selected, so the new style is put onto the same text.
        if (content.isEmpty()) return false

        if (favoriteViewModel.decorationTrim != null) {
            clearText(false, true)
        }
        var selectedItem: DecorationTextItem? = decorationViewModel.selectedTextItem
        // Keeps what the user typed. A default placeholder, or no selected text, gives
        // STRING_DEFAULT_TEXT.
        var initialText = selectedItem?.text?.takeIf { !DecorationConstants.isDefaultText(it) }
            ?: DecorationConstants.STRING_DEFAULT_TEXT
        val initialTextStyle = selectedItem?.textStyle
        val stickerId = filter.stickerId
        selectedItem = decorationViewModel.selectedTextItem
        selectedItem?.text = initialText

        for (filterItem in filter.items) {
            val textSticker = filterItem.textSticker
            if (textSticker != null) {
                val textTextStyle = SnowTextStyle(
                    id = stickerId,
                    textSticker = textSticker,
                    stickerItems = filter.items,
                    contentPath = content,
                )
                // Without a selected text, a new item is created and centered by the union rect of
                // the sticker items. For example, media 1080 px wide and a 400 px rect give x =
                // 540 − 200 = 340.
                if (selectedItem == null) {
                    val textItem = DecorationTextItem(
                        textStyle = textTextStyle,
                        text = initialText,
                        categoryId = null, tag = "textView${System.currentTimeMillis()}",
                    )
                    val size =
                        DecorationRectCalculator.getItemsUnionRectAdjusted(
                            editViewModel.originalSize.width,
                            editViewModel.originalSize.height,
                            (textItem.textStyle as SnowTextStyle).stickerItems,
                            DecorationItemView.paddingDelta,
                            textItem,
                            checkUpdated = false
                        )
                    textItem.position = PointF(
                        decorationViewModel.mediaSize.width / 2f - size.width() / 2,
                        decorationViewModel.mediaSize.height / 2f - size.height() / 2
                    )
                    selectedItem = textItem
                }
                // resetPosition takes the sticker's own scale and rotation. Otherwise the user's
                // zoom relative to the old style's initial scale is kept: sticker scale 0.5, with
                // the item at 1.2 against an initial 0.8 (ratio 1.5), gives 0.75, and the rotation
                // is left as it is.
                if (resetPosition) {
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(textSticker.owner)
                    val scale = scaleAndRotation.first
                    val rotation = scaleAndRotation.second
                    selectedItem?.let {
                        it.scaleX = scale
                        it.scaleY = scale
                        it.rotation = rotation
                    }
                } else {
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(textSticker.owner)
                    val scaleRatio = scaleAndRotation.first
                    selectedItem?.let {
                        val trimScaleRatio = it.scaleX / it.textStyle.initialTransform.first
                        val newScale = scaleRatio * trimScaleRatio
                        it.scaleX = newScale
                        it.scaleY = newScale
                    }
                }
                textTextStyle.stickerItems = filter.items
                textTextStyle.contentPath = content
                // The font is fitted to the current text in the new style before the style is
                // copied onto the item. The copy then gets the same size again.
                val newFontSize = decorationViewModel.textLayoutHelper.fitStyleTextSize(
                    originString = initialText,
                    textStyle = textTextStyle,
                )
                textTextStyle.pixelFontSize = newFontSize
                selectedItem?.textStyle = textTextStyle.copy()
                val copiedStyle = selectedItem?.textStyle as? SnowTextStyle ?: return false
                copiedStyle.pixelFontSize = newFontSize
                selectedItem?.let {
                    // Pre-scale and span are rebuilt only when the style id changes. Reapplying
                    // the same sticker keeps the item's scaling.
                    if (initialTextStyle?.id != it.textStyle.id) {
                        it.updatePreScaled(resetPosition, 1f)
                        it.textStyle.updateSpan()
                    }
                }
            }
            val captionSticker = filterItem.captionSticker
            if (captionSticker != null) {
                // Caption layers follow the same creation and scale rules. Their color is the
                // layer's changeable color when it has one, and their font is the sticker's size
                // converted to pixels.
                val captionTextStyle = CaptionTextStyle(
                    id = stickerId,
                    textType = TextType.SUBTITLE,
                    colorChangeableType = ColorChangeableType.ALL,
                    captionSticker = captionSticker
                ).apply {
                    update(captionSticker)
                }
                var isInit = false
                if (selectedItem == null) {
                    val textItem = DecorationTextItem(
                        textStyle = captionTextStyle,
                        text = initialText,
                        categoryId = null, tag = "textView${System.currentTimeMillis()}",
                    )
                    val size = DecorationRectCalculator.getCaptionRect(
                        editViewModel.originalSize.width,
                        editViewModel.originalSize.height,
                        captionTextStyle.captionSticker,
                        DecorationItemView.paddingDelta,
                        textItem,
                        false,
                    )
                    textItem.position = PointF(
                        decorationViewModel.mediaSize.width / 2f - size.width() / 2,
                        decorationViewModel.mediaSize.height / 2f - size.height() / 2
                    )
                    selectedItem = textItem
                    isInit = true
                }
                if (resetPosition) {
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(captionSticker.owner)
                    val scale = scaleAndRotation.first
                    val rotation = scaleAndRotation.second
                    selectedItem?.let {
                        it.scaleX = scale
                        it.scaleY = scale
                        it.rotation = rotation
                    }
                } else {
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(captionSticker.owner)
                    val scaleRatio = scaleAndRotation.first
                    var trimScaleRatio = 1f
                    selectedItem?.let {
                        trimScaleRatio = it.scaleX / it.textStyle.initialTransform.first
                    }
                    selectedItem?.let {
                        val newScale = scaleRatio * trimScaleRatio
                        it.scaleX = newScale
                        it.scaleY = newScale
                    }
                    // Without resetPosition, the caption's scaled value is reset to the caption
                    // style type after the zoom is carried over.
                    selectedItem?.resetScaledValueOnCaption(DecorationTextStyle.TextStyleType.CAPTION)
                }
                decorationViewModel.applyCachedStyle(captionTextStyle)
                if (captionTextStyle.getLayerChangeableColor() != null) {
                    captionTextStyle.mTextColor = captionTextStyle.getLayerChangeableColor() ?: 0
                }
                captionTextStyle.pixelFontSize = captionTextStyle.captionSticker.fontSize.toPixelSize()
                selectedItem?.textStyle = captionTextStyle.copy()
                val captionItem = selectedItem
                if (captionItem != null
                    && initialTextStyle?.id != captionItem.textStyle.id
                ) {
                    captionItem.updatePreScaled(
                        resetPosition,
                        TextScaleHelper.clampScale(captionItem.originalScaleX())
                    ) { _, _ -> }
                    captionItem.textStyle.recreateSpan()
                    // Only an item created here is centered again, this time after its pre-scale,
                    // using the caption rect of the item as it is now.
                    if (isInit) {
                        val size = DecorationRectCalculator.getCaptionRect(
                            editViewModel.originalSize.width,
                            editViewModel.originalSize.height,
                            captionTextStyle.captionSticker,
                            DecorationItemView.paddingDelta,
                            captionItem,
                            false,
                        )
                        captionItem.position = PointF(
                            decorationViewModel.mediaSize.width / 2f - size.width() / 2,
                            decorationViewModel.mediaSize.height / 2f - size.height() / 2
                        )
                    }
                }
            }

            val collageTextSticker = filterItem.collageTextSticker
            if (collageTextSticker != null) {
                // Collage text takes its style and text without font fitting, pre-scale or span
                // rebuild. A default placeholder text becomes STRING_DEFAULT_TEXT.
                val collageTextStyle = CollageTextStyle(
                    id = stickerId,
                    collageTextSticker = collageTextSticker,
                )
                if (DecorationConstants.isDefaultText(initialText)) {
                    initialText = DecorationConstants.STRING_DEFAULT_TEXT
                }
                if (selectedItem == null) {
                    val textItem = DecorationTextItem(
                        textStyle = collageTextStyle,
                        text = initialText,
                        categoryId = null, tag = "textView${System.currentTimeMillis()}"
                    )
                    val size =
                        DecorationRectCalculator.getCollageRect(
                            editViewModel.originalSize.width,
                            editViewModel.originalSize.height,
                            collageTextStyle,
                            DecorationItemView.paddingDelta,
                            textItem,
                            false
                        )
                    textItem.position = PointF(
                        decorationViewModel.mediaSize.width / 2f - size.width() / 2,
                        decorationViewModel.mediaSize.height / 2f - size.height() / 2
                    )
                    selectedItem = textItem
                }
                if (resetPosition) {
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(collageTextSticker.owner)
                    val scale = scaleAndRotation.first
                    val rotation = scaleAndRotation.second
                    selectedItem?.let {
                        it.scaleX = scale
                        it.scaleY = scale
                        it.rotation = rotation
                    }
                } else {
                    val scaleAndRotation = DecorationRectCalculator.getScaleAndRotation(collageTextSticker.owner)
                    val scaleRatio = scaleAndRotation.first
                    var trimScaleRatio = 1f
                    selectedItem?.let {
                        trimScaleRatio = it.scaleX / it.textStyle.initialTransform.first
                    }
                    selectedItem?.let {
                        val newScale = scaleRatio * trimScaleRatio
                        it.scaleX = newScale
                        it.scaleY = newScale
                    }
                }
                selectedItem?.textStyle = collageTextStyle.copy()
                selectedItem?.text = initialText
            }
        }

        selectedItem?.let {
            decorationViewModel.showCollageWarning(it, R.string.text_template_text_edit_toast_desc)
        }

        // Set before the view is added so that the add callback and text handlers see this item.
        // It is set again below after the view call.
        decorationViewModel.selectedTextItem = selectedItem
        val item = selectedItem ?: return false

        // The text layout switches to visible mode with delete and transform on, so the new text
        // is shown as a view while it is edited.
        requireBinding().layoutDeco.applyState(
            decorationType = DecorationType.TEXT,
            editingMode = DecorationLayout.EditingMode.DELETE_TRANSFORM_ON,
            visibleMode = DecorationLayout.VisibleMode.VISIBLE
        )

        // Once the view is added, the companion's applyTextDecoration creates the trim at
        // pendingSyncStart, and that trim becomes the panel's text trim.
        val action = Runnable { applyTextDecoration(this@FavoriteProjectFragment, item) }
        item.removeCenterPosition()
        requireBinding().layoutDeco.addDecorationView(
            item = item,
            capture = true,
            sendCreate = false,
            onAdded = action,
            fitOnly = false,
            recalc = true,
            keepPosition = true,
        )
        decorationViewModel.selectedTextItem = selectedItem

        // Snow styles record the text box (measured size × text rect scale of the text layer) for
        // updateTextFontSize and hide the picker. Captions zero those inputs and show the picker,
        // set to the text color, only when the color can change. Other styles zero the inputs and
        // hide it.
        when (val style = selectedItem?.textStyle) {
            is SnowTextStyle -> {
                val textStyle = style
                for (textLayer in textStyle.textSticker.layers) {
                    if (textLayer.isText) {
                        lastX = max(0f, textStyle.measuredWidth * textLayer.textRectScale.x)
                        lastY = max(0f, textStyle.measuredHeight * textLayer.textRectScale.y)
                        baseOffset =
                            if (textStyle.textSticker.textMinScaleForNewLine > 0) textStyle.textSticker.textMinScaleForNewLine else 1f
                    }
                    // touchDownY and the layout helper's size and typeface are set for each layer,
                    // text layers or not, so the last layer's font size is what remains.
                    touchDownY = textStyle.textSticker.fontSize.toPixelSize()
                    decorationViewModel.textLayoutHelper.applyTextStyle(
                        textSize = touchDownY,
                        typeface = textStyle.typeface
                    )
                }
                requireBinding().colorPickerLayout.setGone()
            }

            is CaptionTextStyle -> {
                val textStyle = style
                lastX = 0f
                lastY = 0f
                touchDownY = 0f
                baseOffset = 0f
                if (textStyle.isColorChangeable()) {
                    requireBinding().colorPickerLayout.show()
                    requireBinding().colorPicker.setColor(textStyle.mTextColor, 0f)
                } else {
                    requireBinding().colorPickerLayout.setGone()
                }
            }

            else -> {
                lastX = 0f
                lastY = 0f
                touchDownY = 0f
                baseOffset = 0f
                requireBinding().colorPickerLayout.setGone()
            }
        }

        // When take() on the loading state set in onViewCreated returns true, the keyboard layout
        // opens after the decoration layout is laid out.
        if (favoriteViewModel.loadingState.value?.take() == true) {
            requireBinding().layoutDeco.post { refreshOnResume(this@FavoriteProjectFragment) }
        }
        return true
    }


    private var translationOffset = 0f

    private var isKeyboardVisible = false

    private var lastKeyboardHeight: Int? = null

    lateinit var analyticsExecutor: AnalyticsDispatcher

    private var lastRequestTime = AtomicLong(0L)

    /**
     * Subscribes the panel's streams: text alerts, saved submenus, menu items, favorite items, tab
     * taps, audio pauses, applied state, decorations to remove, selections and reselections, the
     * four download-result subjects, and type clears. Every subscription goes into disposables and
     * errors only print, so each stream ends on its first error.
     */
    private fun subscribeViewModels() {
        editorTextViewModel.contentsAlertEvent
            .subscribe({ showToast(this, it) }, { it.printStackTrace() })
            .addTo(disposables)

        mediaViewModel.submenuSaved
            .subscribe({ onPopDone(this, it) }, Throwable::printStackTrace)
            .addTo(disposables)

        favoriteViewModel.menuItemSubject
            .share()
            .also { menuItemShare ->
                menuItemShare
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { hasBindingForList(this, it) }
                    .subscribe({ onEffectListChanged(this, it) }, { it.printStackTrace() })
                    .addTo(disposables)

                // take(1) with the filter positions the menu only if the player is ready at the
                // first emission. Later emissions never position it.
                menuItemShare
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { isPreviewReady(this, it) }
                    .subscribe({ updateMenuPosition(this, it) }, { it.printStackTrace() })
                    .addTo(disposables)
            }

        favoriteViewModel.favoriteViewItemsSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onStoreItemsLoaded(this, it) }, { it.printStackTrace() })
            .addTo(disposables)

        favoriteViewModel.storeTypeSelectEvent
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onFavoriteClicked(this, it) }, { it.printStackTrace() })
            .addTo(disposables)

        favoriteViewModel.pauseAudioEvent
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onStartSignal(this, it) }, { it.printStackTrace() })
            .addTo(disposables)

        favoriteViewModel.appliedState
            .hide()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateKeyboardAlpha(this, it) }, { it.printStackTrace() })
            .addTo(disposables)

        favoriteViewModel.clearSelectionEvent
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onItemsLoaded(this, it) }, { it.printStackTrace() })
            .addTo(disposables)

        // Selections go through a Flowable that keeps only the latest under backpressure. A
        // selection of any type but bridge first waits for clearBridgeMaybe, and an empty restore
        // drops that selection. Selections that isNotHidden rejects (empty ones) are ignored.
        favoriteViewModel.selectItemEvent
            .toFlowable(BackpressureStrategy.LATEST)
            .filter { isNotHidden(it) }
            .flatMapMaybe { resolveStoreItem(this, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ selectItem(this, it) }, { it.printStackTrace() })
            .addTo(disposables)

        favoriteViewModel.reselectItemEvent
            .filter { canReselect(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onItemReselected(this, it) }, { it.printStackTrace() })
            .addTo(disposables)

        // A downloaded sticker is taken through these steps in order. Events with no view or an
        // empty path are dropped. The item is marked DOWNLOADED. Only the selected group item's
        // sticker goes on. Effects are applied on io. Then, on the main thread, the adjust panel
        // refreshes and stickers or text are placed.
        stickerSubject
            .filter { isBindingReady(it) }
            .filter { hasText(it) }
            .doOnNext { onStickerDownloaded(it) }
            .filter { isSelectedSticker(it) }
            .observeOn(Schedulers.io())
            .doOnNext { onStickerApplied(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .filter { hasBridgeView(it) }
            .doOnNext { refreshStickerStrength(it) }
            .subscribe({ onStickerSelected(it) }, { it.printStackTrace() })
            .addTo(disposables)

        filterIdSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onFilterIdDownloaded(it) }, { it.printStackTrace() })
            .addTo(disposables)

        soundDownloadSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSoundDownloaded(it) }, { it.printStackTrace() })
            .addTo(disposables)

        bridgeIdSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onBridgeIdDownloaded(it) }, { it.printStackTrace() })
            .addTo(disposables)

        favoriteViewModel.clearSelectedTypeEvent
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onClearTypes(this, it) }, { it.printStackTrace() })
            .addTo(disposables)
    }

    /**
     * Effect tab chain. The first sticker's category id is resolved (-1 when absent or fetched
     * empty), then a finished download is awaited. A result with data goes to stickerSubject,
     * otherwise the item is FAILED. If no finished result comes, firstOrError fails the chain and
     * the error is printed.
     */
    private fun bindStickerPreview(item: StoreSelectionItem.PackageSelection) {
        val model = item.viewItems.firstOrNull() ?: return
        val stickerView = model.data?.item as? StickerV2View ?: return

        Single.just(stickerView)
            .flatMap { resolveStickerSource(this, item, it) }
            .flatMap { uploadSticker(this, it) }
            .subscribe(
                { handleStickerDownload(it) },
                { it.printStackTrace() },
            )
            .addTo(disposables)
    }

    /**
     * With updateMode, a posted call re-enters with false, but only if the same item is still
     * selected after layout. With false, the trim is updated in place from the view's current
     * display object, as a DRAWER user trim.
     */
    private fun refreshTextItem(updateMode: Boolean = true) {
        val item = editorTextViewModel.selectedTextItem ?: return

        if (updateMode) {
            requireBinding().layoutDeco.post { refreshDecorationItem(this, item) }
            return
        }

        val decoView = requireBinding().layoutDeco.findViewByTag(item.tag)
            ?: return

        val displayObject = DecorationDisplayObjectFactory.fromContainer(
            decoView,
            mediaViewModel.originalSize.width,
            mediaViewModel.originalSize.height,
            requireBinding().layoutDeco.viewWidth,
            requireBinding().layoutDeco.viewHeight,
        )

        if (displayObject != null) {
            mediaViewModel.addDecorationTrim(
                displayObject,
                item,
                thumbnail = Pair(null, true),
                drawingThumbnail = Pair(null, true),
                defaultColor = null,
                expressionType = TrimExpressionType.DRAWER,
                isUser = true,
                isMulti = false,
                isAddLayer = false,
                isUpdateMode = true
            )
        }
    }



    private var selectedPosition: Int? = null


    private fun observeTextChanges() {
        // Rewraps caption and collage text to their line rules and adds the view again. For
        // collage text, the callback then writes the laid-out transform into the trim, sized by
        // the style's container (or the measured size while that is 0), switches the trim to
        // DRAWER and asks for a redraw.
        val onTextChanged: (DecorationTextState) -> Unit = { action ->
            binding?.layoutDeco?.post {
                (action.item.textStyle as? CaptionTextStyle)?.let {
                    action.item.text = it.newLineText(action.item.text)
                }
                (action.item.textStyle as? CollageTextStyle)?.let {
                    action.item.text = it.calcRectAndNewLineText(action.item.text,
                            editViewModel.originalSize.width, editViewModel.originalSize.height)
                }
                binding?.layoutDeco?.addDecorationView(action.item, true, action.enabled, Runnable {
                    // Sync the trim's transform with the laid-out collage text view
                    if (action.item.textStyle is CollageTextStyle) {
                        binding?.layoutDeco?.findViewByTag(action.item.tag)?.let { view ->
                            val style = action.item.textStyle as CollageTextStyle
                            val displayObject = DecorationDisplayObjectFactory.createFromView(view,
                                    editViewModel.originalSize.width, editViewModel.originalSize.height,
                                    requireBinding().layoutDeco.viewWidth, requireBinding().layoutDeco.viewHeight,
                                    {
                                        style.decorationHelper.containerSize.takeIf { it.width > 0f }?.width
                                                ?: view.measuredWidth.toFloat()
                                    },
                                    {
                                        style.decorationHelper.containerSize.takeIf { it.height > 0f }?.height
                                                ?: view.measuredHeight.toFloat()
                                    })
                            displayObject?.let { transform ->
                                editViewModel.findDecorationByTag(action.item.tag)?.let { trim ->
                                    trim.source.displayObject = trim.source.displayObject.fromTransform(transform)
                                    trim.expressionType = TrimExpressionType.DRAWER
                                    refreshDecorationBridge()
                                }
                            }
                        }
                    }
                }, fitOnly = false, recalc = true, keepPosition = true)
            }
        }

        // Bursts of edits are debounced by 16 ms, so only the last state of a burst is laid out.
        // Events after the view is destroyed are filtered out.
        decorationEvents
                .debounce(16L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { binding != null }
                .subscribe({ action ->
                    when (action.type) {
                        DecorationChangeType.TEXT_CHANGED -> {
                            onTextChanged(action)
                            favoriteViewModel.triggerRefresh()
                        }
                        DecorationChangeType.TEXTSTYLE_CHANGED -> {
                        }
                        // A property change such as color turns a DRAWER trim into VIEW so the
                        // view itself shows the change. The view is then refitted without moving
                        // or recalculating it.
                        DecorationChangeType.PROPERTY_CHANGED -> {
                            editViewModel.findDecorationByTag(action.item.tag)
                                    ?.takeIf { it.expressionType == TrimExpressionType.DRAWER }
                                    ?.let { trim ->
                                        trim.expressionType = TrimExpressionType.VIEW
                                        refreshDecorationBridge()
                                    }
                            requireBinding().layoutDeco.post {
                                binding?.layoutDeco?.addDecorationView(action.item, true, false, null,
                                        fitOnly = true, recalc = false, keepPosition = false)
                            }
                        }
                        else -> {
                        }
                    }
                }, Throwable::printStackTrace)
                .addTo(compositeDisposable)

        // The back key in the text field clears a running bridge preview.
        requireBinding().editText.backPressListener = {
            clearBridge()
        }

        requireBinding().deleteLayout.clicks()
                .subscribe({ requireBinding().editText.text.clear() }, Throwable::printStackTrace)
                .addTo(compositeDisposable)

        // Submit hides the keyboard layout and clears the bridge progress flag. It does not close
        // the panel.
        requireBinding().textSubmitLayout.clicks()
                .subscribe({
                    hideKeyboardLayout()
                    setBridgePreviewing(false)
                }, Throwable::printStackTrace)
                .addTo(compositeDisposable)

        // Each text change goes through onTextChanged, which ignores changes equal to the current
        // text.
        requireBinding().editText.textChangeEvents()
                .subscribe({ onTextChanged(it) }, Throwable::printStackTrace)
                .addTo(compositeDisposable)
    }

    private fun onStickerDurationChanged(item: FavoritePanelViewModel.FavoriteMenuItem, view: StickerV2View, duration: Long) {
        favoriteViewModel.selectSticker(item.type, view.stickerId!!, duration)
    }

    /**
     * Adds the text view without keeping its position, and applies its transition once the view is
     * added. Does nothing after the view is destroyed.
     */
    private fun addTextDecoration(item: DecorationTextItem) {
        if (binding == null) {
            return
        }
        val layoutDeco = requireBinding().layoutDeco
        layoutDeco.addDecorationView(item, true, false, Runnable { applyTextDecoration(item) }, keepPosition = false)
    }

    /**
     * Stops a running bridge preview. When a clip was previewed, its media is restored
     * asynchronously and then mediaPlayInfo is cleared.
     */
    private fun clearBridge() {
        applyDisposable?.dispose()
        if (favoriteViewModel.mediaPlayInfo != null) {
            clearBridgeMaybe()
                    .subscribe({ }, Throwable::printStackTrace)
                    .addTo(compositeDisposable)
        }
    }

    private fun isBindingReady(triple: Triple<Pair<String, Sticker>, Boolean, Long?>): Boolean {
        return binding != null
    }

    /**
     * Applies the view's current transform as a forced image insert in the current expression
     * type. The applier then registers the trim as the panel's text and marks data to keep.
     */
    private fun applyTextDecoration(item: DecorationTextItem) {
        if (binding == null) {
            return
        }
        val layoutDeco = requireBinding().layoutDeco
        layoutDeco.invokeForTag(item.tag, DecorationType.TEXT) { _, displayObject ->
            editViewModel.applyTransition(displayObject, item, null to true, null to true, null to true,
                    expressionType = expressionTypeOf(item),
                    isImageInsert = true,
                    isForced = true,
                    applier = { onTextDecorationAdded() })
        }
    }

    private fun hasText(triple: Triple<Pair<String, Sticker>, Boolean, Long?>): Boolean {
        val (pair, _) = triple
        return pair.first.isNotEmpty()
    }

    /**
     * Completes at once when no clip was previewed. Otherwise the progress flag is cleared and
     * playback is paused as soon as this is called, before anyone subscribes, and the clip's media
     * is restored by hash. Success seeks to pendingSyncStart; both success and error forget the
     * clip.
     */
    private fun clearBridgeMaybe(): Maybe<Unit> {
        applyDisposable?.dispose()
        if (favoriteViewModel.mediaPlayInfo == null) {
            return Maybe.just(Unit)
        }
        setBridgePreviewing(false)
        editViewModel.setPlaybackLocked()
        return Maybe.fromCallable { favoriteViewModel.mediaPlayInfo!! }
                .flatMap { info -> editViewModel.restoreMedia(info.hash) }
                .doOnSuccess { info -> onClearBridgeSuccess(info) }
                .doOnError { e -> onClearBridgeError(e) }
                .map { Unit }
    }

    private fun onStickerDownloaded(triple: Triple<Pair<String, Sticker>, Boolean, Long?>) {
        val (pair) = triple
        // Marks the downloaded sticker DOWNLOADED before the selected-item filter, so stickers
        // that are not selected also show as downloaded.
        favoriteViewModel.updateItemStatus(pair.second.stickerId, StoreSelectionItem.SelectionStatus.DOWNLOADED)
    }

    /**
     * Passes only when the selected group item's id equals the sticker's id and the path is not
     * empty. With nothing selected, it drops the event.
     */
    private fun isSelectedSticker(triple: Triple<Pair<String, Sticker>, Boolean, Long?>): Boolean {
        val (pair) = triple
        val state = favoriteViewModel.selectedGroupItem
        val stickerId = state?.getItemId()
        if (stickerId != null) {
            val (text, sticker) = pair
            return text.isNotEmpty() && stickerId == sticker.stickerId
        }
        return false
    }

    /**
     * Acts only in the effect tab. The triple's third value is passed as seek (-1 when null). A
     * successful apply publishes every other type on storeTypeListSubject, and the effect is
     * marked SELECT even when the apply fails.
     */
    private fun onStickerApplied(triple: Triple<Pair<String, Sticker>, Boolean, Long?>) {
        val (pair, _, duration) = triple
        val (text, sticker) = pair
        when (favoriteViewModel.currentStoreType) {
            StoreItemType.EFFECT -> {
                if (applySticker(text, sticker, duration ?: -1L)) {
                    favoriteViewModel.storeTypeListSubject.onNext(
                            StoreItemType.values().filter { it != StoreItemType.EFFECT })
                }
                favoriteViewModel.updateFavoriteStatusByType(StoreItemType.EFFECT, sticker.stickerId, StoreSelectionItem.SelectionStatus.SELECT)
            }
            else -> {
            }
        }
    }

    private val favoriteViewModelLazy: Lazy<FavoritePanelViewModel>

    private val editViewModelLazy: Lazy<EditorViewModel2>

    private val filterDisposables: CompositeDisposable = CompositeDisposable()

    private val filterIdSubject: Subject<Long> = PublishSubject.create()

    private val decorationChangeSubject: PublishSubject<DecorationTextState> = PublishSubject.create()

    private val bridgeIdSubject: Subject<Long> = PublishSubject.create()

    /**
     * Hides the strength slider through the main-thread scheduler and stops the effect preview.
     * When an effect is applied, its trim is removed and the player seeks back to
     * pendingSyncStart, redrawing the media layer. Without one, nothing else happens.
     */
    private fun clearAppliedEffect() {
        val disposable = Maybe.fromCallable {
            requireBinding().stickerStrengthSliderLayout.setGone()
        }.subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
        disposable.addTo(disposables)

        effectDisposable?.dispose()
        val groupTrim = favoriteViewModel.primaryGroupTrim ?: return

        editViewModel.removeTrim(groupTrim)
        favoriteViewModel.primaryGroupTrim = null

        editViewModel.seekTo(favoriteViewModel.pendingSyncStart, updateMediaLayer = true, forceUpdate = true)
        Log.d(TAG, "clear success")
    }

    /**
     * A category landing from the store selects the tab of its type. Arriving at the sticker tab
     * while it is shown first deselects the current sticker and removes the panel's stickers. An
     * unknown landing is ignored.
     */
    private fun onLandingScheme(it: Pair<*, SchemeAction>){
        val type = StoreItemType.typeByLandingPosition((it.second as? CategoryTarget)?.landing) ?: return

        if (type == StoreItemType.STICKER && favoriteViewModel.currentStoreType == StoreItemType.STICKER){
            favoriteViewModel.decorationTrimQueue.value?.stickerId?.toLong()?.let { stickerId ->
                favoriteViewModel.updateItemStatus(stickerId, StoreSelectionItem.SelectionStatus.DESELECT)
            }
            clearStickers()
        }

        val index = favoriteViewModel.menuItemSubject.getValue().indexOfFirst {
            it.type == type
        }
        favoriteViewModel.selectMenuItem(index)
    }

    private fun isFilterScheme(schemeData: Pair<*, SchemeAction>) = schemeData.second is CategoryTarget

    private fun toUnit(info: MediaPlayInfo): Unit = Unit

    private fun hasBridgeView(triple: Triple<*, *, *>) = _binding != null

    private fun handleStickerDownload(downloadData: MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>) {
        downloadData.data?.let { data ->
            this.stickerSubject.onNext(data)
        } ?: run {
            favoriteViewModel.updateItemStatus(downloadData.id, StoreSelectionItem.SelectionStatus.FAILED)
        }
    }

    /**
     * Ignores echoes equal to the current text. Empty input shows STRING_DEFAULT_TEXT and hides
     * the delete button, while inputText stays empty, which is what showEmptyTextToastIfNeeded
     * checks. Each accepted change refits the font and re-centers the item before the event is
     * sent.
     */
    private fun onTextChanged(event: TextViewTextChangeEvent) {
        val item = decorationViewModel.selectedTextItem ?: return
        if (item.text == event.text) {
            return
        }
        val text = event.text.toString()
        if (event.text.isEmpty()) {
            item.text = DecorationConstants.STRING_DEFAULT_TEXT
            requireBinding().deleteLayout.setGone()
        } else {
            item.text = text
            requireBinding().deleteLayout.show()
        }
        item.inputText = text
        updateTextFontSize(item.text)
        item.updateCenterPosition()
        decorationEvents.onNext(DecorationTextState(item, DecorationChangeType.TEXT_CHANGED))
    }

    /**
     * Acts only while the adjust panel exists. It reopens the panel for the newly applied effect
     * when that effect has slider strengths, and closes it otherwise.
     */
    private fun refreshStickerStrength(triple: Triple<*, *, *>) {
        val tag = "EffectAdjustmentFragment"
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            return
        }

        val primaryGroupTrim = favoriteViewModel.primaryGroupTrim ?: return

        if ((primaryGroupTrim.source.trimList.first() as KuruSceneTrim).source.stickerSliderStrengthList != null) {
            showEffectAdjust(0, primaryGroupTrim)
        } else {
            hideAdjustFragment()
        }
    }

    /**
     * -1 means the download brought no id, and nothing happens. Otherwise the filter is marked
     * DOWNLOADED, the heart is synced with the filter tab's favorite flag, and a matching
     * selection is applied, which marks it SELECT and clears the other types.
     */
    private fun onFilterIdDownloaded(filterId: Long) {
        if (filterId != -1L) {
            favoriteViewModel.updateFavoriteStatusByType(StoreItemType.FILTER, filterId, StoreSelectionItem.SelectionStatus.DOWNLOADED)
            val group = favoriteViewModel.favoriteViewItemsSubject.getValue()[StoreItemType.FILTER] as StoreSelectionItem.GroupSelection?
            val favorite = group?.items?.filterIsInstance<StoreSelectionItem.FilterSelection>()
                ?.firstOrNull { item -> item.getItemId() == filterId }
            favoriteViewModel.favoriteSyncer.update(favorite?.isFavorite ?: false, filterId)
            if (applyFilterIfMatch(filterId)) {
                favoriteViewModel.updateFavoriteStatusByType(StoreItemType.FILTER, filterId, StoreSelectionItem.SelectionStatus.SELECT)
                favoriteViewModel.storeTypeListSubject.onNext(StoreItemType.values().filter {
                    it != StoreItemType.FILTER
                })
            }
        }
    }

    /**
     * Syncs the heart with whether a package of the clicked tab contains the sticker; the heart is
     * cleared when packages are shown. The sticker tab then places a sticker and the text tab a
     * text style. Both are chosen by the clicked item's type and both clear other types on
     * success. A null third value becomes -1.
     */
    private fun onStickerSelected(selectSticker: Triple<Pair<String, Sticker>, Boolean, Long?>) {
        val (selectStickerResult, applyWithCenter, withBridgeDuration) = selectSticker
        val (url, sticker) = selectStickerResult
        if (favoriteViewModel.isStickerMenuWithPackages.not()) {
            val clickEvent = favoriteViewModel.clickEventSubject.getValue()
            val item = favoriteViewModel.favoriteViewItemsSubject.getValue()[clickEvent.item.type] as StoreSelectionItem.GroupSelection?
            val isFavorite = item?.items?.filterIsInstance<StoreSelectionItem.PackageSelection>()
                ?.firstOrNull { pack -> pack.viewItems.any { it.id == sticker.stickerId} }?.isFavorite ?: false
            favoriteViewModel.favoriteSyncer.update(isFavorite, sticker.stickerId)
        } else {
            favoriteViewModel.favoriteSyncer.clear()
        }

        when (favoriteViewModel.clickEventSubject.getValue().item.type) {
            StoreItemType.STICKER -> {
                if (addStickerDecoration(url, sticker, withBridgeDuration ?: -1L)) {
                    favoriteViewModel.updateFavoriteStatusByType(StoreItemType.STICKER, sticker.stickerId, StoreSelectionItem.SelectionStatus.SELECT)
                    favoriteViewModel.storeTypeListSubject.onNext(StoreItemType.values().filter {
                        it != StoreItemType.STICKER
                    })
                }
            }
            StoreItemType.TEXT -> {
                if (applyStickerFilter(url, sticker, withBridgeDuration ?: -1L, applyWithCenter)){
                    favoriteViewModel.updateFavoriteStatusByType(StoreItemType.TEXT, sticker.stickerId, StoreSelectionItem.SelectionStatus.SELECT)
                    favoriteViewModel.storeTypeListSubject.onNext(StoreItemType.values().filter {
                        it != StoreItemType.TEXT
                    })
                }
            }
            else -> {}
        }

    }

    private fun onClearBridgeSuccess(result: MediaPlayInfo) {
        Log.d(TAG, "clearBridge success")
        editViewModel.seekTo(favoriteViewModel.pendingSyncStart)
        favoriteViewModel.mediaPlayInfo = null
    }

    private fun onClearBridgeError(e: Throwable) {
        Log.d(TAG, "clearBridge error:${e.message}")
        favoriteViewModel.mediaPlayInfo = null
        e.printStackTrace()
    }

    /**
     * Marks the sound DOWNLOADED and resets the heart sync. If the sound is the selected item, it
     * is added and previewed, marked SELECT, and the other types are cleared.
     */
    private fun onSoundDownloaded(pair: Pair<CommonSoundData, MediaDownloadManager.DownloadState>) {
        val data = pair.first
        favoriteViewModel.updateFavoriteStatusByType(StoreItemType.SOUND, data.id, StoreSelectionItem.SelectionStatus.DOWNLOADED)
        favoriteViewModel.favoriteSyncer.reset()
        if (replaySelectedSound(data)) {
            favoriteViewModel.updateFavoriteStatusByType(StoreItemType.SOUND, data.id, StoreSelectionItem.SelectionStatus.SELECT)
            favoriteViewModel.storeTypeListSubject.onNext(StoreItemType.values().filter {
                it != StoreItemType.SOUND
            })
        }
    }

    /**
     * On OK in the text tab, while the edit layout is not fully opaque, an empty typed text posts
     * the enter-text toast. The OK chain continues either way.
     */
    private fun showEmptyTextToastIfNeeded(unit: Unit) {
        if (requireBinding().editTextLayout.alpha != 1f && favoriteViewModel.currentStoreType == StoreItemType.TEXT) {
            val item = favoriteViewModel.selectedDecorationTrim?.decorationItem as? DecorationTextItem
            if (item?.inputText.isNullOrEmpty()) {
                editViewModel.toastSubject.onNext(
                    ToastDisplay(true, ToastDisplay.DisplayType.CENTER, getString(R.string.enter_text_toast_desc))
                )
            }
        }
    }

    /**
     * Marks the bridge DOWNLOADED and syncs the heart. A real id starts the preview through
     * applyStrength, which marks it SELECT and clears other types; -1 is refused there.
     */
    private fun onBridgeIdDownloaded(bridgeId: Long) {
        favoriteViewModel.updateFavoriteStatusByType(StoreItemType.BRIDGE, bridgeId, StoreSelectionItem.SelectionStatus.DOWNLOADED)
        val group = favoriteViewModel.favoriteViewItemsSubject.getValue()[StoreItemType.BRIDGE] as StoreSelectionItem.GroupSelection?
        val favorite = group?.items?.filterIsInstance<StoreSelectionItem.BridgeSelection>()
            ?.firstOrNull { item -> item.getItemId() == bridgeId }
        favoriteViewModel.favoriteSyncer.update(favorite?.isFavorite ?: false, bridgeId)
        if (applyStrength(bridgeId, bridgeId != -1L)) {
            favoriteViewModel.updateFavoriteStatusByType(StoreItemType.BRIDGE, bridgeId, StoreSelectionItem.SelectionStatus.SELECT)
            favoriteViewModel.storeTypeListSubject.onNext(StoreItemType.values().filter {
                it != StoreItemType.BRIDGE
            })
        }
    }

    private fun onCloseEvent(unit: Unit) {
        finishTextEdit()
        hideAdjustFragment()
    }

    /**
     * Resolves the filter's request id, logs first downloads and downloads it. The result carries
     * the filter id into onFilterIdDownloaded. A selection with no first view does nothing, and
     * its subscription goes into filterDisposables.
     */
    private fun applyFilterSelection(filterSelection: StoreSelectionItem.FilterSelection) {
        val filterView = filterSelection.viewItems.firstOrNull()?.item ?: return
        // Reuses a known filter id, else fetches one and remembers it
        val disposable = Maybe.just(filterView).flatMap { view: SpecialFilterView ->
            val filterId = favoriteViewModel.getIdMapping(filterSelection.type, view.id)
            if (filterId != null) Maybe.just(view to filterId.toLong())
            else downloader.getFilterCategoryId2(view.id).doOnSuccess { id ->
                favoriteViewModel.putIdMapping(filterSelection.type, view.id, id)
            }.map { id ->
                pairFilterWithId(view, id)
            }
        }.flatMap { pair: Pair<SpecialFilterView, Long> ->
            val (view, filterId) = pair
            if (!downloader.isFilterDownloaded(view.id, view.version)) {
                favoriteViewModel.logFavoriteDownload(view.id, filterId)
            }
            // Waits for the first finished result. A finished result that is not SUCCESS is marked
            // FAILED and still reaches onFilterIdDownloaded, with its data or -1. A stream with no
            // finished result is marked FAILED and completes empty.
            downloader.requestFilterDownload(filterView, filterId).filter { filterData ->
                isDownloadSucceeded(filterData)
            }.firstElement().doOnSuccess { filterData ->
                if (filterData.state != MediaDownloadManager.DownloadState.SUCCESS) onFilterFailed(view)
            }.doOnComplete {
                onFilterFailed(view)
            }
        }.subscribe({ filterData ->
            onFilterIdDownloaded(filterData.data ?: -1L)
        }, { throwable ->
            throwable.printStackTrace()
        })
        disposable.addTo(filterDisposables)
    }

    private fun pairFilterWithId(view: SpecialFilterView, filterId: Long) = view to filterId

    private fun isDownloadSucceeded(downloadResult: MediaDownloadManager.DownloadResult<*>) = downloadResult.isFinished()

    private fun getAdapterPosition(it: RecyclerView.ViewHolder) = it.adapterPosition

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var stickerViewModel: StickerTrimViewModel

    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel

    @Inject
    lateinit var stickerChooserViewModel: StickerViewModel2

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var fileProvider: FileCachePaths

    @Inject
    lateinit var contentsDownloadMediator: MediaDownloadManager

    @Inject
    lateinit var displayHelper: DimensionConverter

    private val resultDisposables = CompositeDisposable()

    // Lets the keyboard panel fill the space above the keyboard while it would cover the edit field.
    override fun onKeyboardHeightChanged(bottomMargin: Int) {
        val topMargin = requireBinding().itemLayout.top
        val height: Int
        val alpha: Float
        // For example, with itemLayout's top at 1500 and a 200 px edit field: a margin of 900 is
        // under 1300, so the panel is 600 tall at alpha 0.8. A margin of 1400 leaves it wrapping
        // its content at full alpha.
        if (bottomMargin < topMargin - requireBinding().editTextLayout.height) {
            height = topMargin - bottomMargin
            alpha = 0.8f
        } else {
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            alpha = 1.0f
        }

        val lp = requireBinding().keyboardLayout.layoutParams as ConstraintLayout.LayoutParams
        lp.height = height
        lp.bottomMargin = bottomMargin
        requireBinding().keyboardLayout.layoutParams = lp
        requireBinding().keyboardLayout.alpha = alpha
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The binding exists from here until onDestroyView sets it to null. requireBinding is
        // valid only in between.
        _binding = FragmentFavoriteProjectBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    private fun onKeyboardCloseEvent(unit: Unit) {
        hideKeyboardLayout()
    }

    private fun onApplyCompleted(unit: Unit) {
        mediaViewModel.setLoading(false)
    }

    private fun onApplyFailed(error: Throwable) {
        mediaViewModel.setLoading(false)
    }

    private fun onStickerFavoriteResult(item: StoreSelectionItem.SingleSelection, view: StickerV2View, categoryId: Long) {
        favoriteViewModel.putIdMapping(item.type, view.stickerId!!, categoryId)
    }

    private fun onKeyboardVisibleChanged(visible: Boolean) {
        requireBinding().textSubmitLayout.alpha = alphaFor(visible, requireBinding().keyboardLayout.visibility == View.VISIBLE)
    }

    /**
     * Tears down the view, then, when hasEditorData is true, hands the preview to the project:
     * queued decorations become DRAWER and lose preview paths, the preview sound is replaced by a
     * kept trim, filters are committed, histories are saved, and the project is saved. It always
     * resets the panel and returns the editor to PLAY.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        favoriteViewModel.favoriteSyncer.clear()
        favoriteViewModel.storeSyncer.clear()

        gestureHandler?.removeListener(this)

        audioController?.stop()
        audioController?.release()
        audioController = null
        effectDisposable?.dispose()
        // bindingDisposables, soundDisposables, resultDisposables and disposables are disposed for
        // good. compositeDisposable and filterDisposables are only cleared and can take new
        // subscriptions.
        bindingDisposables.dispose()
        filterDisposable?.dispose()
        soundDisposables.dispose()
        applyDisposable?.dispose()
        resultDisposables.dispose()
        disposables.dispose()
        compositeDisposable.clear()
        filterDisposables.clear()
        _binding = null

        mediaViewModel.setHighlightedIndex(null)
        mediaViewModel.lastIndex = null
        setBridgePreviewing(false)
        mediaViewModel.selectTrim(null)

        // Items previewed from the favorites are handed over to the project when leaving.
        if (hasEditorData) {
            // Each queued trim is looked up among the project's decoration trims by id. Found
            // trims lose their image preview path, switch to DRAWER and are stored; trims no
            // longer in the project are skipped.
            favoriteViewModel.decorationTrimQueue.forEachQueued { deco ->
                val trim = mediaViewModel.decorationTrims
                    .asSequence()
                    .filterIsInstance<DecorationTrim>()
                    .firstOrNull { it.id == deco.id }

                if (trim != null) {
                    (trim.decorationItem as? DecorationImageItem)?.removePreviewPath()

                    trim.expressionType = TrimExpressionType.DRAWER
                    mediaViewModel.updateTrim(trim)
                }
            }
            favoriteViewModel.decorationTrimQueueValue()?.let { trim ->
                val decoration = mediaViewModel.decorationTrims
                    .asSequence()
                    .filterIsInstance<DecorationTrim>()
                    .firstOrNull { it.id == trim.id }

                if (decoration != null) {
                    decoration.expressionType = TrimExpressionType.DRAWER
                    mediaViewModel.updateTrim(decoration)
                }
            }
            favoriteViewModel.audioTrim?.let { trim ->
                mediaViewModel.setTrimSelected(trim.id, false)
                // The sound's preview trim gives way to the trim kept below.
                mediaViewModel.removeTrim(trim)

                // The kept sound stops at the project end. For example, a 10,000,000 µs sound
                // starting at 25,000,000 in a 30,000,000 µs project keeps 5,000,000.
                val clampedEnd = minOf(trim.source.totalDuration, mediaViewModel.projectDurationUs - favoriteViewModel.audioStartTime)
                mediaViewModel.addAudioTrim(
                    path = trim.source.filePath,
                    name = trim.source.fileName,
                    startTime = favoriteViewModel.audioStartTime,
                    endTime = clampedEnd,
                    sourceStartTime = trim.source.startPresentation,
                    trimDuration = trim.source.totalDuration,
                    sourceDuration = clampedEnd,
                    gain = trim.source.audioAmpRate,
                    fadeIn = trim.source.useFadeIn,
                    fadeOut = trim.source.useFadeOut,
                    audioType = trim.source.audioType,
                    color = trim.color,
                    internalSourceType = trim.source.internalSourceType,
                    audioRecordingId = trim.source.epidemicRecordingId,
                    createdAt = trim.source.id
                )
            }
            // Known filter group trims are applied for all clips unless the panel closes on the
            // filter tab or no group trim was applied.
            if (favoriteViewModel.currentStoreType != StoreItemType.FILTER && favoriteViewModel.isGroupTrimApplied) {
                favoriteViewModel.groupTrimsById.values.forEach {
                    mediaViewModel.applyFilterTrim(it, false)
                }
            }

            favoriteViewModel.selectedGroupItem?.let { trim ->
                when (trim.type) {
                    StoreItemType.STICKER -> {
                        val histories = ArrayList<StickerHistory>()
                        val now = System.currentTimeMillis()
                        // Each sticker history gets the current time plus its queue index, so
                        // histories saved together keep the queue order when sorted by time.
                        var index = 0
                        favoriteViewModel.decorationTrimQueue.forEachQueued { deco ->
                            val stickerId = (deco.decorationItem as? DecorationImageItem)?.stickerId ?: return@forEachQueued
                            histories += StickerHistory(stickerId, now + index++, EffectCategory.STICKER.value, favoriteViewModel.getIdMapping(StoreItemType.STICKER, stickerId) ?: 0L)
                        }
                        if (histories.isNotEmpty()) {
                            stickerChooserViewModel.saveStickerHistories(EffectCategory.STICKER.value, histories)
                        }
                    }
                    StoreItemType.FILTER -> {
                        val filter = trim as StoreSelectionItem.FilterSelection
                        filter.viewItems.firstOrNull()?.let { item ->
                            filterViewModel.filterRepository.saveHistory(listOf(
                                FilterHistory(item.item.id, System.currentTimeMillis())
                            ))
                        }
                    }
                    StoreItemType.EFFECT -> {
                        val item = trim as StoreSelectionItem.PackageSelection
                        item.viewItems.firstOrNull()?.let { effect ->
                            val mappedId = favoriteViewModel.getIdMapping(StoreItemType.EFFECT, effect.id) ?: 0L
                            stickerChooserViewModel.addToHistory(effect.id, mappedId, EffectCategory.EFFECT.value)
                        }
                    }
                    StoreItemType.TEXT -> {
                        val item = trim as StoreSelectionItem.PackageSelection
                        item.viewItems.firstOrNull()?.let { text ->
                            val mappedId = favoriteViewModel.getIdMapping(StoreItemType.TEXT, text.id) ?: 0L
                            stickerChooserViewModel.addToHistory(text.id, mappedId, EffectCategory.TEXT.value)
                        }
                    }
                    StoreItemType.SOUND -> {
                        val sound = trim as StoreSelectionItem.SoundSelection
                        val item = sound.viewItems.firstOrNull() as? SoundViewModel
                        if (item != null) {
                            audioRepository.saveSoundHistory(
                                SoundHistory(
                                    item.id,
                                    System.currentTimeMillis(),
                                    item.categoryId ?: favoriteViewModel.getIdMapping(StoreItemType.SOUND, item.id) ?: 0L
                                )
                            )
                        }
                    }
                    StoreItemType.BRIDGE -> {
                        val bridge = trim as StoreSelectionItem.BridgeSelection
                        bridge.viewItems.firstOrNull()?.let { item ->
                            this@FavoriteProjectFragment.bridge.addHistory(item.bridge.id)
                        }
                    }
                    else -> {}
                }
            }

            // Records one undo step labelled by the tab's stack type, or the generic edit label
            // when the type has none, then seeks to pendingSyncStart and saves the project
            // asynchronously.
            val toastLabel = favoriteViewModel.currentStoreType.eventStackType() ?: EditorLabel.EditToastLabel
            mediaViewModel.onStackChanged(toastLabel)
            onSeekTo()
            favoriteViewModel.logFavoriteApply(favoriteViewModel.selectedGroupItem)
            mediaViewModel.saveProjectTrimAsync()
        }
        else {
            mediaViewModel.setEditingFlags(true, true)
        }
        editorTextViewModel.selectedTextItem = null
        mediaViewModel.snackbarEvents.onNext(VisibilityMode.VISIBLE)
        mediaViewModel.setPhase(ProjectPhase.PLAY, EditorMenuType.NONE)
        favoriteViewModel.reset()
        effectCalculator.clearEntries()
    }

    @Inject
    lateinit var stickerDecoProvider: StickerViewModel2

    @Inject
    lateinit var audioRepository: AudioRepository

    private var loadSubscription: Disposable? = null

    private var menuListAdapter: StoreItemAdapter? = null

    private var keyboardPopup: KeyboardHeightPopup? = null

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard but leaves the keyboard layout visible, so onResume can reopen
        // it.
        if (requireBinding().keyboardLayout.visibility == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(requireBinding().editText)
        }

        keyboardPopup?.dismissPopup()

        // Signals the panel to refresh. bindPreviewObservers stops the sound preview on this
        // signal.
        favoriteViewModel.refreshSignal.onNext(Unit)
    }

    override fun onResume() {
        super.onResume()
        // Reopens the keyboard when the text layout was left open at pause, and reattaches the
        // height popup.
        if (requireBinding().keyboardLayout.visibility == View.VISIBLE) {
            requireBinding().editText.requestFocus()
            KeyboardUtils.showKeyboard(requireContext(), requireBinding().editText)
        }
        keyboardPopup?.attach()
    }

    override fun onStart() {
        super.onStart()
        // Landing schemes are consumed only between onStart and onStop. A previous subscription is
        // disposed first, so there is only one subscription.
        loadSubscription?.dispose()
        val subscription =
            schemeDispatcher
                .observableConsumable
                .filter { isFilterScheme(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onLandingScheme(it) }, Throwable::printStackTrace)
        subscription.addTo(disposables)
        loadSubscription = subscription
    }

    override fun onStop() {
        super.onStop()

        loadSubscription?.dispose()
    }

    /**
     * Sets up the panel. The editor phase becomes EDITOR, the pending sync range is set, and the
     * keyboard popup, pending landing, menu row, pager, filter slider, known filter trims,
     * apply-all toggle, decoration callbacks and buttons are configured. The streams are bound
     * last because their handlers use the binding and adapters set above.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.FAVORITE)
        viewModel.snackbarEvents.onNext(VisibilityMode.GONE)
        viewModel.logMenuType(EditorMenuType.FAVORITE)
        // Items applied from the panel start at the playhead, and the range ends at the project's
        // duration.
        favoriteViewModel.setPendingSyncRange(
            viewModel.frameCounter.get(),
            viewModel.projectDurationUs,
        )
        favoriteViewModel.setLoadingState(SingleStateObject(true))
        keyboardPopup =
            KeyboardHeightPopup(activity as Activity).also {
                it.addListener(this)
            }

        (schemeDispatcher.consumePendingScheme() as? CategoryTarget)?.let {
            favoriteViewModel.setPendingStoreType(
                SingleStateObject(
                    StoreItemType.typeByLandingPosition(it.landing),
                ),
            )
        }

        menuListAdapter =
            StoreItemAdapter().also {
                requireBinding().menuItemList.adapter = it
            }
        requireBinding().menuItemList.layoutManager =
            CenterLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false,
            )
        // Adds 12 dp before every menu item except the first, and nothing after any item.
        requireBinding().menuItemList.addItemDecoration(
            LambdaSpacingDecoration(
                leftSpace = { position, _ -> if (position > 0) DisplayUtil.dipToPx(12f).toInt() else 0 },
                rightSpace = { _, _ -> 0 },
            ),
        )
        requireBinding().menuItemList.setItemViewCacheSize(5)
        // A tapped menu item's adapter position is turned into a tab selection on the main thread.
        val clickSubscription =
            menuListAdapter!!
                .bindSubject
                .map { getAdapterPosition(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onIndexSelected(this, it) },
                    Throwable::printStackTrace,
                )
        clickSubscription.addTo(disposables)
        val favoriteMenuItems = favoriteViewModel.menuItemSubject.getValue()
        previewController = FavoritePanelPagerAdapter(this, favoriteMenuItems)
        requireBinding().menuItemViewPager.registerOnPageChangeCallback(pageChangeCallback)
        requireBinding().menuItemViewPager.adapter = previewController
        requireBinding().filterStrengthSlider.max = 100
        // The 0..100 slider sends its ratio (45 becomes 0.45) to speedSubject, and stores it as
        // the strength of the strategy layer's sticker and of its group. When the finger lifts,
        // that layer's trim is stored. Without a strategyIndex only speedSubject gets the value.
        requireBinding().filterStrengthSlider.setOnSeekBarChangeListener(
            object : TextBubbleSeekBar.ProgressListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    val ratio = progress / 100.0f
                    viewModel.speedSubject.onNext(ratio)

                    val filterContainer = filterViewModel.filterValueContainer
                    val layer = viewModel.strategyIndex ?: return
                    val stickerId = filterContainer.getStickerId(layer)
                    filterContainer.putStrength(stickerId, ratio, layer)
                    filterContainer.setGroupStrength(layer, ratio)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    if (viewModel.isPlayerReady()) {
                        viewModel.setPlaybackLocked()
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val filterContainer = filterViewModel.filterValueContainer
                    val layer = viewModel.strategyIndex ?: return
                    filterContainer.getStickerId(layer)
                    val trim = filterContainer.getTrim(layer) ?: return
                    viewModel.updateTrim(trim)
                }
            },
        )
        // Filter group trims already in the project are indexed by media key, for the hand-over in
        // onDestroyView.
        viewModel
            .findTrims(FilterTrimPredicate)
            .filterIsInstance<GroupTrim>()
            .forEach { favoriteViewModel.groupTrimsById.put(it.anchor.mediaKey, it) }

        requireBinding().applyAllView.disableAnimation = true
        // Works only on the filter tab with a current clip. It flips the session flag, themes the
        // button to match and runs applyFilterToAll with applyAll true.
        requireBinding().applyAllView.setSelectListener(0.8f, selectListener = {
            if (favoriteViewModel.currentStoreType == StoreItemType.FILTER) {
                viewModel.currentPlayInfo?.let { info ->
                    favoriteViewModel.setSessionActive(!favoriteViewModel.isSessionActive())

                    if (favoriteViewModel.isSessionActive()) {
                        requireBinding().applyAllView.applyOnTheme()
                    } else {
                        requireBinding().applyAllView.applyDefaultTheme()
                    }

                    applyFilterToAll(
                        info,
                        favoriteViewModel.isSessionActive(),
                        true,
                    )
                }
            }
        })

        requireBinding().layoutDeco.let { layoutDeco ->
            val containerLayoutParams = layoutDeco.layoutParams as ConstraintLayout.LayoutParams
            // Places the decoration layer below the notch.
            containerLayoutParams.topMargin = CutoutHelper.notchHeight

            layoutDeco.post {
                // Posted so the layout's own width and height are known; only then are they copied
                // into viewWidth and viewHeight.
                updateLayoutSize(this, layoutDeco)
            }

            layoutDeco.show()
            layoutDeco.surfaceWidth = viewModel.originalSize.width
            layoutDeco.surfaceHeight = viewModel.originalSize.height
            layoutDeco.layoutParams = containerLayoutParams
            // Only the trim being edited or one already queued is returned.
            layoutDeco.findTrimCallback = { tag ->
                viewModel.findDecorationByTag(tag)?.takeIf { trim ->
                    !(
                        favoriteViewModel.decorationTrim?.viewTag != trim.viewTag &&
                            favoriteViewModel.decorationTrimQueue.find { it.viewTag == trim.viewTag } == null
                    )
                }
            }
            // Applies the same rule to the trims at the current frame, paired with that frame.
            layoutDeco.findCurrentTrimCallback = {
                val frame = viewModel.frameCounter.get()
                viewModel
                    .findDecorationsAt(frame)
                    .filter { trim ->
                        !(
                            favoriteViewModel.decorationTrim?.viewTag != trim.viewTag &&
                                favoriteViewModel.decorationTrimQueue.find { it.viewTag == trim.viewTag } == null
                        )
                    } to frame
            }
            layoutDeco.isTouchable = true
            layoutDeco.trimListener = { viewTag ->
                viewModel.findDecorationByTag(viewTag)
            }
            // Hit events are subscribed with an empty handler; only errors are printed.
            val hitSubscription =
                layoutDeco.hitEvent
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, Throwable::printStackTrace)
            hitSubscription.addTo(disposables)
        }

        // Cancel acts once (firstElement) and only at full alpha. It marks that nothing is kept
        // and clears every type, then closes the panel.
        val cancelSubscription =
            requireBinding().selectCancelBtn.clicks()
                .filter { isSoundAlphaFull(this, it) }
                .doOnNext { onRefreshRequested(this, it) }
                .firstElement()
                .subscribe({ onPlayFinished(this, it) }, Throwable::printStackTrace)
        cancelSubscription.addTo(disposables)
        // OK ignores taps within 300 ms of the last one. Every tap posts the empty-text toast if
        // needed and redraws. The first tap at full alpha marks the data to keep and closes the
        // panel.
        val okSubscription =
            requireBinding().selectOkBtn.clicks()
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { showEnterTextToast(this, it) }
                .doOnNext { refreshAll(this, it) }
                .filter { isFilterAlphaFull(this, it) }
                .firstElement()
                .subscribe(
                    { popBackStackOnDone(this, it) },
                    Throwable::printStackTrace,
                )
        okSubscription.addTo(disposables)
        val storeSubscription =
            requireBinding().storeLayout.clicks()
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { resetDecorationSelection(this, it) },
                    Throwable::printStackTrace,
                )
        storeSubscription.addTo(disposables)
        // The store asked for (the store button, a page's empty-state button) opens as the store's item list of that
        // kind from the project; a pack used there comes back as the landing scheme this panel takes up (onLandingScheme).
        favoriteViewModel.storeOpenSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ StoreItemListActivity.start(requireContext(), false, StoreItemListActivity.Companion.ViewType.STORE_FROM_PROJECT, it) }, Throwable::printStackTrace)
            .addTo(disposables)
        // distinctUntilChanged passes only real visibility changes to the submit button's alpha.
        val keyboardSubscription =
            keyboardVisibleSubject
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .filter { hasBindingForBoolean(this, it) }
                .subscribe({ onVisibilityChanged(this, it) }, Throwable::printStackTrace)
        keyboardSubscription.addTo(disposables)

        bindPreviewObservers()
        bindDecorationEvents()
        observeTextChanges()
        bindColorPicker()
        subscribeViewModels()
        bindFavoriteObservers()
        subscribeEffectEvents()
    }

    /**
     * 0.4 when dimmed, else 1.0. OK and cancel act only at exactly 1.0.
     */
    private fun dimAlpha(dimmed: Boolean): Float = if (dimmed) 0.4f else 1.0f

    /**
     * 1.0 only when visible is true and keyboardShown is false. For example, (true, false) gives
     * 1.0 and (true, true) gives 0.4.
     */
    private fun alphaFor(visible: Boolean, keyboardShown: Boolean): Float = if (visible && !keyboardShown) 1.0f else 0.4f

    /** Puts the playhead at [timeUs]: by default where the chosen item is applied from. */
    private fun onSeekTo(timeUs: Long = favoriteViewModel.pendingSyncStart) {
        editViewModel.seekTo(timeUs)
    }

    /** How a decoration's trim is shown: as a view over the preview in visible mode, else drawn into it. */
    private fun expressionTypeOf(item: DecorationItem): TrimExpressionType =
        if (requireBinding().layoutDeco.isVisibleMode) TrimExpressionType.VIEW else TrimExpressionType.DRAWER

    /** Draws the preview and the decoration layer again at the playhead (a trim of the panel changed). */
    fun refresh() {
        editViewModel.refreshPreview()
        binding?.layoutDeco?.invalidate()
    }

    // ===== The panel's own handlers =====

    init {
        // Runs at construction. The lazies call requireActivity or read injected fields, so they
        // may be read only after the fragment is attached and injected.
        layoutId = R.layout.fragment_favorite_project
        // The panel starts with no inset below it and its own height from the layout.
        bottomInset = 0
        defaultHeight = ConstraintLayout.LayoutParams.WRAP_CONTENT
        favoriteViewModelLazy = lazy { ViewModelProvider(requireActivity()).get(FavoritePanelViewModel::class.java) }
        editViewModelLazy = lazy { viewModel }
        viewModelLazy = editViewModelLazy
        lazyHelper = lazy { StickerSliderSyncer(stickerTrimViewModel.effectContainer, stickerTrimViewModel.filterValueContainer) }
    }

    /** A decoration's trim changed how it is drawn: the preview is drawn again. */
    private fun refreshDecorationBridge() {
        editViewModel.requestRefresh.onNext(Unit)
    }

    /** The decorations changed under the panel: the preview and the decoration layer are drawn again. */
    private fun updateSelectedDecoration() = refresh()

    /**
     * The text typed into the decoration view [tag] is taken over by its trim: drawn again, or,
     * when the view is gone from the layout (deleted), the trim goes with it.
     */
    private fun applyTextInput(tag: String) {
        val trim = editViewModel.findDecorationByTag(tag) ?: return
        if (binding?.layoutDeco?.findViewByTag(tag) == null) {
            editViewModel.removeTrim(trim)
            favoriteViewModel.decorationTrimQueue.remove(tag)
            if (favoriteViewModel.decorationTrim?.viewTag == tag) favoriteViewModel.setDecorationTrim(null)
        }
        // The preview redraws whether or not the trim was removed.
        editViewModel.requestRefresh.onNext(Unit)
    }

    /** Draws everything the panel shows again: the preview, the decorations and the tabs' states. */
    private fun refreshAll() {
        refresh()
        binding?.layoutDeco?.refreshDecorations()
        favoriteViewModel.triggerRefresh()
    }

    /** The selection on the decoration layer changed: the tabs show the new states. */
    private fun onEditorStateChanged() {
        favoriteViewModel.triggerRefresh()
    }

    /** A decoration is being moved (its stack event while it moves): handled as the move of the stack. */
    private fun onDecorationStackEvent(
        onMoveEnd: (DecorationItem, GLDisplayObject?, DecorationAction) -> Unit,
        item: DecorationItem,
        displayObject: GLDisplayObject?,
        status: DecorationAction
    ) = onMoveStack({ i, d, s -> onMoveEnd(i, d as? GLDisplayObject, s) }, Triple(item, displayObject, status))

    /**
     * A stack event of the decoration layer: a decoration was created, updated, deleted (its text
     * input is taken over) or let go after a move.
     */
    private fun dispatchDecorationStack(
        onCreate: (DecorationItem, GLDisplayObject?, DecorationAction) -> Unit,
        onUpdate: (DecorationItem, GLDisplayObject?, DecorationAction) -> Unit,
        onTextInput: (DecorationItem, GLDisplayObject?, DecorationAction) -> Unit,
        onMoveEndStack: (DecorationItem, GLDisplayObject?, DecorationAction) -> Unit,
        item: DecorationItem,
        displayObject: GLDisplayObject?,
        status: DecorationAction
    ) = onDecorationStack(
        { i, d, s -> onCreate(i, d as? GLDisplayObject, s) },
        { i, d, s -> onUpdate(i, d as? GLDisplayObject, s) },
        { i, d, s -> onTextInput(i, d as? GLDisplayObject, s) },
        { i, d, s -> onMoveEndStack(i, d as? GLDisplayObject, s) },
        Triple(item, displayObject, status)
    )

    /** The adjust button of an applied effect: its adjust panel is shown, or toggled when it stands. */
    private fun handleEffectEvent(item: StoreSelectionItem) {
        val trim = favoriteViewModel.primaryGroupTrim ?: favoriteViewModel.groupTrim ?: return
        if (childFragmentManager.findFragmentByTag("EffectAdjustmentFragment") != null) {
            if (requireBinding().adjustLayoutFragment.visibility == View.VISIBLE) {
                requireBinding().adjustLayoutFragment.setInvisible()
            } else {
                requireBinding().adjustLayoutFragment.show()
            }
        } else {
            showEffectAdjust(0, trim)
        }
    }

    /** The adjust panel was confirmed: its values are kept for the effect and the panel closes. */
    private fun onEffectSelectionChanged() {
        restoreEffectAdjustment()
        hideAdjustFragment()
    }

    /**
     * The request id of the bridge [view] of [item]: the one kept for it, else its category id,
     * which is kept from then on.
     */
    private fun createBridgeLoad(item: StoreSelectionItem.BridgeSelection, view: BridgeView): Maybe<Pair<BridgeView, Long>> =
        favoriteViewModel.getIdMapping(item.type, view.id)?.let { Maybe.just(view to it) }
            ?: downloader.getBridgeCategoryId2(view.id)
                .doOnSuccess { favoriteViewModel.putIdMapping(item.type, view.id, it) }
                .map { pairBridge(view, it) }

    /** Whether the bridge of [pair] is downloaded already (logged as a favorite download when not). */
    private fun loadBridgeTrim(pair: Pair<BridgeView, Long>): Maybe<Pair<BridgeView, Long>> =
        Single.wrap(checkBridgeDownloaded(pair)).toMaybe()

    /** Downloads the bridge [bridgeView] (a finished download; empty and marked failed when it fails). */
    private fun applyBridgeDisplay(bridgeView: BridgeView, pair: Pair<BridgeView, Long>) = loadBridge(bridgeView, pair)

    /** Keeps the version of the sticker [item] of [selection] the store gave, for the next time it is chosen. */
    private fun cacheStickerVersion(selection: StoreSelectionItem.PackageSelection, item: StickerV2View, version: Long) {
        item.stickerId?.let { favoriteViewModel.putIdMapping(selection.type, it, version) }
    }

    /**
     * Previews the effect [sticker] just applied as [groupTrim]: the part of the timeline it covers
     * plays once (from the pending sync start), then the player is put back there, paused.
     */
    private fun playEffect(sticker: Sticker, groupTrim: GroupTrim) {
        val durationUs = (sticker.maxSequenceDurationMs * 1000L).let { if (it < 1_000_000L) 3_000_000L else it }
        // The range end uses the shorter of the sticker's length and the trim's anchor duration.
        // For example, start 1,000,000, sequence 5,000,000 and anchor 4,000,000 end at 5,000,000
        // minus one frame.
        requestCounter.set(favoriteViewModel.pendingSyncStart + minOf(durationUs, groupTrim.anchor.duration) - TrimConstant.ONE_FRAME_DURATION)
        effectDisposable?.dispose()
        // Deferred, so refreshPreview reads requestCounter and the lifecycle when subscribed, not
        // when the chain is built.
        effectDisposable = Maybe.defer { refreshPreview(this, null) }
            .doOnDispose { onPreviewDisposed(this) }
            .doOnTerminate { onPreviewTerminated(this) }
            .subscribe({ logPreviewEffectSubscribe(it) }, { logPreviewEffectError(it) })
    }

    /**
     * Takes the filter the panel put on the clip under the playhead off again (a download still
     * running is dropped); the strength slider goes too unless [keepSlider].
     */
    private fun clearFilter(keepSlider: Boolean) {
        filterDisposable?.dispose()
        filterDisposable = null
        val info = editViewModel.currentPlayInfo
        if (info != null) {
            // The clip's stored trim is removed from the editor, but it stays in the container
            // until putTrim replaces it.
            filterViewModel.filterValueContainer.getTrim(info.hash)?.let { editViewModel.removeTrim(it) }
            favoriteViewModel.groupTrim = null
        }
        if (!keepSlider) binding?.filterSliderLayout?.setGone()
    }

    /** The filter chosen in the filter tab was chosen again: it is taken off the clip. */
    private fun clearFilterSelection() = clearFilter(false)

    /** The strength slider of a newly applied filter starts at full strength, its bubble hidden. */
    private fun resetFilterUi() {
        requireBinding().filterStrengthSlider.progress = requireBinding().filterStrengthSlider.max
        requireBinding().filterStrengthSlider.setGone()
    }

    /** Deselects the sounds of the sound tab. */
    private fun resetSoundSelection() {
        favoriteViewModel.favoriteViewItemsSubject.value?.get(StoreItemType.SOUND)?.deselectAllItems()
        favoriteViewModel.triggerRefresh()
    }

    /** A text decoration was added from a favorite: it is the one the panel edits now. */
    private fun onTextDecorationAdded() {
        val item = decorationViewModel.selectedTextItem ?: return
        editViewModel.findDecorationByTag(item.tag)?.let {
            favoriteViewModel.setDecorationTrim(it)
            favoriteViewModel.decorationTrimQueue.add(it)
        }
        hasEditorData = true
        onSeekTo()
    }

    /** Takes the stickers the panel placed in this session off the preview and the project. */
    private fun clearStickers() {
        // Only image decorations in the queue are removed; queued text stays.
        val tags = favoriteViewModel.decorationTrimQueue
            .filter { it.decorationItem is DecorationImageItem }
            .map { it.viewTag }
        removeDecorations(tags)
    }

    /** Selects the decoration view [tag] on the layout, at the playhead. */
    private fun selectDecorationTag(tag: String) {
        binding?.layoutDeco?.selectByTag(tag, editViewModel.frameCounter.get())
    }

    /**
     * Takes the text the panel placed now ([FavoriteProjectFragment] edits one at a time) off the
     * project; its view goes too with [removeView]. The text item stays the selected one with
     * [keepSelection] (a new style is about to be put on it).
     */
    private fun clearText(removeView: Boolean, keepSelection: Boolean) {
        val trim = favoriteViewModel.decorationTrim
        if (trim != null) {
            editViewModel.removeTrim(trim)
            favoriteViewModel.decorationTrimQueue.remove(trim.viewTag)
            if (removeView) binding?.layoutDeco?.removeDecorationByTag(trim.viewTag, false)
            favoriteViewModel.setDecorationTrim(null)
        }
        if (!keepSelection) {
            hideKeyboardLayout()
            decorationViewModel.selectedTextItem = null
        }
    }

    /** The text chosen in the text tab was chosen again: the text goes, its selection too unless [keepSelection]. */
    private fun clearTextSelection(keepSelection: Boolean) = clearText(true, keepSelection)

    /** Stops the sound previewed and takes its trim off the project. */
    private fun clearSound() {
        audioController?.stop()
        audioController?.release()
        audioController = null
        favoriteViewModel.audioTrim?.let { editViewModel.removeTrim(it) }
        favoriteViewModel.audioTrim = null
        resetSoundSelection()
    }

    /** Takes the decorations drawn by the views [tags] off the layout and the project. */
    private fun removeDecorations(tags: List<String>) {
        if (tags.isEmpty()) return
        binding?.layoutDeco?.removeItems(tags, false)
        tags.forEach { tag ->
            editViewModel.findDecorationByTag(tag)?.let { editViewModel.removeTrim(it) }
            favoriteViewModel.decorationTrimQueue.remove(tag)
            if (favoriteViewModel.decorationTrim?.viewTag == tag) favoriteViewModel.setDecorationTrim(null)
        }
        editViewModel.requestRefresh.onNext(Unit)
    }

    /** Downloads the sticker [subPosition] of the pack [pack] (the first by default); it is placed once there. */
    private fun playStickerPack(pack: StoreSelectionItem.PackageSelection, subPosition: Int?) {
        // A null subPosition picks the first view. An index out of range, or a view that is not a
        // StickerV2View, does nothing.
        val view = pack.viewItems.getOrNull(subPosition ?: 0)?.data?.item as? StickerV2View ?: return
        Maybe.just(view)
            .flatMap { findStickerPair(this, pack, it) }
            .flatMap { applySticker(this, it) }
            .subscribe({ onStickerDownloaded(this, it) }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /** Downloads the single sticker [item] (not in a pack); it is placed once there. */
    private fun playStickerItem(item: StoreSelectionItem.SingleSelection) {
        val view = item.viewItem.data?.item as? StickerV2View ?: return
        val stickerId = view.stickerId ?: return
        // Falls back to the item's storeId when no request id is mapped.
        val requestId = favoriteViewModel.getIdMapping(item.type, stickerId) ?: item.storeId
        Maybe.just(view to requestId)
            .flatMap { applySticker(this, it) }
            .subscribe({ onStickerDownloaded(this, it) }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /** Downloads the first sound of [selection]; it is applied (previewed) once there. */
    private fun handleSoundSelection(selection: StoreSelectionItem.SoundSelection) {
        val soundData = (selection.viewItems.firstOrNull() as? SoundViewModel)?.soundData ?: return
        soundDisposable?.dispose()
        // Replaces any running sound download. A SUCCESS result goes to soundDownloadSubject on
        // the main thread; any other finished result marks the sound FAILED.
        soundDisposable = downloader.requestSoundDownload(
            soundData,
            null,
            favoriteViewModel.getIdMapping(selection.type, soundData.id)
        )
            .filter { it.isFinished() }
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.state == MediaDownloadManager.DownloadState.SUCCESS) {
                    soundDownloadSubject.onNext(soundData to result.state)
                } else {
                    favoriteViewModel.updateFavoriteStatusByType(StoreItemType.SOUND, soundData.id, StoreSelectionItem.SelectionStatus.FAILED)
                }
            }, Throwable::printStackTrace)
    }

    /** The text being typed is done: the keyboard goes and the text's trim takes the view as it stands. */
    private fun finishTextEdit() {
        hideKeyboardLayout()
        // The trim takes the view as it is now, without waiting for a layout.
        if (decorationViewModel.selectedTextItem != null) refreshTextItem(false)
    }

    /** The filter [view] could not be downloaded. */
    private fun onFilterFailed(view: SpecialFilterView) {
        favoriteViewModel.updateFavoriteStatusByType(StoreItemType.FILTER, view.id, StoreSelectionItem.SelectionStatus.FAILED)
    }

    /** A bridge download ended: a downloaded bridge is applied (previewed), a failed one marked so. */
    private fun handleBridgeResult(result: MediaDownloadManager.DownloadResult<Long>) {
        // A result with data sends its id to bridgeIdSubject; without data the bridge is marked
        // FAILED.
        if (result.data != null) {
            bridgeIdSubject.onNext(result.id)
        } else {
            favoriteViewModel.updateFavoriteStatusByType(StoreItemType.BRIDGE, result.id, StoreSelectionItem.SelectionStatus.FAILED)
        }
    }

    /**
     * The preview follows the panel: a sound whose trim is ready plays while the sound tab is
     * shown, and stops when the panel asks its lists to be read again (it was paused).
     */
    private fun bindPreviewObservers() {
        // The sound starts only when its trim is ready and the fragment is resumed on the sound
        // tab.
        favoriteViewModel.audioTrimReadySubject
            .observeOn(AndroidSchedulers.mainThread())
            .filter { lifecycle.currentState == Lifecycle.State.RESUMED && favoriteViewModel.currentStoreType == StoreItemType.SOUND }
            .subscribe({ audioController?.start() }, Throwable::printStackTrace)
            .addTo(disposables)
        favoriteViewModel.refreshSignal
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ audioController?.stop() }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /**
     * Places the sticker [sticker] (downloaded to [contentPath]) over the preview as a decoration
     * of the panel; it lasts [durationUs] when that is given (above 0), else its own length. Its
     * trim is added once its view is laid out. False when there is nothing to place.
     */
    private fun addStickerDecoration(contentPath: String, sticker: Sticker, durationUs: Long): Boolean {
        val binding = _binding ?: return false
        if (contentPath.isEmpty() || sticker == Sticker.EMPTY) return false
        // The tag is built from the current time, and the index passed is 0.
        val item = DecorationImageItem("sticker${System.currentTimeMillis()}", 0)
        item.setPreviewStickerData(contentPath, sticker, favoriteViewModel.getIdMapping(StoreItemType.STICKER, sticker.stickerId))
        // A positive durationUs wins. Otherwise the duration known for the sticker is used, and
        // without one the item keeps its own.
        if (durationUs > 0L) item.totalDurationUs = durationUs
        else favoriteViewModel.stickerDurationUs(sticker.stickerId)?.let { item.totalDurationUs = it }
        binding.layoutDeco.addDecorationView(item, capture = true, sendCreate = false, onAdded = Runnable { addStickerTrim(item, sticker) })
        return true
    }

    /**
     * The helpers here take the fragment as a parameter and reach its private members, which a
     * companion object of the class may do. Stream lambdas call them with this.
     */
    companion object FACTORY {
        fun create(): FavoriteProjectFragment {
            return FavoriteProjectFragment()
        }

        /** A text alert of the text editor: shown as a centered toast when it carries a message ([alert] first). */
        private fun showToast(fragment: FavoriteProjectFragment, alert: Pair<Boolean, String>) {
            // Only alerts whose first value is true are shown.
            if (alert.first) {
                fragment.editViewModel.toastSubject.onNext(ToastDisplay(true, ToastDisplay.DisplayType.CENTER, alert.second))
            }
        }

        /** The fragment's view binding; only while its view stands. */
        fun getBinding(fragment: FavoriteProjectFragment): FragmentFavoriteProjectBinding = fragment.requireBinding()

        /**
         * A non-empty item list resets the heart. An empty one selects the pending effect item, or
         * holds it, and syncs the heart from the view's current favorite state.
         */
        private fun handleSelectionList(fragment: FavoriteProjectFragment, list: List<*>) {
            if (list.isNotEmpty()) {
                fragment.favoriteViewModel.favoriteSyncer.reset()
            } else {
                fragment.favoriteViewModel.selectFavoriteOrPending { fragment.favoriteViewModel.pendingEffectItem }
                fragment.favoriteViewModel.favoriteSyncer.sync(fragment.requireBinding().favoriteView.isFavorite)
            }
        }

        /**
         * Adds the text's trim from the view's current display object at pendingSyncStart, with
         * 3,000,000 passed as endTime. The update callback makes it the panel's text trim and
         * seeks there. A missing view or display object adds nothing.
         */
        private fun applyTextDecoration(c: FavoriteProjectFragment, item: DecorationTextItem) {
            val decoView = c.requireBinding().layoutDeco.findViewByTag(item.tag)
                ?: return
            val displayObject = DecorationDisplayObjectFactory.fromContainer(
                decoView,
                c.mediaViewModel.originalSize.width,
                c.mediaViewModel.originalSize.height,
                c.requireBinding().layoutDeco.viewWidth,
                c.requireBinding().layoutDeco.viewHeight,
            )

            if (displayObject != null) {
                c.mediaViewModel.addDecorationTrim(
                    displayObject,
                    item,
                    thumbnail = Pair(AnimationModel(), false),
                    drawingThumbnail = null,
                    defaultColor = null,
                    inOutIndex = -1,
                    startTime = c.favoriteViewModel.pendingSyncStart,
                    endTime = 3_000_000L,
                    expressionType = c.expressionTypeOf(item),
                    isUser = false,
                    updateCallback = { trim ->
                        c.favoriteViewModel.setDecorationTrim(trim as? DecorationTrim)
                        c.onSeekTo(c.favoriteViewModel.pendingSyncStart)
                    }
                )
            }
        }

        private fun canReselect(selection: FavoritePanelViewModel.ItemSelection): Boolean {
            return !selection.isEmpty()
        }

        private fun updateFavoriteView(fragment: FavoriteProjectFragment, result: FavoriteSyncer.FavoriteUpdateResult) {
            // Shows the heart with the synced flag when the result says it was updated, and hides
            // it otherwise.
            if (result.isUpdated()) {
                fragment.requireBinding().favoriteView.setFavorite(result.isFavorite)
                fragment.requireBinding().favoriteView.show()
            } else {
                fragment.requireBinding().favoriteView.setGone()
            }
        }

        /**
         * Resolves the sticker's category id: the cached one, or else a fetch (-1 when the fetch
         * completes empty), which is cached. A sticker without an id pairs with -1.
         */
        private fun resolveStickerSource(
            fragment: FavoriteProjectFragment,
            item: StoreSelectionItem.PackageSelection,
            view: StickerV2View,
        ): Single<Pair<StickerV2View, Long?>> {
            if (view.stickerId != null) {
                return when (val mappedId = fragment.favoriteViewModel.getIdMapping(item.type, view.stickerId!!)) {
                    null -> fragment.downloader.getStickerCategoryId(view.stickerId!!).toSingle(-1L)
                        .doOnSuccess { recordStickerDownload(fragment, item, view, it) }
                        .map { pairWithStickerId(view, it) }
                    else -> Single.just(Pair(view, mappedId.toLong()))
                }
            }
            return Single.just(Pair(view, -1L))
        }

        private fun refreshOnResume(fragment: FavoriteProjectFragment) {
            fragment.showKeyboardLayout()
        }

        /**
         * Reselecting the chosen item takes it off. Effect, text, filter, sound and bridge are
         * cleared and marked DESELECT when their id resolves. For a sticker package, the queue's
         * current sticker is selected on the layout when it is this item. The heart sync stops
         * first in every case.
         */
        private fun onItemReselected(fragment: FavoriteProjectFragment, selection: FavoritePanelViewModel.ItemSelection) {
            fragment.favoriteViewModel.favoriteSyncer.stop()
            val item = selection.item
            val subPosition = selection.subPosition
            when (item.type) {
                StoreItemType.EFFECT -> {
                    fragment.clearAppliedEffect()
                    val id = (item as StoreSelectionItem.PackageSelection).getItemId(subPosition)?.toLong()
                    if (id != null) fragment.favoriteViewModel.updateFavoriteStatusByType(StoreItemType.EFFECT,
                        id, StoreSelectionItem.SelectionStatus.DESELECT
                    )
                }

                StoreItemType.STICKER -> {
                    if (item is StoreSelectionItem.PackageSelection) {
                        // A null subPosition becomes -1, which getOrNull turns into null, ending
                        // the handler.
                        val storeItem = item.viewItems.getOrNull(subPosition ?: -1) ?: return
                        val selectedDecoration = fragment.favoriteViewModel.decorationTrimQueue.current()

                        if (selectedDecoration?.stickerId == storeItem.id) {
                            fragment.selectDecorationTag(selectedDecoration!!.viewTag)
                        }
                    } else {
                        Log.e("FavoriteProjectFragment", "reselectItem sticker. not support item type:$item")
                    }
                }

                StoreItemType.TEXT -> {
                    fragment.clearTextSelection(false)
                    val id = (item as StoreSelectionItem.PackageSelection).getItemId(subPosition)?.toLong()
                    if (id != null) fragment.favoriteViewModel.updateFavoriteStatusByType(StoreItemType.TEXT, id, StoreSelectionItem.SelectionStatus.DESELECT)
                }

                StoreItemType.FILTER -> {
                    fragment.clearFilterSelection()
                    val id = (item as StoreSelectionItem.FilterSelection).getItemId(subPosition)?.toLong()
                    if (id != null) fragment.favoriteViewModel.updateFavoriteStatusByType(StoreItemType.FILTER, id, StoreSelectionItem.SelectionStatus.DESELECT)
                }

                StoreItemType.SOUND -> {
                    fragment.clearSound()
                    val id = (item as StoreSelectionItem.SoundSelection).getItemId(subPosition)?.toLong()
                    if (id != null) fragment.favoriteViewModel.updateFavoriteStatusByType(StoreItemType.SOUND, id, StoreSelectionItem.SelectionStatus.DESELECT)
                }

                StoreItemType.BRIDGE -> {
                    fragment.clearBridge()
                    val id = (item as StoreSelectionItem.BridgeSelection).getItemId(subPosition)?.toLong()
                    if (id != null) fragment.favoriteViewModel.updateFavoriteStatusByType(StoreItemType.BRIDGE, id, StoreSelectionItem.SelectionStatus.DESELECT)
                }

                else -> {}
            }
        }

        private const val TAG = "FavoriteProjectFragment"

        private val DEFAULT_MARGIN_PX =
            26f.dpToPx(StuckyiApplication.getContext()).toInt()

        fun newInstance() = FavoriteProjectFragment()

        private fun onItemsLoaded(fragment: FavoriteProjectFragment, ids: List<String>) {
            fragment.removeDecorations(ids)
        }

        private fun getTotalDuration2(totalDurationUs: Ref.LongRef, it: Unit): Long =
            totalDurationUs.element

        /**
         * Logs a favorite download for a sticker not on disk, then waits for the first finished
         * result. A stream that ends without one marks the sticker FAILED and completes empty. The
         * pair's second value goes in the request-id position of requestStickerDownload.
         */
        private fun applySticker(
            fragment: FavoriteProjectFragment,
            it: Pair<StickerV2View, Long>
        ): MaybeSource<MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>> {
            val (view, startOffsetMs) = it
            if (!fragment.downloader
                    .isStickerDownloaded(view.stickerId, view.version) && view.stickerId != null
            ) {
                fragment.favoriteViewModel.logFavoriteDownload(
                    view.stickerId!!,
                    startOffsetMs
                )
            }
            return fragment.downloader
                .requestStickerDownload(
                    view,
                    true,
                    false,
                    startOffsetMs,
                    StickerDownloadManager.RequestSource.NONE
                )
                .filter { isSuccess(it) }
                .firstElement()
                .doOnComplete {
                    markStickerFailed(view, fragment)
                }
        }

        private fun isNotHidden(selection: FavoritePanelViewModel.ItemSelection): Boolean =
            !selection.isEmpty()

        /**
         * When resumed, it prepares the timeline from pendingSyncStart to requestCounter and
         * completes on the first false play state. Otherwise it seeks back at once and succeeds.
         * The earlier preview is disposed first.
         */
        private fun refreshPreview(fragment: FavoriteProjectFragment, l: Long?): MaybeSource<Boolean> {
            fragment.effectDisposable?.dispose()
            return if (fragment.lifecycle.currentState == Lifecycle.State.RESUMED) {
                fragment.editViewModel
                    .prepareTimeline(fragment.favoriteViewModel.pendingSyncStart, fragment.requestCounter.get())
                fragment.editViewModel.playState
                    .filter { isFalse(it) }
                    .firstElement()
            } else {
                fragment.editViewModel.seekTo(
                    fragment.favoriteViewModel.pendingSyncStart,
                    updateMediaLayer = true,
                    forceUpdate = true
                )
                Maybe.just(true)
            }
        }

        private fun isSuccess(it: MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>): Boolean = it.isFinished()

        /**
         * Bridge selections pass at once. Others wait for the previewed bridge clip to be restored
         * and are dropped if the restore completes empty.
         */
        private fun resolveStoreItem(
            fragment: FavoriteProjectFragment,
            it: FavoritePanelViewModel.ItemSelection
        ): MaybeSource<FavoritePanelViewModel.ItemSelection> =
            if (it.item.type == StoreItemType.BRIDGE) {
                Maybe.just(it)
            } else {
                fragment.clearBridgeMaybe().map { _ -> it }
            }

        private fun isFalse(it: Boolean): Boolean = it.not()

        private fun markStickerFailed(view: StickerV2View, fragment: FavoriteProjectFragment) {
            view.stickerId?.let {
                fragment.favoriteViewModel.updateItemStatus(
                    it.toLong(),
                    StoreSelectionItem.SelectionStatus.FAILED
                )
            }
        }

        private fun onPreviewDisposed(fragment: FavoriteProjectFragment) {
            Log.d(TAG, "previewEffect doOnDispose")
            fragment.editViewModel.setPlaybackLocked()
            fragment.effectDisposable = null
        }

        private fun onStickerDownloaded(fragment: FavoriteProjectFragment, it: MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>) {
            if (it.data != null) {
                fragment.stickerSubject.onNext(it.data!!)
            } else {
                fragment.favoriteViewModel.updateItemStatus(it.id, StoreSelectionItem.SelectionStatus.FAILED)
            }
        }

        /**
         * Routes each selection by type to its download chain. Effects use bindStickerPreview,
         * stickers a pack or a single item, text loadStickerPreview, filters applyFilterSelection,
         * sounds handleSoundSelection and bridges subscribeBridgeView.
         */
        private fun selectItem(
            fragment: FavoriteProjectFragment,
            it: FavoritePanelViewModel.ItemSelection
        ) {
            val item = it.item
            val subPosition = it.subPosition
            when (item.type) {
                StoreItemType.EFFECT -> {
                    (item as? StoreSelectionItem.PackageSelection)?.let {
                        fragment.bindStickerPreview(it)
                    } ?: Log.e(TAG, "selectItem effect. not support item type:${item}")
                }

                StoreItemType.STICKER -> {
                    (item as? StoreSelectionItem.PackageSelection)?.let {
                        fragment.playStickerPack(it, subPosition)
                    } ?: Log.e(TAG, "selectItem sticker. not support item type:${item}")
                    (item as? StoreSelectionItem.SingleSelection)?.let {
                        fragment.playStickerItem(it)
                    } ?: Log.e(TAG, "selectItem sticker. not support item type:${item}")
                }
                StoreItemType.TEXT -> {
                    (item as? StoreSelectionItem.PackageSelection)?.let { fragment.loadStickerPreview(it) }
                        ?: Log.e(TAG, "selectItem text. not support item type:${item}")
                }
                StoreItemType.FILTER -> {
                    (item as? StoreSelectionItem.FilterSelection)?.let { fragment.applyFilterSelection(it) }
                        ?: Log.e(TAG, "selectItem filter. not support item type:${item}")
                }
                StoreItemType.SOUND -> {
                    (item as? StoreSelectionItem.SoundSelection)?.let { fragment.handleSoundSelection(it) }
                        ?: Log.e(TAG, "selectItem sound. not support item type:${item}")
                }
                StoreItemType.BRIDGE -> {
                    (item as? StoreSelectionItem.BridgeSelection)?.let { fragment.subscribeBridgeView(it) }
                        ?: Log.e(TAG, "selectItem bridge. not support item type:${item}")
                }
                else -> Unit
            }
        }

        /**
         * Runs when the effect preview ends or fails. It forgets the subscription and seeks back
         * to pendingSyncStart, redrawing the media layer.
         */
        private fun onPreviewTerminated(fragment: FavoriteProjectFragment) {
            Log.d(TAG, "previewEffect doOnTerminate")
            fragment.effectDisposable?.dispose()
            fragment.effectDisposable = null
            fragment.editViewModel.seekTo(
                fragment.favoriteViewModel.pendingSyncStart,
                updateMediaLayer = true,
                forceUpdate = true
            )
        }

        /**
         * Uses the cached request id, or else fetches the category id and caches it through
         * applyStickerItem. A sticker without an id pairs with -1, and an empty fetch completes
         * empty.
         */
        private fun findStickerPair(
            fragment: FavoriteProjectFragment,
            it2: StoreSelectionItem.PackageSelection,
            view: StickerV2View
        ): MaybeSource<Pair<StickerV2View, Long>> {
            return if (view.stickerId != null) {
                fragment.favoriteViewModel.getIdMapping(it2.type, view.stickerId!!)?.let {
                    Maybe.just(Pair(view, it.toLong()))
                } ?: fragment.downloader
                    .getStickerCategoryId(view.stickerId!!)
                    .doOnSuccess { fragment.applyStickerItem(it2, view, it) }
                    .map { pairSticker(view, it) }
            } else Maybe.just(Pair(view, -1L))
        }

        private fun pairSticker(view: StickerV2View, requestId: Long): Pair<StickerV2View, Long> {
            return view to requestId
        }

        private fun onSliderValueError(e: Throwable) {
            e.printStackTrace()
        }

        private fun pairBridge(view: BridgeView, requestId: Long): Pair<BridgeView, Long> {
            return view to requestId
        }

        private fun isDownloadFinished(result: MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>): Boolean {
            return result.isFinished()
        }

        private fun logAppliedFilter(trim: Trim<*>): Trim<*> {
            Log.d("FavoriteProjectFragment", "applyFilter $trim")
            return trim
        }

        private fun onAdjustItemsError(e: Throwable) {
            e.printStackTrace()
        }

        private fun pairBridgeWithRequestId(
            view: BridgeView,
            requestId: Long,
            downloaded: Boolean
        ): Pair<BridgeView, Long> {
            return view to requestId
        }

        private fun pairStickerWithTime(sticker: StickerV2View, time: Long): Pair<StickerV2View, Long> =
            sticker to time

        /** Whether an item of the panel is applied: only then can it be kept (OK at full alpha). */
        private fun updateKeyboardAlpha(fragment: FavoriteProjectFragment, applied: Boolean) {
            fragment._binding?.selectOkBtn?.alpha = fragment.dimAlpha(!applied)
        }

        /** A sub menu of the panel (the adjust panel) was saved: it closes. */
        private fun onPopDone(fragment: FavoriteProjectFragment, unit: Unit) {
            fragment.hideAdjustFragment()
        }

        /** Whether the fragment's view still stands (the list is not looked at). */
        private fun hasBindingForList(fragment: FavoriteProjectFragment, items: List<*>): Boolean = fragment._binding != null

        /** The tabs of the panel: the menu row shows them. */
        private fun onEffectListChanged(fragment: FavoriteProjectFragment, items: List<FavoritePanelViewModel.FavoriteMenuItem>) {
            fragment.menuListAdapter?.submitList(items.toList())
        }

        /** Whether the preview is ready, so the menu row can be put at the selected tab. */
        private fun isPreviewReady(fragment: FavoriteProjectFragment, items: List<*>): Boolean = fragment.editViewModel.isPlayerReady()

        /** Shows the selected tab (the first when none is) in the menu row and the pages. */
        private fun updateMenuPosition(fragment: FavoriteProjectFragment, items: List<FavoritePanelViewModel.FavoriteMenuItem>) {
            val index = items.indexOfFirst { it.isSelected() }.coerceAtLeast(0)
            val binding = fragment._binding ?: return
            binding.menuItemList.scrollToPosition(index)
            binding.menuItemViewPager.setCurrentItem(index, false)
        }

        /** The tabs' items were (re)loaded: the pages draw them. */
        private fun onStoreItemsLoaded(fragment: FavoriteProjectFragment, items: Map<StoreItemType, StoreSelectionItem.GroupSelection>) {
            fragment._binding?.menuItemViewPager?.adapter?.notifyDataSetChanged()
        }

        /** The favorites tab of [type] was tapped: its page is shown. */
        private fun onFavoriteClicked(fragment: FavoriteProjectFragment, type: StoreItemType) {
            val index = fragment.favoriteViewModel.menuItemSubject.value?.indexOfFirst { it.type == type } ?: -1
            if (index < 0) return
            onIndexSelected(fragment, index)
        }

        /** The panel asks the sound previewed to stop. */
        private fun onStartSignal(fragment: FavoriteProjectFragment, unit: Unit) {
            fragment.audioController?.stop()
        }

        /** Takes off what was chosen of each of [types] (another type's item was applied in its place). */
        private fun onClearTypes(fragment: FavoriteProjectFragment, types: List<StoreItemType>) {
            types.forEach { type ->
                when (type) {
                    StoreItemType.EFFECT -> fragment.clearAppliedEffect()
                    StoreItemType.STICKER -> fragment.clearStickers()
                    StoreItemType.TEXT -> fragment.clearTextSelection(false)
                    StoreItemType.FILTER -> fragment.clearFilterSelection()
                    StoreItemType.SOUND -> fragment.clearSound()
                    StoreItemType.BRIDGE -> fragment.clearBridge()
                    else -> Unit
                }
            }
        }

        /**
         * Downloads the sticker of [pair] (logged as a favorite download when it is not on disk);
         * the finished download.
         */
        private fun uploadSticker(
            fragment: FavoriteProjectFragment,
            pair: Pair<StickerV2View, Long?>
        ): Single<MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>> {
            val (view, categoryId) = pair
            val stickerId = view.stickerId
            if (stickerId != null && !fragment.downloader.isStickerDownloaded(stickerId, view.version)) {
                fragment.favoriteViewModel.logFavoriteDownload(stickerId, categoryId ?: -1L)
            }
            return fragment.downloader
                .requestStickerDownload(view, true, false, categoryId, StickerDownloadManager.RequestSource.NONE)
                .filter { isDownloadFinished(it) }
                .firstOrError()
        }

        /** The text [item] was laid out again: its trim takes the view as it stands now. */
        private fun refreshDecorationItem(fragment: FavoriteProjectFragment, item: DecorationTextItem) {
            // Refreshes only if the same item is still the selected one after layout; another
            // selection by then is left alone.
            if (fragment.editorTextViewModel.selectedTextItem === item) fragment.refreshTextItem(false)
        }

        /** A tab of the menu row was tapped: it is shown. */
        private fun onIndexSelected(fragment: FavoriteProjectFragment, index: Int) {
            // Negative indexes are ignored; otherwise the page is selected and shown without
            // animation.
            if (index < 0) return
            fragment.favoriteViewModel.selectPage(index)
            fragment._binding?.menuItemViewPager?.setCurrentItem(index, false)
        }

        /** The decoration layer was laid out: it takes its size as the size its views are placed in. */
        private fun updateLayoutSize(fragment: FavoriteProjectFragment, layoutDeco: DecorationLayout) {
            layoutDeco.viewWidth = layoutDeco.width
            layoutDeco.viewHeight = layoutDeco.height
        }

        /** Whether the cancel button is enabled (shown at full alpha). */
        private fun isSoundAlphaFull(fragment: FavoriteProjectFragment, unit: Unit): Boolean =
            fragment._binding?.selectCancelBtn?.alpha == 1f

        /** Cancel: what the panel previewed is not kept. */
        private fun onRefreshRequested(fragment: FavoriteProjectFragment, unit: Unit) {
            fragment.hasEditorData = false
            onClearTypes(fragment, StoreItemType.values().toList())
        }

        /** The panel closes. */
        private fun onPlayFinished(fragment: FavoriteProjectFragment, unit: Unit) {
            fragment.parentFragmentManager.popBackStack()
        }

        private fun showEnterTextToast(fragment: FavoriteProjectFragment, unit: Unit) = fragment.showEmptyTextToastIfNeeded(unit)

        private fun refreshAll(fragment: FavoriteProjectFragment, unit: Unit) = fragment.refreshAll()

        /** Whether the OK button is enabled (shown at full alpha). */
        private fun isFilterAlphaFull(fragment: FavoriteProjectFragment, unit: Unit): Boolean =
            fragment._binding?.selectOkBtn?.alpha == 1f

        /** OK: what the panel previewed is kept (handed to the project as the panel closes). */
        private fun popBackStackOnDone(fragment: FavoriteProjectFragment, unit: Unit) {
            fragment.hasEditorData = true
            fragment.parentFragmentManager.popBackStack()
        }

        /** The store button: the decoration selected is let go and the store of the shown tab opens. */
        private fun resetDecorationSelection(fragment: FavoriteProjectFragment, unit: Unit) {
            fragment._binding?.layoutDeco?.deselect()
            fragment.favoriteViewModel.storeOpenSubject.onNext(fragment.favoriteViewModel.currentStoreType)
        }

        private fun hasBindingForBoolean(fragment: FavoriteProjectFragment, visible: Boolean): Boolean = fragment._binding != null

        private fun onVisibilityChanged(fragment: FavoriteProjectFragment, visible: Boolean) = fragment.onKeyboardVisibleChanged(visible)

        /** Keeps the category id the sticker [view] of [item] was downloaded under. */
        private fun recordStickerDownload(
            fragment: FavoriteProjectFragment,
            item: StoreSelectionItem.PackageSelection,
            view: StickerV2View,
            categoryId: Long
        ) {
            // A sticker without an id caches nothing.
            view.stickerId?.let { fragment.favoriteViewModel.putIdMapping(item.type, it, categoryId) }
        }

        private fun pairWithStickerId(view: StickerV2View, categoryId: Long): Pair<StickerV2View, Long?> = view to categoryId
    }
}

/** Whether the decoration is being moved (its stack event while the finger moves it). */
private val DecorationAction.isMoveEvent: Boolean
    get() = this == DecorationAction.MOVE

/**
 * The display object of the decoration [view] as laid out, placed by the size [width] x [height]
 * its content takes (a collage text's container).
 */
private fun DecorationDisplayObjectFactory.Companion.createFromView(
    view: DecorationItemView,
    baseWidth: Int,
    baseHeight: Int,
    frameWidth: Int,
    frameHeight: Int,
    width: () -> Float,
    height: () -> Float
): GLDisplayObject? = fromContainer(view, baseWidth, baseHeight, frameWidth, frameHeight, SizeCompat(width().toInt(), height().toInt()))

/** The font size [this] (dp, as a sticker gives it) in pixels. */
private fun Float.toPixelSize(): Float = DensityUtils.toPixelSize(this)
