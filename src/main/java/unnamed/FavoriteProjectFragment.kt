package unnamed

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorState
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.MainViewModel
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.findPlayInfoRange
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

class FavoriteProjectFragment : DaggerFragment(),
    KeyboardHeightPopup.KeyboardHeightListener {

    lateinit var favoriteViewModel: FavoriteViewModel
    lateinit var editViewModel: EditorViewModel2
    lateinit var stickerTrimViewModel: StickerTrimViewModel
    lateinit var editorRepository: EditorRepository
    lateinit var mainViewModel: MainViewModel
    lateinit var bridgeViewModel: BridgeViewModel
    lateinit var storeRepository: StoreRepository
    lateinit var fileCachePaths: FileCachePaths
    lateinit var userPreferences: UserPreferences
    lateinit var downloader: MediaDownloadManager
    lateinit var eventLogger: EventLogger
    lateinit var schemeRouter: SchemeRouter2
    lateinit var effectAdjustViewModel: EffectAdjustViewModel
    protected lateinit var screenNavigator: ScreenNavigator

    private val compositeDisposable = ci5()

    private var applyDisposable: ei5? = null

    private var binding: EditorBinding? = null

    private var categoryAdapter: FavoriteCategoryAdapter? = null

    private var pagerAdapter: FavoritePagerAdapter? = null

    private var effectDisposable: ei5? = null

    private var requestCounter = AtomicLong(0L)

    private val stickerTrimController by lazy {
        StickerTrimController(stickerTrimViewModel.getTrims(), stickerTrimViewModel.getSelectedId())
    }

    private val startMargin = DisplayUtil.dpToPixel(112f).toInt()

    private val endMargin = DisplayUtil.dpToPixel(71f).toInt()

    // Screen width left between the start and end margins
    private val contentWidth by lazy {
        // Read on first use. With a 1080 px wide screen at 3x density, the margins are 336 px and
        // 213 px, which leaves 531 px.
        DisplayUtil.getScreenSize().x - startMargin - endMargin
    }

    private val sideMargin = DisplayUtil.dpToPixel(71f).toInt()

    // Screen width left with the side margin on both sides
    private val centerWidth by lazy {
        // With a 1080 px wide screen at 3x density, each side margin is 213 px, which leaves 654
        // px.
        DisplayUtil.getScreenSize().x - sideMargin - sideMargin
    }

    private val stickerSubject: zs5<Triple<Pair<String, Sticker>, Boolean, Long>> = ys5.W0()

    private var stickerDisposable: ei5? = null

    private val stickerDisposables = ci5()

    private val seekSubject: zs5<Long> = ys5.W0()

    private var touchX = 0f

    private var touchY = 0f

    private var lastTouchX = 0f

    private var lastTouchY = 0f

    private val editorStateSubject = ys5.W0<EditorState>()

    private var audioController: AudioPlayer2? = null

    private val soundDisposables = ci5()

    private val soundSubject: zs5<Pair<CommonSoundData, MediaDownloadManager.DownloadState>> = ys5.W0()

    private val seekDisposables = ci5()

    private val positionSubject: zs5<Long> = ys5.W0()

    private var soundDisposable: ei5? = null

    private var keyboardHeightPopup: KeyboardHeightPopup? = null

    private var hasEditorData = false

    private val visibilitySubject: zs5<Boolean> = ys5.W0()

    private var selectedIndex: Int? = null

    private var stopBridgeAction: () -> Unit = {
        editViewModel?.stopBridge()
    }

    // Reports a page change to the view model only when the user dragged the pager
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        private var isDragging = false

        override fun a(state: Int) {
            // Only a user drag sets the flag, so page changes made from code never feed back into
            // selectPage. State 1 is ViewPager2's dragging state.
            if (state == 1) {
                isDragging = true
            }
        }

        override fun c(position: Int) {
            // Ignored once the binding is gone, so a callback arriving after the view is torn down
            // never reaches the view model.
            if (binding != null) {
                if (isDragging) {
                    favoriteViewModel.selectPage(position)
                }
                // Reset after every page selection so that a later page change made from code is
                // not taken for a drag.
                isDragging = false
            }
        }
    }

    companion object {
        private const val TAG = "FavoriteProjectFragment"
        /**
         * Evaluated once, when the companion is first used, so the application context must
         * already exist by then.
         */
        private val DEFAULT_MARGIN_PX =
            dpToPx(26f, StuckyiApplication.getContext()).toInt()

        fun newInstance() = FavoriteProjectFragment()

        private fun onItemsLoaded(fragment: FavoriteProjectFragment, ids: List<String>) {
            fragment.removeDecorations(ids)
        }

        /**
         * The Unit value is ignored, so this returns whatever the ref holds at the moment it is
         * called.
         */
        private fun getTotalDuration2(totalDurationUs: Ref.LongRef, it: Unit): Long =
            totalDurationUs.element

        private fun applySticker(
            mw: FavoriteProjectFragment,
            it: Pair<StickerV2View, Long>
        ): rh5<MediaDownloadManager.DownloadResult> {
            val (view, startOffsetMs) = it
            // The download is logged only for a sticker that is not yet on disk and has an id.
            if (!mw.downloader
                    .isStickerDownloaded(view.stickerId, view.version) && view.stickerId != null
            ) {
                mw.favoriteViewModel.logFavoriteDownload(
                    view.stickerId!!,
                    startOffsetMs
                )
            }
            return mw.downloader
                .requestStickerDownload(
                    view,
                    true,
                    false,
                    startOffsetMs,
                    StickerDownloadManager.RequestSource.NONE
                )
                .Q { isSuccess(it) }
                .S()
                .l {
                    // The item is marked FAILED here, but nothing is marked when the sticker id is
                    // null.
                    markStickerFailed(view, mw)
                }
        }

        private fun isNotHidden(a: FavoriteViewModel.ItemSelection): Boolean =
            !a.isEmpty2

        /**
         * Any running preview is disposed first, so only one preview subscription is alive at a
         * time.
         */
        private fun refreshPreview(mw: FavoriteProjectFragment, l: Long?): rh5<Boolean> {
            mw.effectDisposable?.dispose()
            // When resumed, playback starts from the pending sync start and the result waits for
            // the playing state to turn false. Otherwise the player is parked there, paused, and
            // true is emitted at once.
            return if (mw.lifecycle.currentState == Lifecycle.State.RESUMED) {
                mw.editViewModel
                    .startPreview(mw.favoriteViewModel.getPendingSyncStart(), mw.requestCounter.get())
                mw.editViewModel.getPlayingState2()
                    .Q { isFalse(it) }
                    .S()
            } else {
                mw.editViewModel.seekTo(
                    mw.favoriteViewModel.getPendingSyncStart(),
                    forcePause = true,
                    sticky = true
                )
                ph5.y(true)
            }
        }

        private fun isSuccess(it: MediaDownloadManager.DownloadResult): Boolean = it.isFinished

        private fun resolveStoreItem(
            fragment: FavoriteProjectFragment,
            it: FavoriteViewModel.ItemSelection
        ): rh5<FavoriteViewModel.ItemSelection> =
            if (it.getItem().type == StoreItemType.BRIDGE) {
                ph5.y(it)
            } else {
                fragment.clearBridgeMaybe2().z { _ -> it }
            }

        private fun isFalse(it: Boolean): Boolean = it.not()

        private fun markStickerFailed(view: StickerV2View, fragment: FavoriteProjectFragment) {
            // The sticker id must be numeric text, because toLong throws on anything else.
            view.stickerId?.let {
                fragment.favoriteViewModel.updateItemStatus(
                    it.toLong(),
                    StoreItem.SelectionAction.FAILED
                )
            }
        }

        /**
         * Playback is locked and the reference is dropped, so a later refreshPreview has nothing
         * to dispose.
         */
        private fun onPreviewDisposed(fragment: FavoriteProjectFragment) {
            Log.d(TAG, "previewEffect doOnDispose")
            fragment.editViewModel.setPlaybackLocked()
            fragment.effectDisposable = null
        }

        private fun onStickerDownloaded(fragment: FavoriteProjectFragment, it: MediaDownloadManager.DownloadResult) {
            // A result without data counts as a failed download for its id.
            if (it.data != null) {
                fragment.stickerSubject.d(it.data!!)
            } else {
                fragment.favoriteViewModel.updateItemStatus(it.id, StoreItem.SelectionAction.FAILED)
            }
        }

        private fun selectItem(
            fragment: FavoriteProjectFragment,
            it: FavoriteViewModel.ItemSelection
        ) {
            val item = it.getItem()
            val subPosition = it.getSubPosition()
            when (item.type) {
                StoreItemType.EFFECT -> {
                    (item as? StoreItem.FavoriteListItem)?.let {
                        fragment.bindStickerPreview(it)
                    } ?: Log.e(TAG, "selectItem effect. not support item type:${item}")
                }

                StoreItemType.STICKER -> {
                    (item as? StoreItem.FavoriteListItem)?.let {
                        fragment.playStickerPack(it, subPosition)
                    } ?: Log.e(TAG, "selectItem sticker. not support item type:${item}")
                    (item as? StoreItem.FavoriteStickerItem)?.let {
                        fragment.playStickerItem(it)
                    } ?: Log.e(TAG, "selectItem sticker. not support item type:${item}")
                }
                StoreItemType.TEXT -> {
                    (item as? StoreItem.FavoriteListItem)?.let { fragment.loadStickerPreview(it) }
                        ?: Log.e(TAG, "selectItem text. not support item type:${item}")
                }
                StoreItemType.FILTER -> {
                    (item as? StoreItem.FavoriteFilterItem)?.let { fragment.loadFilter(it) }
                        ?: Log.e(TAG, "selectItem filter. not support item type:${item}")
                }
                StoreItemType.SOUND -> {
                    (item as? StoreItem.FavoriteSoundItem)?.let { fragment.handleSoundSelection(it) }
                        ?: Log.e(TAG, "selectItem sound. not support item type:${item}")
                }
                StoreItemType.BRIDGE -> {
                    (item as? StoreItem.BridgeItem)?.let { fragment.subscribeBridgeView(it) }
                        ?: Log.e(TAG, "selectItem bridge. not support item type:${item}")
                }
                else -> Unit
            }
        }

        /**
         * Unlike the dispose path, this returns the player to the pending sync start, paused, as a
         * sticky seek.
         */
        private fun onPreviewTerminated(fragment: FavoriteProjectFragment) {
            Log.d(TAG, "previewEffect doOnTerminate")
            fragment.effectDisposable?.dispose()
            fragment.effectDisposable = null
            fragment.editViewModel.seekTo(
                fragment.favoriteViewModel.getPendingSyncStart(),
                forcePause = true,
                sticky = true
            )
        }

        private fun findStickerPair(
            mw: FavoriteProjectFragment,
            it2: StoreItem.FavoriteListItem,
            view: StickerV2View
        ): rh5<Pair<StickerV2View, Long>> {
            // A cached id mapping is used when present and is fetched otherwise. Without a sticker
            // id, the pair carries -1.
            return if (view.stickerId != null) {
                mw.favoriteViewModel.getIdMapping(it2.type, view.stickerId!!)?.let {
                    ph5.y(Pair(view, it.toLong()))
                } ?: mw.downloader
                    .requestMappedId(view.stickerId!!)
                    .q { applyStickerItem(mw, it2, view, it) }
                    .z { toStickerPair(view, it) }
            } else ph5.y(Pair(view, -1L))
        }
    }

    private fun applyFilterToAll(it: MediaPlayInfo, removeAll: Boolean, applyAll: Boolean) {
        // Filter trims that match this filter on every other play info are removed. The toast
        // appears only when applyAll is set and at least one trim was removed. If nothing matches,
        // nothing changes.
        if (removeAll.not()) {
            editViewModel.getMediaPlayInfos()
                .filter { it2 -> it2.hash != it.hash }.mapNotNull {
                    editViewModel.findTrimByFilter(FilterTrimMatcher(it))
                }.takeIf { filters -> filters.isNotEmpty() }?.let {
                    editViewModel.removeTrimsByIds(it.map { it.id })
                    updateSelectedDecoration()
                    if (applyAll) {
                        editViewModel.getToastSubject()
                            .d(
                                ToastDisplay(
                                    true,
                                    ToastDisplay.DisplayType.CENTER,
                                    getString(R.string.project_favorite_filter_applytoall_cancel_toast),
                                    duration = 1500L
                                )
                            )
                    }
                }
            return
        }
        // When removeAll is set, only the apply-to-all toast is shown here, for 1.5 seconds.
        val (srcStart, srcEnd) = findPlayInfoRange(editViewModel, it)
        editViewModel.getToastSubject()
            .d(
                ToastDisplay(
                    true,
                    ToastDisplay.DisplayType.CENTER,
                    getString(R.string.apply_to_all_toast_desc),
                    duration = 1500L
                )
            )
    }
}
