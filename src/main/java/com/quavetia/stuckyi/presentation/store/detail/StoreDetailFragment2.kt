/*
 * Shows the detail page of one store package, chosen by its index in the view model's package
 * list, and lets the user preview, favorite and use it. Each emission of the package list binds
 * the item at that index: the item's rows go to a RecyclerView adapter, a header video is checked
 * for codec support, and favorite state is tracked. The selected-index stream stops audio when
 * another page is selected, or auto-plays the first sound when this page is selected. A use tap
 * takes one of two paths, chosen by whether the screen came from a project. Either path downloads
 * the package while progress flows through a subject to the progress bar, then finishes the
 * activity with a result or a navigation scheme. Subscriptions are split between whole-view,
 * per-bound-item and adapter-event containers, plus one slot for the single active download or
 * video fetch.
 */
package com.quavetia.stuckyi.presentation.store.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.component.DynamicSpacingDecoration
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.downloader.ContentsDownloadMediator
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.addOnResume
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.millisToMicros
import com.quavetia.stuckyi.extension.secondsToMicros
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.audio.EpidemicGuideFragment
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListActivity
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.statistics.StatisticsHub
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.AccountManager
import unnamed.EventTracker
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.AudioPlayer
import unnamed.WaveformCache
import unnamed.EpidemicAccount
import unnamed.EpidemicAccountDialog
import unnamed.EventBus
import unnamed.EventFinishStoreItemList
import unnamed.HevcCapability
import unnamed.ItemDetailBinding
import unnamed.DeviceUtils
import unnamed.Outcome
import unnamed.ListItem
import unnamed.isAllowed
import unnamed.DisposableUtils
import unnamed.StoreEditorState
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import kotlinx.coroutines.async

/**
 * DaggerFragment injects in onAttach, so every field marked with an injected setter below is set
 * before onCreateView and any later callback runs.
 */
class StoreDetailFragment2 : DaggerFragment() {
    /**
     * Provides the package list, the selected index, favorite state, sound and video downloads,
     * and toast events. Most of the streams this fragment subscribes to come from here.
     */
    lateinit var storeItemDetailViewModel: StoreDetailViewModel
        @Inject set

    /**
     * Runs the package download for both use paths. Its lastPackage is what the retry button
     * re-uses after a download reports FAIL.
     */
    lateinit var contentsDownloadMediator: ContentsDownloadMediator
        @Inject set

    /**
     * Receives the tap events for favorite, use and recommend, each tagged with an id label built
     * by the view model.
     */
    lateinit var analyticsExecutor: AnalyticsDispatcher
        @Inject set

    /**
     * Either handles a navigation scheme at once (startPackageDownload) or holds it as pending
     * while the activity finishes (onDownloadComplete).
     */
    lateinit var schemeDispatcher: SchemeRouter2
        @Inject set

    /**
     * Only handed on to the adapter; this fragment does not read it directly.
     */
    lateinit var audioSamplingProvider: WaveformCache
        @Inject set

    /**
     * Creates the license popup shown by onEpidemicClick when EpidemicAccount is not linked.
     */
    lateinit var epidemicLicensePopupInfoFragmentController: LazyFragmentProvider<EpidemicAccountDialog>
        @Inject set

    /**
     * Passed to each AudioPlayer built in playAudioItem.
     */
    lateinit var fileProvider: FileCachePaths
        @Inject set

    /**
     * Records which sound was picked for preview, and when preview playback stops.
     */
    lateinit var musicLogger: StatisticsHub
        @Inject set

    /**
     * Non-null only from onCreateView until the end of onDestroyView. Rx and coroutine callbacks
     * test this field instead of the throwing `binding` getter, so late emissions after teardown
     * do nothing.
     */
    private var _binding: ItemDetailBinding? = null
    /**
     * Assigned in onViewCreated before setupViews builds the adapter with it. onDestroyView checks
     * isInitialized, so teardown does not throw when it was never assigned.
     */
    private lateinit var requestManager: RequestManager

    /**
     * Holds the one download or video fetch in flight. Every code path that starts a new one
     * disposes the previous one first, so two downloads never report into the progress bar at
     * once.
     */
    private var currentDisposable: Disposable? = null
    private var adapter: StoreDetailAdapter? = null

    /**
     * Index of this page's package in the view model's package list. It is read from state or
     * arguments and never changed afterwards. It is compared with selectedIndex to tell whether
     * this page is the one on screen.
     */
    private var position = 0
    /**
     * Only used to set the force-modal flag on the edit-menu scheme after a successful download;
     * it is saved and restored with position.
     */
    private var isFromTtsMenuClick = false

