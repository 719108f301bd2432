package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.model.FilterHistory
import com.quavetia.stuckyi.data.local.model.SoundHistory
import com.quavetia.stuckyi.data.local.model.StickerHistory
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.presentation.viewmodel.applyFilterTrim
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrim
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import dagger.android.support.DaggerFragment
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject

/**
 * Fragment for favorites in the editor. Its binding exists only between onCreateView and
 * onDestroyView, and onDestroyView decides from hasEditorData whether previewed items go into the
 * project.
 */
class FavoriteProjectFragment : DaggerFragment(), KeyboardHeightPopup.KeyboardHeightListener {

    @Inject
    lateinit var favoriteViewModel: FavoriteViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var stickerViewModel: StickerTrimViewModel

    @Inject
    lateinit var effectAdjustViewModel: EffectAdjustViewModel

    @Inject
    lateinit var bridgeViewModel: BridgeViewModel

    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel

    @Inject
    lateinit var stickerChooserViewModel: StickerViewModel2

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var filterViewModel: FilterViewModel

    @Inject
    lateinit var fileProvider: FileCachePaths

    @Inject
    lateinit var navigator: AnalyticsExecutor

    @Inject
    lateinit var contentsDownloadMediator: MediaDownloadManager

    @Inject
    protected lateinit var displayHelper: DisplayHelper

    private var gestureHandler: KeyboardHeightPopup? = null

    private val disposables = ci5()
    private var requestCounter = AtomicLong(0L)

    private var _binding: FragmentFavoriteProjectBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so use it only while the view exists.
     */
    private val binding: FragmentFavoriteProjectBinding
        get() = _binding!!

    private var previewController: BindingHolder? = null
    private var filterDisposable: ei5? = null
    private var effectDisposable: ei5? = null
    private val bindingDisposables = ci5()
    private val durationSubject = zs5<Long>()
    private val soundDisposables = ci5()
    private val soundSubject = zs5<Pair<CommonSoundData, MediaDownloadManager.SoundSourceData>>()
    private val resultDisposables = ci5()
    private val keyboardVisibleSubject = zs5<Boolean>()

    private var applyDisposable: ei5? = null
    /**
     * Read only in onDestroyView: when true the queued favorites are committed, otherwise only the
     * editing flags are set.
     */
    private var hasEditorData = false

    private var lastX = 0f
    private var lastY = 0f

    // Lets the keyboard panel fill the space above the keyboard while it would cover the edit field.
    override fun onKeyboardHeightChanged(bottomMargin: Int) {
        val topMargin = binding.itemLayout.top
        val height: Int
        val alpha: Float
        // Example: panel top 1200, edit field 200 high, keyboard margin 800. Since 800 < 1000, the
        // panel is 400 high at 0.8 alpha. A taller keyboard falls back to wrap content, fully
        // opaque.
        if (bottomMargin < topMargin - binding.editTextLayout.height) {
            height = topMargin - bottomMargin
            alpha = 0.8f
        } else {
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            alpha = 1.0f
        }

        val lp = binding.keyboardLayout.layoutParams as ConstraintLayout.LayoutParams
        lp.height = height
        lp.bottomMargin = bottomMargin
        binding.keyboardLayout.layoutParams = lp
        binding.keyboardLayout.alpha = alpha
    }

    private var audioController: AudioPlayer2? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = FragmentFavoriteProjectBinding.inflate(inflater, container, false)
        return binding.root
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

    private fun onStickerFavoriteResult(item: StoreItem.FavoriteStickerItem, view: StickerV2View, categoryId: Long) {
        favoriteViewModel.updateFavorite(item.itemType, view.stickerId!!, categoryId)
    }