    /**
     * One IntArray per adapter index, taken from loadItemViews. The spacing decoration reads
     * element 0 and element 1 of the entry for each index, and uses 0 when the list, the entry or
     * the element is missing.
     */
    private var sectionRanges: List<IntArray>? = null
    /**
     * Mirrors the favorite button. Only updateFavoriteButton writes it, so the icon, the color and
     * this flag always change together.
     */
    private var isFavorite = false
    /**
     * The package most recently passed to bindItem; null until the first list emission has an
     * entry at position.
     */
    private var currentItem: StoreViewItem.Package? = null
    /**
     * Last dialog created, network error or retry. onDestroyView dismisses it so it does not
     * outlive the view.
     */
    private var dialog: ConfirmDialog? = null
    /**
     * The single preview player. It is stopped and released before a new one replaces it, and set
     * to null by stopAllPlayback.
     */
    private var audioPlayer: AudioPlayer? = null
    /**
     * Carries (sound id, playback position) pairs from the player's progress listener into the
     * adapter, which received this subject at construction.
     */
    private val playbackSeekSubject: Subject<Pair<Long, Long>> = PublishSubject.create()
    /**
     * One-shot task run right after the next list is submitted in bindItem, then cleared.
     * showFavoriteTooltip sets it when auto-play is asked for before any rows exist.
     */
    private var pendingAction: Runnable? = null
    /**
     * The coroutine that checks the header video's codec. It is cancelled when a new check starts
     * and in onDestroyView.
     */
    private var loadJob: Job? = null
    /**
     * Set true when a use flow starts and reset in onResume. The adapter reads it through a
     * lambda, so it always sees the current value.
     */
    private var useInProgress = false
    /**
     * Download progress values for the progress bar. Any negative value hides the progress
     * container; the retry dialog's cancel button sends -1.
     */
    private var progressSubject: Subject<Float> = PublishSubject.create()
    /**
     * Only asked whether HEVC decoding is supported, during the header video check.
     */
    private val dispatcher = HevcCapability
    /**
     * Per-item subscriptions (favorite state, item rows, tooltip trigger). bindItem clears it
     * first, so rebinding after a new list emission does not stack duplicate subscribers.
     */
    private val detailDisposables = CompositeDisposable()
    /**
     * Subscriptions that last as long as the view. clear(), not dispose(), is used in
     * onDestroyView, so the container stays usable if the fragment later creates a new view.
     */
    private val lifecycleDisposables = CompositeDisposable()
    /**
     * Kept in a field so that onDestroyView can remove the exact same listener instance it added.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }

    /**
     * Throws if used outside the view's lifetime; use _binding in callbacks that can arrive late.
     */
    private val binding: ItemDetailBinding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = ItemDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters here. requestManager must exist before setupViews creates the adapter, and
     * setupViews must run before observeViewEvents, which returns early when the adapter is still
     * null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window's layoutInDisplayCutoutMode, read by the insets handler, exists only from API
        // 28 (P), so the listener is only set on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            binding.cutoutView.setOnApplyWindowInsetsListener(ScreenInsetsListener(this))
        }
        // With no item animator, the frequent notifyDataSetChanged and notifyItemChanged calls
        // redraw rows in place without change animations.
        binding.recyclerView.itemAnimator = null
        requestManager = Glide.with(this)
        // State saved by onSaveInstanceState is nested under "keyBundle". When it exists, it takes
        // precedence over the fragment arguments.
        val bundle = savedInstanceState?.getBundle("keyBundle")
        // Without saved state, the argument value is used, and 0 when there are no arguments; so a
        // fragment created without newInstance shows the first package.
        position = bundle?.getInt("keyPosition") ?: (arguments?.getInt("keyPosition", 0) ?: 0)
        // The boolean comes from whichever bundle was chosen for position, defaulting to false.
        isFromTtsMenuClick = (bundle ?: arguments)?.getBoolean("keyIsFromTtsMenuClick") ?: false
        setupViews()
        observeViewEvents()
        // Removed in onDestroyView; the listener stops playback when anything is pushed onto the
        // parent back stack.
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    override fun onResume() {
        super.onResume()
        // Returning from a use flow clears the busy flag. The full refresh lets rows that read the
        // flag through the adapter lambda redraw.
        useInProgress = false
        adapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // Preview audio never keeps playing while the fragment is not resumed.
        stopAllPlayback()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle()
        bundle.putInt("keyPosition", position)
        bundle.putBoolean("keyIsFromTtsMenuClick", isFromTtsMenuClick)
        // Uses the same keys newInstance writes, so onViewCreated reads both sources the same way.
        outState.putBundle("keyBundle", bundle)
    }

    override fun onDestroyView() {
        // Teardown runs before super and before _binding is nulled: cancel the codec check, close
        // any dialog, detach the back-stack listener, release the adapter's player, drop all Rx
        // work and pause Glide requests. Callbacks that still arrive then find _binding null.
        loadJob?.cancel()
        dialog?.dismiss()
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        adapter?.releasePlayer()
        // Adapter-event subscriptions live in adapter.disposables, not in these two containers.
        lifecycleDisposables.clear()
        detailDisposables.clear()
        currentDisposable?.dispose()
        if (this::requestManager.isInitialized) {
            requestManager.pauseRequests()
        }
        super.onDestroyView()
        _binding = null
    }

    private fun setupViews() {
        val itemTouchListener = ScrollStopTouchListener()
        // Stops a running fling on finger down, then lets the view handle the event as usual.
        // ScrollStopTouchListener below does the same at the intercept stage.
        binding.recyclerView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                binding.recyclerView.stopScroll()
            }
            v.onTouchEvent(event)
        }
        binding.recyclerView.addOnItemTouchListener(itemTouchListener)
        // The last argument is a lambda rather than a Boolean, so the adapter reads useInProgress
        // at the moment it needs it.
        adapter = StoreDetailAdapter(requestManager, audioSamplingProvider, playbackSeekSubject) { useInProgress }
        binding.recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        // Both lambdas look up sectionRanges by adapter index: the first returns element 0, the
        // second element 1. For example, with ranges [[8, 16]], index 0 yields 8 and 16, and index
        // 1 yields 0 and 0.
        binding.recyclerView.addItemDecoration(
            DynamicSpacingDecoration(
                { index, _ -> sectionRanges?.getOrNull(index)?.first() ?: 0 },
                { index, _ -> sectionRanges?.getOrNull(index)?.getOrNull(1) ?: 0 }
            )
        )

        // The title shows once the list is scrolled past 42dp
        val titleFadeDistance = DisplayUtil.dipToPx(42f)
        // The listener holds this fragment and goes through _binding, so scroll events after the
        // view is destroyed change nothing.
        binding.recyclerView.addOnScrollListener(TitleFadeScrollListener(titleFadeDistance, this))

        // Subscribed before the use button streams, which need the package list through
        // withLatestFrom.
        observeStoreViewItems()

        binding.btnFavorite.show()
        binding.btnFavorite.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onFavoriteClick() }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)

        // Video errors trigger a new download of that video; see onVideoError.
        adapter?.let { adapter ->
            adapter.videoError
                .subscribe({ videoItem -> onVideoError(adapter, videoItem) }, Throwable::printStackTrace)
                .addTo(adapter.disposables)
        }

        // A single shared click stream feeds both use branches. throttleFirst passes the first tap
        // and drops any others within 500 ms. The filter drops taps while the progress container
        // is visible, meaning a download is running, and also when the view is gone.
        val btnUseShare = binding.btnUse.clicks()
            .toFlowable(BackpressureStrategy.LATEST)
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .filter { _binding?.let { it.progressContainer.visibility != View.VISIBLE } ?: false }
            .share()

        // Not opened from a project: use goes to handleUseClick. withLatestFrom drops taps made
        // before packageItems has emitted, so an early tap does nothing.
        btnUseShare
            .filter { !storeItemDetailViewModel.isFromProject }
            .withLatestFrom(
                storeItemDetailViewModel.packageItems.toFlowable(BackpressureStrategy.LATEST),
                BiFunction<Unit, List<StoreViewItem.Package>, List<StoreViewItem.Package>> { _, packages -> packages }
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list -> handleUseClick(list) }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)

        // Opened from a project: use goes to handleUseAlternate, which validates first.
        // isFromProject is read at each tap, so exactly one of the two filters passes any given
        // tap.
        btnUseShare
            .filter { storeItemDetailViewModel.isFromProject }
            .withLatestFrom(
                storeItemDetailViewModel.packageItems.toFlowable(BackpressureStrategy.LATEST),
                BiFunction<Unit, List<StoreViewItem.Package>, List<StoreViewItem.Package>> { _, packages -> packages }
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list -> handleUseAlternate(list) }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)

        // The filter drops progress that arrives after the view is gone.
        progressSubject
            .observeOn(AndroidSchedulers.mainThread())
            .filter { _binding != null }
            .subscribe({ progress -> updateProgressUi(progress) }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)
    }

    private fun observeStoreViewItems() {
        // Every emission rebinds the item at position, even when that item did not change.
        storeItemDetailViewModel.packageItems
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ storeViewItems -> onPackagesLoaded(storeViewItems) }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)

        // distinctUntilChanged keeps a repeated index from restarting auto-play or stopping audio
        // again.
        storeItemDetailViewModel.selectedIndex.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ selectedPosition -> onPositionChanged(selectedPosition) }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)
    }

    private fun observeFavoriteState() {
        // Each tooltip-closed signal re-checks whether the favorite tooltip should show. This
        // lives in detailDisposables, so bindItem re-subscribes it for each bound item.
        storeItemDetailViewModel.swipeTooltipClosed
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onFavoriteTooltipCheck() }, Throwable::printStackTrace)
            .addTo(detailDisposables)
    }

    private fun observeViewEvents() {
        // Taps on the guide layer open the audio guide or the license popup; see onEpidemicClick.
        binding.epidemicViewLayer
            .clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onEpidemicClick() }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)

        // Without an adapter none of the streams below are subscribed, so this must run after
        // setupViews.
        val adapter = adapter ?: return
        // A retry tap downloads the sound again. flatMap lets several downloads overlap. Each
        // result pairs the item with whether it is ready.
        adapter.audioRetryCLick
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .flatMap { item -> storeItemDetailViewModel.downloadSound(item) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (item, isPrepared) ->
                if (!isPrepared) {
                    // Download failed: clear the loading, playing and prepared flags and mark the
                    // row failed, so the adapter can show a retry state.
                    item.isPrepared = false
                    item.isLoading = false
                    item.isPlaying = false
                    item.isFailed = true
                    this.adapter?.notifyDataSetChanged()
                } else {
                    item.isFailed = false
                    item.isPrepared = true
                    item.isLoading = false
                    // Flags are set before playAudioItem, which acts on item.isPlaying. When true
                    // it starts or resumes; when false it pauses the current player.
                    playAudioItem(item)
                    this.adapter?.notifyDataSetChanged()
                }
            }, Throwable::printStackTrace)
            .addTo(adapter.disposables)

        // Handled exactly like the retry stream above; showFavoriteTooltip also pushes into this
        // subject to start auto-play.
        adapter.audioPlayClick
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .flatMap { item -> storeItemDetailViewModel.downloadSound(item) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (item, isPrepared) ->
                if (!isPrepared) {
                    item.isPrepared = false
                    item.isLoading = false
                    item.isPlaying = false
                    item.isFailed = true
                    this.adapter?.notifyDataSetChanged()
                } else {
                    item.isFailed = false
                    item.isPrepared = true
                    item.isLoading = false
                    playAudioItem(item)
                    this.adapter?.notifyDataSetChanged()
                }
            }, Throwable::printStackTrace)
            .addTo(adapter.disposables)

        // The player's range is given as a start and a length in microseconds. For example, start
        // 2,000,000 and end 7,000,000 give setRange(2,000,000, 5,000,000).
        adapter.audioStartTimeChanged
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item -> audioPlayer?.setRange(item.startTime, item.endTime - item.startTime) }, Throwable::printStackTrace)
            .addTo(adapter.disposables)

        adapter.audioEndTimeChanged
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item ->
                // Preview the last three seconds, then restore the full range
                val previewStart = (item.endTime - 3L.secondsToMicros()).coerceAtLeast(0L)
                // After the preview finishes, the full trimmed range is restored and playback
                // starts again from its start.
                audioPlayer?.setCompletionListener {
                    audioPlayer?.setRange(item.startTime, item.endTime - item.startTime)
                    audioPlayer?.start()
                }
                // For example, end 10,000,000 µs gives previewStart 7,000,000 and a 3,000,000 µs
                // range. End 2,000,000 gives previewStart 0, because of coerceAtLeast, and a
                // 2,000,000 µs range.
                audioPlayer?.setRange(previewStart, item.endTime - previewStart)
            }, Throwable::printStackTrace)
            .addTo(adapter.disposables)

        // Seeks without throttling beyond the 100 ms first-pass window; there is no effect when no
        // player exists.
        adapter.audioSeekTimeChanged
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ seekTime -> audioPlayer?.seek(seekTime) }, Throwable::printStackTrace)
            .addTo(adapter.disposables)

        // Only the gain of the live player changes; the item's volume is also read when a new
        // player or TrimInfo is built.
        adapter.audioVolumeChanged
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item ->
                audioPlayer?.setGain(item.volume)
            }, Throwable::printStackTrace)
            .addTo(adapter.disposables)

        // Opens a new detail activity for the recommended package; see onRecommendItemClick.
        adapter.recommendItemClick
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item -> onRecommendItemClick(item) }, Throwable::printStackTrace)
            .addTo(adapter.disposables)
    }

    private fun onEpidemicClick() {
        // Playback stops and the header video is disabled before any branch, so the guide or popup
        // never opens over playing media.
        stopAllPlayback()
        scrollToHeaderItem()
        // Only a linked account needs the network here. Offline, it shows a dialog whose OK pops
        // the parent back stack.
        if (EpidemicAccount.isLinked() && !DeviceUtils.isNetworkConnected()) {
            showNetworkError()
            return
        }
        if (EpidemicAccount.isLinked()) {
            // addChildFragmentOnce skips the add when a fragment with this tag already exists, so
            // repeated taps do not stack guides.
            addChildFragmentOnce(R.id.fragment_area, EpidemicGuideFragment.TAG, AudioFragmentProvider)
        } else {
            // An unlinked account sees the license popup. ViewStateResetAction is registered on
            // the popup's lifecycle through addOnResume.
            epidemicLicensePopupInfoFragmentController.create(childFragmentManager).show { fragment ->
                fragment.lifecycle.addOnResume(ViewStateResetAction(this))
            }
        }
    }

    private fun playAudioItem(item: ListItem.SoundItem) {
        // Playback goes ahead only for a non-restricted account and a fragment that is visible,
        // not hidden, and whose activity is not finishing. Any other case falls through to stop
        // and release the player at the end.
        if (!AccountManager.getInstance().isRestricted()) {
            if (activity?.isFinishing != true && !isHidden && isVisible) {
                if (item.isPlaying) {
                    val soundData = item.soundItem
                    // A paused player is resumed in place, after seeking to the saved position
                    // when there is one; -1 means none. A playing or missing player is replaced by
                    // a new one.
                    if (audioPlayer?.isPaused == true) {
                        if (item.position != -1L) {
                            audioPlayer?.seek(item.position)
                        }
                        audioPlayer?.resume()
                    } else {
                        audioPlayer?.stop()
                        audioPlayer?.release()

                        // The converted local file is what gets played. Its path is stored on the
                        // item as well.
                        val localPath = storeItemDetailViewModel.audioRepository.getConvertedFilePath(soundData)
                        item.srcDownloadedPath = localPath
                        // Start, end and duration are microseconds. totalDuration is in
                        // milliseconds and converted, e.g. 30,000 ms becomes 30,000,000 µs.
                        // soundData.name and totalDuration must be non-null, or `!!` throws.
                        val duration = item.endTime - item.startTime
                        val source = AudioTrim.Source(
                            -1L,
                            localPath,
                            soundData.name!!,
                            item.startTime,
                            duration,
                            soundData.totalDuration!!.millisToMicros(),
                            item.volume,
                            item.isFadeIn,
                            item.isFadeOut
                        )
                        // The anchor spans exactly the trimmed duration, and the trim is built
                        // from that anchor, the source and 0.
                        val anchor = Anchor.TimeBaseBuilder(duration = duration).build()
                        val trim = AudioTrim(anchor, source, 0)
                        val player = AudioPlayer(localPath, trim, fileProvider)
                        audioPlayer = player
                        player.start()
                        // The saved position is applied after start, and only when it is not -1.
                        if (item.position != -1L) {
                            audioPlayer?.seek(item.position)
                        }
                    }

                    // Set on both the resume and the new-player paths, so the adapter's seek bar
                    // tracks whichever player is current.
                    audioPlayer?.setProgressListener { seekPosition ->
                        playbackSeekSubject.onNext(Pair(soundData.id, seekPosition))
                    }
                    musicLogger.onSoundSelected(soundData, null)
                } else {
                    // Not playing means pause, not release; a later play on this item can then
                    // resume through the paused branch above.
                    audioPlayer?.pause()
                    musicLogger.onPlaybackStopped()
                }
                return
            }
        }
        audioPlayer?.stop()
        audioPlayer?.release()
    }

    private fun loadVideoItem(videoItem: ListItem.VideoItem2) {
        // A new header check supersedes any running video fetch and any earlier check.
        currentDisposable?.dispose()
        loadJob?.cancel()
        // Runs on the main dispatcher. DetailPlaybackLoader switches to IO only for the codec
        // check, then updates rows on main. This scope is not tied to the lifecycle; it stops only
        // through loadJob.cancel.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            DetailPlaybackLoader(videoItem, this@StoreDetailFragment2).load()
        }
    }

    /**
     * Downloads the video again and replaces the single in-flight slot with this fetch.
     */
    private fun onVideoError(adapter: StoreDetailAdapter, videoItem: ListItem.VideoItem2) {
        currentDisposable?.dispose()
        val disposable = storeItemDetailViewModel.downloadVideo(
            videoItem.filePath,
            storeItemDetailViewModel.getThumbnailUrlFromPath(videoItem.filePath)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { newData ->
                    videoItem.playbackPath = newData
                    // Success: keep the new path and set isReady false. This is the same flag
                    // pattern DetailPlaybackLoader uses.
                    videoItem.isVisible = false
                    videoItem.isReady = false
                    this.adapter?.notifyDataSetChanged()
                },
                {
                    // Failure: drop the path and set isReady true.
                    videoItem.playbackPath = null
                    videoItem.isVisible = false
                    videoItem.isReady = true
                    this.adapter?.notifyDataSetChanged()
                }
            )
        disposable.addTo(adapter.disposables)
        currentDisposable = disposable
    }

    private fun onFavoriteClick() {
        // Any favorite tap dismisses the notice and hides the tooltip, even when no item is bound
        // yet.
        storeItemDetailViewModel.dismissNotice()
        binding.favoriteTooltipLayout.setGone()

        val item = currentItem
        if (item != null) {
            // Toggles against the button's current state. Adding also asks the view model to
            // refresh with true; removing does not.
            if (isFavorite) {
                storeItemDetailViewModel.removeFromFavorite(item)
            } else {
                storeItemDetailViewModel.addToFavorite(item)
                storeItemDetailViewModel.requestRefresh(true)
            }
            // The button flips at once, without waiting for observeFavorites.
            // onFavoriteStateChanged then only redraws if the stored state disagrees.
            updateFavoriteButton(!isFavorite)

            analyticsExecutor.logEvent(
                EventTracker.EventType.STORE_PACKAGE_END_FAVORITE_TAP,
                AnalyticsParam(itemIdString = storeItemDetailViewModel.buildTrackingInfo(item.id))
            )
        }
    }

    private fun onFavoriteTooltipCheck() {
        // The early return keeps a second fade-in and a second one-shot click subscription from
        // being added while the tooltip is already on screen.
        if (storeItemDetailViewModel.hasNotice()) {
            if (binding.favoriteTooltipLayout.visibility == View.VISIBLE) {
                return
            }
            binding.favoriteTooltipLayout
                .fadeIn()
                .subscribe()
                .addTo(lifecycleDisposables)
            // take(1) makes the tooltip dismiss on its first tap only; the subscription then
            // completes.
            binding.favoriteTooltipLayout
                .clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onTooltipFadeOut() }, Throwable::printStackTrace)
                .addTo(lifecycleDisposables)
        } else {
            binding.favoriteTooltipLayout.setGone()
        }
    }

    private fun onTooltipFadeOut() {
        // Hides the tooltip and clears the notice flag, so later checks keep it hidden.
        binding.favoriteTooltipLayout.setGone()
        storeItemDetailViewModel.dismissNotice()
    }

    private fun onPackagesLoaded(storeViewItems: List<StoreViewItem.Package>) {
        // A list shorter than position+1 leaves the page unbound, and currentItem keeps its
        // previous value.
        val item = storeViewItems.getOrNull(position) ?: return
        bindItem(item, position)
    }

    private fun onPositionChanged(selectedPosition: Int) {
        // Another page became selected: stop audio. This page became selected: auto-play and maybe
        // show the tooltip.
        if (selectedPosition != position) {
            onItemDeselected()
        } else {
            showFavoriteTooltip()
        }
    }

    private fun onFavoriteStateChanged(storeViewItems: List<*>) {
        // A non-empty result means the package is a favorite. For example, isFavorite true with an
        // empty list redraws the button as off; a matching state does nothing.
        if (isFavorite != storeViewItems.isNotEmpty()) {
            updateFavoriteButton(storeViewItems.isNotEmpty())
        }
    }

    private fun bindItem(item: StoreViewItem.Package, index: Int) {
        // Drops the previous item's favorite, row and tooltip subscriptions before subscribing new
        // ones.
        detailDisposables.clear()

        // The item is marked seen on every bind, including rebinds of the same item.
        storeItemDetailViewModel.storeRepository.markPackageSeen(item.id, true)
        currentItem = item

        storeItemDetailViewModel.observeFavorites(currentItem!!.id, currentItem!!.type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ storeViewItems -> onFavoriteStateChanged(storeViewItems) }, Throwable::printStackTrace)
            .addTo(detailDisposables)

        // Row building runs on the io scheduler. The result is the row list plus the per-index
        // spacing ranges.
        storeItemDetailViewModel.loadItemViews(item, index)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (itemList, ranges) ->
                adapter?.submitList(itemList)
                sectionRanges = ranges
                // Runs after submitList, so a deferred auto-play from showFavoriteTooltip can find
                // the first sound row.
                pendingAction?.run()
                pendingAction = null

                // Only the first VideoItem2 row is checked for codec support.
                val videoItem = itemList.firstOrNull { it is ListItem.VideoItem2 }
                if (videoItem != null) {
                    loadVideoItem(videoItem as ListItem.VideoItem2)
                }

                // A null or -1 recommend id means there is nothing to scroll to.
                if ((storeItemDetailViewModel.getRecommendId() ?: -1L) != -1L) {
                    // Finds the first RecommendItem whose packages contain the id. When none
                    // matches, the search is for null and gives -1. For example, rows [video,
                    // sound, recommend(5, 9)] with id 9 give index 2.
                    val recommendListIndex = itemList.indexOf<ListItem?>(
                        itemList
                            .filterIsInstance<ListItem.RecommendItem>()
                            .firstOrNull { it.packages.any { packageItem -> packageItem.id == storeItemDetailViewModel.getRecommendId() } }
                    )
                    if (recommendListIndex != -1) {
                        // Posted so the scroll runs on a later main-thread pass after this
                        // submitList, putting the row at the top with offset 0.
                        binding.recyclerView.post {
                            (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(recommendListIndex, 0)
                        }
                    }

                    // The same search for a RecommendSoundItem whose own id matches. If both
                    // searches hit, the scroll posted second runs last and wins.
                    val recommendItemIndex = itemList.indexOf<ListItem?>(
                        itemList
                            .filterIsInstance<ListItem.RecommendSoundItem>()
                            .firstOrNull { it.recommendInfo.id == storeItemDetailViewModel.getRecommendId() }
                    )
                    if (recommendItemIndex != -1) {
                        binding.recyclerView.post {
                            (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(recommendItemIndex, 0)
                        }
                    }
                }
            }, Throwable::printStackTrace)
            .addTo(detailDisposables)

        binding.titleText.text = item.view.title
        // packageIds gains the previous package's id in onRecommendItemClick. When it has entries,
        // the title gets 82dp of left padding instead of 41dp.
        if (storeItemDetailViewModel.packageIds.isNotEmpty()) {
            binding.titleText.setPadding(
                82.dpToPxFloat(requireContext()).toInt(),
                binding.titleText.paddingTop,
                binding.titleText.paddingRight,
                binding.titleText.paddingBottom
            )
        } else {
            binding.titleText.setPadding(
                41.dpToPxFloat(requireContext()).toInt(),
                binding.titleText.paddingTop,
                binding.titleText.paddingRight,
                binding.titleText.paddingBottom
            )
        }

        // Only sound packages change the list's bottom padding: 188dp with the guide shown when
        // the first sound comes from the EPIDEMIC source, else 148dp. Other types keep the current
        // padding.
        when (item.type) {
            StoreItemType.SOUND -> {
                if (item is StoreViewItem.Package.Sound) {
                    if (item.items.firstOrNull()?.internalSourceType == AudioTrim.InternalSourceType.EPIDEMIC) {
                        binding.recyclerView.setPadding(0, 0, 0, DisplayUtil.dipToPx(188f).toInt())
                        binding.epidemicGuide.show()
                    } else {
                        binding.recyclerView.setPadding(0, 0, 0, DisplayUtil.dipToPx(148f).toInt())
                        binding.epidemicGuide.setGone()
                    }
                } else {
                    // A SOUND type that is not a Sound instance gets 148dp, and the guide's
                    // visibility is left as it was.
                    binding.recyclerView.setPadding(0, 0, 0, DisplayUtil.dipToPx(148f).toInt())
                }
            }

            else -> {}
        }

        // Re-subscribed on every bind, because detailDisposables was cleared at the top.
        observeFavoriteState()

        if (storeItemDetailViewModel.isFromProject) {
            val entryHandler = StoreEditorState
            // Null when there is no type validator. Null never dims the button.
            var purchaseStatus = entryHandler.typeValidator?.invoke(item.type)
            if (item.type == StoreItemType.EFFECT && purchaseStatus.isAllowed()) {
                // An EFFECT package is expected to be a Sticker instance; anything else throws on
                // this cast.
                var firstStickerItem = (item as StoreViewItem.Package.Sticker).items.firstOrNull()
                if (firstStickerItem != null) {
                    // Only a first sticker whose detection type has useSenseTime true is
                    // validated. Any other sticker keeps the type-level status.
                    if (firstStickerItem.extension?.detectionType?.useSenseTime != true) {
                        firstStickerItem = null
                    }
                    if (firstStickerItem != null) {
                        entryHandler.validate(firstStickerItem).let { purchaseStatus = it }
                    }
                }
            }

            // A failed status dims the button and its label. This method never raises the alpha
            // back.
            if (purchaseStatus != null && purchaseStatus!!.isFailure) {
                binding.btnUse.alpha = 0.4f
                binding.btnUseText.alpha = 0.5f
            }
        }
    }

    /**
     * The one writer of isFavorite; it swaps the icon drawable and the clipped background color
     * together.
     */
    private fun updateFavoriteButton(favorite: Boolean) {
        if (favorite) {
            binding.favoriteIcon.setBackgroundResource(R.drawable.btn_store_favorite_on)
            binding.btnFavorite.setClippedBackgroundColor(FAVORITE_COLOR)
            binding.btnFavorite.invalidate()
        } else {
            binding.favoriteIcon.setBackgroundResource(R.drawable.btn_store_favorite)
            binding.btnFavorite.setClippedBackgroundColor(FAVORITE_OFF_COLOR)
            binding.btnFavorite.invalidate()
        }
        isFavorite = favorite
    }

    private fun showFavoriteTooltip() {
        val adapter = adapter
        if (adapter != null) {
            // Auto-play marks the first sound row as loading and playing, redraws, and then pushes
            // it through audioPlayClick. It is downloaded and played the same way as a tap.
            val firstAudioItem = adapter.items
                ?.firstOrNull { it is ListItem.SoundItem } as? ListItem.SoundItem
            if (firstAudioItem != null) {
                firstAudioItem.isLoading = true
                firstAudioItem.isPlaying = true
                adapter.notifyDataSetChanged()
                adapter.audioPlayClick.onNext(firstAudioItem)
            } else {
                // Items are not loaded yet; start playback once they arrive
                if (adapter.items?.isEmpty() == true) {
                    // Re-reads the adapter when run, because the fragment's adapter field could
                    // differ by then.
                    pendingAction = Runnable {
                        val pendingAdapter = this@StoreDetailFragment2.adapter
                        if (pendingAdapter != null) {
                            val audioItem = pendingAdapter.items
                                ?.firstOrNull { it is ListItem.SoundItem } as? ListItem.SoundItem
                            if (audioItem != null) {
                                audioItem.isLoading = true
                                audioItem.isPlaying = true
                                pendingAdapter.notifyDataSetChanged()
                                pendingAdapter.audioPlayClick.onNext(audioItem)
                            }
                        }
                    }
                }
            }
        }

        // The same fade-in and one-shot dismiss as onFavoriteTooltipCheck, guarded so a visible
        // tooltip is not set up twice.
        if (storeItemDetailViewModel.hasNotice()) {
            if (binding.favoriteTooltipLayout.visibility != View.VISIBLE) {
                binding.favoriteTooltipLayout
                    .fadeIn()
                    .subscribe()
                    .addTo(lifecycleDisposables)
                binding.favoriteTooltipLayout
                    .clicks()
                    .take(1L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onTooltipFadeOut() }, Throwable::printStackTrace)
                    .addTo(lifecycleDisposables)
            }
        } else {
            binding.favoriteTooltipLayout.setGone()
        }
    }

    private fun onItemDeselected() {
        stopAllPlayback()
    }

    private fun stopAllPlayback() {
        // Released players are nulled, so the next play builds a new one.
        audioPlayer?.stop()
        audioPlayer?.release()
        audioPlayer = null

        // Clears the playing and loading flags on every sound row, then redraws all rows.
        adapter?.items?.forEach { item ->
            if (item is ListItem.SoundItem) {
                item.isPlaying = false
                item.isLoading = false
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Despite the name, nothing scrolls. It finds the first VideoItem2, sets isEnabled false, and
     * redraws only that position. An empty list or no video row does nothing.
     */
    private fun scrollToHeaderItem() {
        val list = adapter?.items ?: return
        val headerItemIndex = list.indexOfFirst { it is ListItem.VideoItem2 }
        if (headerItemIndex != -1) {
            val videoItem = adapter?.items?.getOrNull(headerItemIndex) as? ListItem.VideoItem2 ?: return
            videoItem.isEnabled = false
            adapter?.notifyItemChanged(headerItemIndex)
        }
    }

    private fun onBackStackChanged() {
        // Fires on every parent back-stack change. Only a non-zero entry count, meaning something
        // is stacked above, stops audio and disables the header video.
        if (parentFragmentManager.backStackEntryCount != 0) {
            stopAllPlayback()
            scrollToHeaderItem()
        }
    }

    private fun onNetworkErrorOk() {
        // OK on the network error dialog leaves the current back-stack entry.
        parentFragmentManager.popBackStack()
    }

    private fun addChildFragmentOnce(containerViewId: Int, tag: String, provideFragment: () -> Fragment) {
        // The tag doubles as the back-stack name, so a second add with the same tag is skipped
        // before the provider is even called.
        if (childFragmentManager.findFragmentByTag(tag) != null) return
        val fragment = provideFragment()
        val transaction = childFragmentManager.beginTransaction()
        // The same slide pair is used for enter/exit and for pop enter/pop exit.
        transaction.setCustomAnimations(
            (R.anim.slide_from_right_200),
            (R.anim.slide_to_right_200),
            (R.anim.slide_from_right_200),
            (R.anim.slide_to_right_200)
        ).add(containerViewId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    private fun updateProgressUi(progress: Float) {
        // Any value of 0 or more shows the bar; 0.0 shows it empty. Negative values, like the -1
        // sent on cancel, hide the whole container.
        if (progress >= 0F) {
            binding.progressContainer.show()
            binding.progressBar.progress = progress
        } else {
            binding.progressContainer.setGone()
        }
    }

    private fun showNetworkError() {
        // The dialog is stored so onDestroyView can dismiss it.
        val dialogBuilder = ConfirmDialog.Builder(requireActivity(), getString(R.string.error_network_desc))
        dialogBuilder.setConfirmButton(
            getString(R.string.ok_btn),
            dialogBuilder.defaultConfirmColor
        ) {
            onNetworkErrorOk()
        }
        val dialog = ConfirmDialog(dialogBuilder)
        this.dialog = dialog
        dialog.show()
    }

    /**
     * The caller decides both actions. Retry re-runs the failed flow, and go-back sends -1 to hide
     * the progress.
     */
    private fun createRetryDialogBuilder(onConfirmClick: () -> Unit, onCancelClick: () -> Unit): ConfirmDialog.Builder {
        val dialogBuilder = ConfirmDialog.Builder(requireActivity(), getString(R.string.store_item_end_use_error_pop_up_desc))
        dialogBuilder.setConfirmButton(
            getString(R.string.try_again_btn),
            listener = View.OnClickListener { onConfirmClick() }
        )
        dialogBuilder.setCancelButton(
            getString(R.string.go_back_btn),
            listener = View.OnClickListener { onCancelClick() }
        )
        return dialogBuilder
    }

    private fun showRetryDialog(dialogBuilder: ConfirmDialog.Builder) {
        // Back and outside taps are disabled, so one of the two buttons must be chosen and the
        // progress state is always resolved.
        dialogBuilder.isCancelable = false
        dialogBuilder.canceledOnTouchOutside = false
        dialog = ConfirmDialog(dialogBuilder)
        dialog!!.show()
    }

    private fun startPackageDownload(item: StoreViewItem.Package) {
        // Path for use taps not from a project and not for result: navigate first, then download
        // with no progress UI.
        useInProgress = true
        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_USE_TAP,
            AnalyticsParam(itemIdString = storeItemDetailViewModel.buildTrackingLabel(item.id))
        )
        // A type with no landing position skips navigation but still downloads.
        val landingPosition = item.type.landingPosition()
        if (landingPosition != null) {
            val scheme = SchemeAction.MoveNewProject(
                landingPosition,
                null,
                item.getItemId(),
                item.getItemIdList(),
                true
            ).toNavigation()
            if (scheme != null) {
                // Audio stops before leaving for the new project screen.
                stopAllPlayback()
                schemeDispatcher.handleScheme(requireActivity(), scheme)
            }
        }
        currentDisposable?.dispose()

        // Sound packages send the first sound row's trim. For example, start 2,000,000 and end
        // 7,000,000 µs give length 5,000,000 and start 2,000,000, with the row's volume and fades.
        val trimInfo = if (item is StoreViewItem.Package.Sound) {
            adapter?.items
                ?.filterIsInstance<ListItem.SoundItem>()
                ?.firstOrNull()
                ?.let {
                    ContentsDownloadMediator.TrimInfo(
                        it.endTime - it.startTime,
                        it.startTime,
                        it.volume,
                        it.isFadeIn,
                        it.isFadeOut
                    )
                }
        } else {
            null
        }

        // The result is ignored. Only errors are printed.
        currentDisposable = contentsDownloadMediator.download(item, trimInfo)
            .subscribe({ }, Throwable::printStackTrace)
    }

    private fun handleUseClick(files: List<StoreViewItem.Package>) {
        // Uses the package at this page's index from the latest list; a short list ignores the
        // tap.
        val target = files.getOrNull(position) ?: return

        if (storeItemDetailViewModel.isForResult()) {
            usePackageForResult(target)
        } else {
            startPackageDownload(target)
        }
    }

    private fun handleUseAlternate(files: List<StoreViewItem.Package>) {
        val packItem = files.getOrNull(position) ?: return
        // The for-result flag is read once here and carried through any retries.
        startItemUse(packItem, storeItemDetailViewModel.isForResult())
    }

    private fun startItemUse(packItem: StoreViewItem.Package, isForResult: Boolean) {
        // Validation runs before anything is marked busy. Each failure posts a 3 s toast with a
        // type-specific label and returns.
        val entryHandler = StoreEditorState
        val block = entryHandler.typeValidator?.invoke(packItem.type)
        if (block != null && block.isFailure) {
            // isFailure is taken to mean the value is an Outcome.Failure; the cast relies on that.
            val error = (block as Outcome.Failure).reason.labelForStoreItem(packItem.type)
            storeItemDetailViewModel.getToastEvent().onNext(
                ToastDisplay(true, desc = error, displayMills = 3000L)
            )
            return
        }
        if (packItem.type == StoreItemType.EFFECT) {
            // As in bindItem, an EFFECT package must be a Sticker, and only a first sticker using
            // SenseTime is validated.
            var firstStickerItem = (packItem as StoreViewItem.Package.Sticker).items.firstOrNull()
            if (firstStickerItem != null) {
                if (firstStickerItem.extension?.detectionType?.useSenseTime != true) {
                    firstStickerItem = null
                }
                if (firstStickerItem != null) {
                    val stickerBlock = entryHandler.validate(firstStickerItem)
                    if (stickerBlock != null && stickerBlock.isFailure) {
                        val error = (stickerBlock as Outcome.Failure).reason.labelForStoreItem(packItem.type)
                        storeItemDetailViewModel.getToastEvent().onNext(
                            ToastDisplay(true, desc = error, displayMills = 3000L)
                        )
                        return
                    }
                }
            }
        }
        val typeValidator = StoreEditorState.typeValidator
        if (typeValidator != null) {
            val usePackageError = typeValidator.invoke(packItem.type)
            if (usePackageError != null && usePackageError.isFailure) {
                val error = (usePackageError as Outcome.Failure).reason.labelForStoreItem(packItem.type)
                storeItemDetailViewModel.getToastEvent().onNext(
                    ToastDisplay(true, desc = error, displayMills = 3000L)
                )
                return
            }
        }

        // Marked busy only after every check passed, so a rejected tap leaves the adapter state
        // unchanged.
        useInProgress = true
        currentDisposable?.dispose()
        val trimInfo = if (packItem is StoreViewItem.Package.Sound) {
            adapter?.items
                ?.filterIsInstance<ListItem.SoundItem>()
                ?.firstOrNull()
                ?.let { item ->
                    ContentsDownloadMediator.TrimInfo(
                        item.endTime - item.startTime,
                        item.startTime,
                        item.volume,
                        item.isFadeIn,
                        item.isFadeOut
                    )
                }
        } else {
            null
        }
        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_USE_TAP,
            AnalyticsParam(itemIdString = storeItemDetailViewModel.buildTrackingLabel(packItem.id))
        )
        // doOnSubscribe starts a 2000 ms progress animation, and doOnNext forwards each progress
        // value. Every emission also reaches onDownloadComplete, which ignores the unfinished
        // ones.
        currentDisposable = contentsDownloadMediator.download(packItem, trimInfo)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onDownloadStarted() }
            .doOnNext { progress -> onDownloadProgress(progress) }
            .subscribe(
                { result ->
                    onDownloadComplete(
                        packItem,
                        isForResult,
                        result
                    )
                },
                { error ->
                    error.printStackTrace()
                    // A stream error offers retry, which re-runs startItemUse with the same
                    // package and flag and so repeats validation, or cancel, which hides the
                    // progress.
                    showRetryDialog(
                        createRetryDialogBuilder(
                            { startItemUse(packItem, isForResult) },
                            { progressSubject.onNext(-1.0f) }
                        )
                    )
                }
            )
    }

    private fun onDownloadComplete(
        item: StoreViewItem.Package,
        isForResult: Boolean,
        result: ContentsDownloadMediator.DownloadResult
    ) {
        // Intermediate progress emissions return here; only the final one continues.
        if (!result.isFinished) {
            return
        }
        // A FAIL status retries with the mediator's lastPackage, not with the item passed in;
        // nothing is retried if it is null.
        if (result.status == ContentsDownloadMediator.Status.FAIL) {
            showRetryDialog(
                createRetryDialogBuilder(
                    {
                        val lastPackage = contentsDownloadMediator.lastPackage
                        if (lastPackage != null) {
                            startItemUse(lastPackage, isForResult)
                        }
                    },
                    { progressSubject.onNext(-1.0f) }
                )
            )
            return
        }
        // Success builds an edit-menu scheme. A type with no landing position, or a navigation
        // whose action changed type, ends here without finishing the activity.
        val landingPosition = item.type.landingPosition()
        if (landingPosition != null) {
            val menu = SchemeAction.MoveEditProjectMenu(
                landingPosition,
                null,
                item.getItemId(),
                item.getItemIdList(),
                true
            )
            menu.setForceModal(isFromTtsMenuClick)
            val scheme = menu.toNavigation()
            if (scheme != null) {
                val editScheme = if (scheme.action is SchemeAction.MoveEditProjectMenu) scheme else null
                if (editScheme != null) {
                    // The favorite state at use time is recorded before the activity closes.
                    StoreEditorState.usedFavorite = isFavorite
                    // For result, the scheme's action goes back to the caller under
                    // "keyUseItemResultData"; otherwise the scheme is held as pending for whatever
                    // screen handles it next.
                    if (isForResult) {
                        val intent = Intent()
                        intent.putExtra("keyUseItemResultData", editScheme.action)
                        requireActivity().setResult(Activity.RESULT_OK, intent)
                    } else {
                        schemeDispatcher.setPendingScheme(editScheme)
                    }
                    requireActivity().finish()
                    // After this activity finishes, the event asks the item list screen opened
                    // from a project to close as well.
                    EventBus.post(EventFinishStoreItemList(StoreItemListActivity.Companion.ViewType.STORE_FROM_PROJECT))
                }
            }
        }
    }

    private fun usePackageForResult(item: StoreViewItem.Package) {
        // Busy and logged first. Without a landing position no download starts, so only the flag
        // and the log take effect.
        useInProgress = true
        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_USE_TAP,
            AnalyticsParam(itemIdString = storeItemDetailViewModel.buildTrackingLabel(item.id))
        )
        val landingPosition = item.type.landingPosition()
        if (landingPosition != null) {
            val trimInfo = if (item is StoreViewItem.Package.Sound) {
                adapter?.items
                    ?.filterIsInstance<ListItem.SoundItem>()
                    ?.firstOrNull()
                    ?.let {
                        ContentsDownloadMediator.TrimInfo(
                            it.endTime - it.startTime,
                            it.startTime,
                            it.volume,
                            it.isFadeIn,
                            it.isFadeOut
                        )
                    }
            } else {
                null
            }
            // Replaces any running download, with the same progress wiring as startItemUse.
            currentDisposable?.dispose()
            currentDisposable = contentsDownloadMediator.download(item, trimInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onDownloadStarted() }
                .doOnNext { progress -> onDownloadProgress(progress) }
                .subscribe(
                    { result -> onNewProjectDownloadComplete(landingPosition, item, result) },
                    { error ->
                        error.printStackTrace()
                        showRetryDialog(
                            createRetryDialogBuilder(
                                { usePackageForResult(item) },
                                { progressSubject.onNext(-1.0f) }
                            )
                        )
                    }
                )
        }
    }

    private fun onNewProjectDownloadComplete(
        landingPosition: Int,
        item: StoreViewItem.Package,
        result: ContentsDownloadMediator.DownloadResult
    ) {
        // Same final-emission and FAIL handling as onDownloadComplete. The retry goes back through
        // usePackageForResult, again with the mediator's lastPackage.
        if (!result.isFinished) {
            return
        }
        if (result.status == ContentsDownloadMediator.Status.FAIL) {
            showRetryDialog(
                createRetryDialogBuilder(
                    {
                        val lastPackage = contentsDownloadMediator.lastPackage
                        if (lastPackage != null) {
                            usePackageForResult(lastPackage)
                        }
                    },
                    { progressSubject.onNext(-1.0f) }
                )
            )
            return
        }
        // The caller receives a new-project action, built the same way startPackageDownload builds
        // its scheme, and this activity closes.
        val project = SchemeAction.MoveNewProject(
            landingPosition,
            null,
            item.getItemId(),
            item.getItemIdList(),
            true
        )
        val intent = Intent()
        intent.putExtra("keyUseItemResultData", project)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    private fun onRecommendItemClick(item: StoreViewItem.Package) {
        // The package being left is recorded in packageIds, the list bindItem checks to pick the
        // title padding.
        currentItem?.let { storeItemDetailViewModel.packageIds.add(it.id) }
        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_RECOMMEND_TAP,
            AnalyticsParam(
                packageId = item.id,
                from = storeItemDetailViewModel.fromScreen,
                prevId = currentItem?.id
            )
        )
        storeItemDetailViewModel.resetPackages()
        // Opens a new detail screen on top. -1L is passed in the slot this fragment checks against
        // getRecommendId, and this screen stays open.
        StoreItemDetailActivity.start(
            requireContext(),
            storeItemDetailViewModel.isFromProject,
            -1L,
            item.id,
            item.type,
            fromScreen = storeItemDetailViewModel.fromScreen,
            prevStoreItemId = currentItem?.id,
            isFromFavorite = storeItemDetailViewModel.isPreviewOnly(),
            useItemSetResultCallable = storeItemDetailViewModel.isForResult(),
            isFromCreateProject = storeItemDetailViewModel.isRefreshing
        )
    }

    private fun onDownloadStarted() {
        // Skipped when the view is gone, since the download can subscribe after teardown.
        _binding?.let { it.progressBar.startProgressAnimation(2000L) }
    }

    private fun onDownloadProgress(progress: ContentsDownloadMediator.DownloadResult) {
        progressSubject.onNext(progress.progress)
    }

    /**
     * Builds a new guide fragment on each call; addChildFragmentOnce calls it only when no
     * fragment with the guide's tag exists.
     */
    object AudioFragmentProvider : () -> Fragment {
        override fun invoke() = EpidemicGuideFragment.newInstance()
    }

    class TitleFadeScrollListener(
        private val scrollThresholdPx: Float,
        private val fragment: StoreDetailFragment2
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Compares the list's vertical scroll offset in pixels with the threshold. For
            // example, if 42dp is 126 px, offset 126 hides the title and 127 shows it; there is no
            // alpha in between.
            if (recyclerView.computeVerticalScrollOffset().toFloat() > scrollThresholdPx) {
                fragment._binding?.titleText?.alpha = 1F
            } else {
                fragment._binding?.titleText?.alpha = 0F
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
    }

    /** 터치 다운 시 진행 중인 스크롤 정지 */
    class ScrollStopTouchListener : RecyclerView.OnItemTouchListener {
        /**
         * Always returns false, so events still reach child views; stopScroll is only a side
         * effect.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = false.also {
            if (e.action == MotionEvent.ACTION_DOWN) rv.stopScroll()
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    /**
     * Registered with addOnResume on the license popup's lifecycle. Each invoke stops all audio
     * and disables the header video, the same reset that onBackStackChanged applies.
     */
    class ViewStateResetAction(private val fragment: StoreDetailFragment2) : () -> Unit {
        override fun invoke() = resetViewState()

        fun resetViewState() {
            fragment.stopAllPlayback()
            fragment.scrollToHeaderItem()
        }
    }

    companion object Factory {
        /**
         * Six-digit colors parse as fully opaque. Only updateFavoriteButton uses them, for the on
         * and off states.
         */
        private val FAVORITE_COLOR = Color.parseColor("#ff1146")
        private val FAVORITE_OFF_COLOR = Color.parseColor("#222222")

        /**
         * ScreenInsetsListener's work on each insets pass (API 28 and up): the cutout view takes
         * the window's cutout mode. The listener returns the insets unconsumed.
         */
        @JvmStatic
        fun applyWindowInsets(fragment: StoreDetailFragment2, view: View, insets: WindowInsets) {
            fragment.binding.cutoutView.updateCutoutHeight(fragment.requireActivity().window.attributes.layoutInDisplayCutoutMode)
        }

        /**
         * Writes the same keys that onViewCreated reads from arguments and that
         * onSaveInstanceState nests under "keyBundle".
         */
        fun newInstance(position: Int, isFromTtsMenuClick: Boolean): StoreDetailFragment2 {
            val fragment = StoreDetailFragment2()
            val bundle = Bundle()
            bundle.putInt("keyPosition", position)
            bundle.putBoolean("keyIsFromTtsMenuClick", isFromTtsMenuClick)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Decides how the header video row is played. The codec check runs on IO, and the row
         * flags are updated on the main-thread coroutine that called load.
         */
        class DetailPlaybackLoader(
            private val item: ListItem.VideoItem2,
            private val fragment: StoreDetailFragment2
        ) {

            suspend fun load() {
                val itemId = item.filePath
                // async plus an immediate await suspends the caller until the check returns; the
                // main thread is not blocked.
                val result = CoroutineScope(Dispatchers.IO).async {
                    StoreDetailCodecCheck(itemId, fragment).check()
                }.await()

                val (canPlayDirectly, aspectRatio) = result

                // A supported codec on a capable device uses the file as it is: isVisible false,
                // and the ratio filled only when unset. For example, ratio 0.0 with a checked
                // 0.5625 becomes 0.5625; a null ratio leaves 0.0.
                if (canPlayDirectly && DeviceUtils.isCapableDevice()) {
                    item.isVisible = false
                    if (item.ratio == 0.0) item.ratio = aspectRatio?.toDouble() ?: 0.0
                    fragment.adapter?.notifyDataSetChanged()
                } else {
                    // Otherwise a playback path is fetched. The subscription joins the fragment's
                    // lifecycle disposables and is also kept as the current disposable.
                    fragment.storeItemDetailViewModel
                        .downloadVideo(itemId, fragment.storeItemDetailViewModel.getThumbnailUrlFromPath(itemId))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { result -> applyDetailSuccess(item, fragment, result) },
                            { error -> applyDetailError(item, fragment, error) }
                        )
                        .apply { DisposableUtils.addDisposable(this, fragment.lifecycleDisposables) }
                        .also { fragment.currentDisposable = it }
                }
            }

            companion object {
                /**
                 * Success keeps the fetched path and sets isReady false, the same as
                 * onVideoError's success branch.
                 */
                private fun applyDetailSuccess(
                    item: ListItem.VideoItem2,
                    fragment: StoreDetailFragment2,
                    result: String
                ) {
                    item.playbackPath = result
                    item.isVisible = false
                    item.isReady = false
                    fragment.adapter?.notifyDataSetChanged()
                }

                /**
                 * Failure clears the path and sets isReady true; the error itself is not read.
                 */
                private fun applyDetailError(item: ListItem.VideoItem2, fragment: StoreDetailFragment2, error: Throwable) {
                    item.playbackPath = null
                    item.isVisible = false
                    item.isReady = true
                    fragment.adapter?.notifyDataSetChanged()
                }
            }

            class StoreDetailCodecCheck(
                private val itemId: String,
                private val fragment: StoreDetailFragment2
            ) {
                /**
                 * Reads the file's mime type and ratio. Missing info is treated as HEVC, so the
                 * device's HEVC support decides. For example, null info gives (isHevcSupported(),
                 * null), and ("video/avc", 1.0f) gives (true, 1.0f).
                 */
                fun check(): Pair<Boolean, Float?> {
                    val info = MediaCodecHelper.getVideoMimeAndRatio(itemId)
                    val mime = info?.first ?: "video/hevc"
                    val supported = if (mime == "video/hevc") fragment.dispatcher.isHevcSupported() else true
                    return supported to info?.second
                }
            }
        }
    }
}