    private fun onKeyboardVisibleChanged(visible: Boolean) {
        binding.keyboardButton.alpha = alphaFor(visible, binding.keyboardLayout.visibility == View.VISIBLE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        favoriteViewModel.favoriteSyncer.clear()
        favoriteViewModel.storeSyncer.clear()

        // Detached before the binding is cleared so a late keyboard callback cannot reach a null
        // binding.
        gestureHandler?.removeListener(this)

        audioController?.stop()
        audioController?.resumeIfPaused()
        effectDisposable?.dispose()
        bindingDisposables.d()
        filterDisposable?.dispose()
        soundDisposables.d()
        applyDisposable?.dispose()
        resultDisposables.d()
        disposables.d()
        // Cleared only after every subscription above is disposed, so no pending emission
        // dereferences the binding afterwards.
        _binding = null

        mediaViewModel.highlightedIndex = null
        mediaViewModel.lastIndex = null
        setBridgePreviewing(false)
        mediaViewModel.setMultipleTrimsSelected()

        // Items previewed from the favorites are handed over to the project when leaving.
        if (hasEditorData) {
            // Queued decorations are matched by id across every track. Ids no longer present in
            // the project are skipped.
            favoriteViewModel.decorationTrimQueue.forEachQueued { deco ->
                val trim = mediaViewModel.trackManager.trackMap()
                    .values.flatMap { it.trims }
                    .filterIsInstance<DecorationTrim>()
                    .firstOrNull { it.id == deco.id }

                if (trim != null) {
                    (trim.decorationItem as? DecorationImageItem)?.removePreviewPath()

                    trim.expressionType = TrimExpressionType.DRAWER
                    mediaViewModel.removeTrim(trim)
                }
            }
            // The current queue value gets the same DRAWER handling as the queued items.
            favoriteViewModel.decorationTrimQueueValue()?.let { trim ->
                val decoration = mediaViewModel.trackManager.trackMap()
                    .values.flatMap { it.trims }
                    .filterIsInstance<DecorationTrim>()
                    .firstOrNull { it.id == trim.id }

                if (decoration != null) {
                    decoration.expressionType = TrimExpressionType.DRAWER
                    mediaViewModel.removeTrim(decoration)
                }
            }
            favoriteViewModel.audioTrim?.let { trim ->
                mediaViewModel.resetTrimSelection(trim.id)

                // Keeps the audio inside the project. Example: source 10s, project 8s, start 3s
                // gives an end of min(10s, 5s) = 5s.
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
                    createdAt = trim.source.createdAt
                )
            }
            // Group filter trims are re-applied only for non-filter stores, and only when a group
            // was applied.
            if (favoriteViewModel.currentStoreType != StoreItemType.FILTER && favoriteViewModel.isGroupTrimApplied) {
                favoriteViewModel.groupTrimsById.values.forEach {
                    applyFilterTrim(mediaViewModel, it, false)
                }
            }

            favoriteViewModel.selectedGroupItem?.let { trim ->
                when (trim.itemType) {
                    StoreItemType.STICKER -> {
                        val histories = ArrayList<StickerHistory>()
                        val now = System.currentTimeMillis()
                        // Adding an increasing offset gives each history its own timestamp in
                        // queue order: now, now+1, now+2 and so on. Entries without a sticker id
                        // are skipped without taking an offset.
                        var index = 0
                        favoriteViewModel.decorationTrimQueue.forEachQueued { deco ->
                            val stickerId = (deco.decorationItem as? DecorationImageItem)?.stickerId ?: return@forEachQueued
                            histories += StickerHistory(stickerId, now + index++)
                        }
                        // The repository is called only when at least one sticker id was found.
                        if (histories.isNotEmpty()) {
                            stickerChooserViewModel.addStickerHistories(StickerType.STICKER.value, histories)
                        }
                    }
                    StoreItemType.FILTER -> {
                        // Each cast throws if the item's class does not match its itemType.
                        val filter = trim as StoreItem.FavoriteFilterItem
                        filter.filterItems.firstOrNull()?.let { item ->
                            filterViewModel.filterRepository.insertFilterHistory(
                                FilterHistory(item.item.id, System.currentTimeMillis())
                            )
                        }
                    }
                    StoreItemType.EFFECT -> {
                        val item = trim as StoreItem.FavoriteListItem
                        item.listItems.firstOrNull()?.let { effect ->
                            val mappedId = favoriteViewModel.getIdMapping(StoreItemType.EFFECT, effect.id) ?: 0L
                            stickerChooserViewModel.selectItem(effect.id, mappedId, StickerType.EFFECT.value)
                        }
                    }
                    StoreItemType.TEXT -> {
                        val item = trim as StoreItem.FavoriteListItem
                        item.listItems.firstOrNull()?.let { text ->
                            val mappedId = favoriteViewModel.getIdMapping(StoreItemType.TEXT, text.id) ?: 0L
                            stickerChooserViewModel.selectItem(text.id, mappedId, StickerType.TEXT.value)
                        }
                    }
                    StoreItemType.SOUND -> {
                        val sound = trim as StoreItem.FavoriteSoundItem
                        val item = sound.soundItems.firstOrNull() as? AudioViewData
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
                        val bridge = trim as StoreItem.BridgeItem
                        bridge.bridgeItems.firstOrNull()?.let { item ->
                            bridgeViewModel.recordHistoryIfPresent(item.bridge.id)
                        }
                    }
                    else -> {}
                }
            }

            // Store types without their own stack label use the generic edit toast label.
            val toastLabel = favoriteViewModel.currentStoreType.eventStackType() ?: EditorLabel.EditToastLabel
            mediaViewModel.onStackChanged(toastLabel)
            onSeekTo()
            favoriteViewModel.logFavoriteApply(favoriteViewModel.selectedGroupItem)
            saveProjectTrim(mediaViewModel)
        }
        else {
            mediaViewModel.setEditingFlags(true, true)
        }
        editorTextViewModel.setSelectedTextItem(null)
        mediaViewModel.snackbarEvents.post(VisibilityMode.VISIBLE)
        mediaViewModel.setPhaseAndMenu(ProjectPhase.PLAY, EditorMenuType.NONE)
        // Must stay after every read of favoriteViewModel state above, because the values it holds
        // are needed until here.
        favoriteViewModel.reset()
        effectCalculator.release()
    }

    companion object {
        /**
         * Computed once when the class loads, from the application context. At density 3, 26dp
         * becomes 78px, with any fraction truncated.
         */
        private val DEFAULT_MARGIN_PX = dpToPx(26f, StuckyiApplication.getContext()).toInt()

        fun newInstance(): FavoriteProjectFragment {
            return FavoriteProjectFragment()
        }

        private fun pairStickerWithTime(sticker: StickerV2View, time: Long): Pair<StickerV2View, Long> =
            sticker to time
    }
}
