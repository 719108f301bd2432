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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.common.FileProvider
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
import unnamed.NetworkUtil
import unnamed.Result
import unnamed.StoreDetailListItem
import unnamed.isAllowed

class StoreDetailFragment2 : DaggerFragment() {
    lateinit var storeItemDetailViewModel: StoreDetailViewModel
        @Inject set

    lateinit var contentsDownloadMediator: ContentsDownloadMediator
        @Inject set

    lateinit var analyticsExecutor: AnalyticsDispatcher
        @Inject set

    lateinit var schemeDispatcher: SchemeRouter2
        @Inject set

    lateinit var audioSamplingProvider: WaveformCache
        @Inject set

    lateinit var epidemicLicensePopupInfoFragmentController: LazyFragmentProvider<EpidemicAccountDialog>
        @Inject set

    lateinit var fileProvider: FileProvider
        @Inject set

    lateinit var musicLogger: StatisticsHub
        @Inject set

    private var _binding: ItemDetailBinding? = null
    private lateinit var requestManager: RequestManager

    /**
     * Holds only the latest video URL fetch or download. Starting either disposes whichever was
     * here before, so a new download also cancels a pending URL fetch.
     */
    private var currentDisposable: Disposable? = null
    private var adapter: StoreDetailAdapter? = null

    private var position = 0
    private var isFromTtsMenuClick = false

    private var sectionRanges: List<IntArray>? = null
    private var isFavorite = false
    private var currentItem: StoreViewItem.Package? = null
    private var dialog: ConfirmDialog? = null
    private var audioPlayer: AudioPlayer? = null
    private val playbackSeekSubject: Subject<Pair<Long, Long>> = PublishSubject.create()
    private var pendingAction: Runnable? = null
    private var loadJob: Job? = null
    private var useInProgress = false
    private var progressSubject: Subject<Float> = PublishSubject.create()
    private val dispatcher = HevcCapability
    private val detailDisposables = CompositeDisposable()
    private val lifecycleDisposables = CompositeDisposable()

    /**
     * Valid only between onCreateView and onDestroyView. Callbacks that can arrive later use
     * _binding instead.
     */
    private val binding: ItemDetailBinding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ItemDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and up, each insets pass passes the window's cutout mode to the view.
            // Insets are returned unconsumed.
            binding.cutoutView.setOnApplyWindowInsetsListener { _, insets ->
                binding.cutoutView.updateCutoutMode(requireActivity().window.attributes.layoutInDisplayCutoutMode)
                insets
            }
        }
        // With no animator, item changes from the frequent rebinds apply without change
        // animations.
        binding.recyclerView.itemAnimator = null
        requestManager = Glide.with(this)
        val bundle = savedInstanceState?.getBundle("keyBundle")
        // A position saved in onSaveInstanceState wins over the argument, so a recreated fragment
        // reopens the page it showed. A missing key reads as 0, not the argument value.
        position = bundle?.getInt("keyPosition") ?: (arguments?.getInt("keyPosition", 0) ?: 0)
        isFromTtsMenuClick = (bundle ?: arguments)?.getBoolean("keyIsFromTtsMenuClick") ?: false
        setupViews()
        observeViewEvents()
        parentFragmentManager.addOnBackStackChangedListener { onBackStackChanged() }
    }

    override fun onResume() {
        super.onResume()
        // Clears the busy flag left by a use tap. The adapter reads it through the lambda, so
        // rebinding shows the current value.
        useInProgress = false
        adapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // Audio must not keep playing once the page leaves the foreground.
        stopAllPlayback()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle()
        bundle.putInt("keyPosition", position)
        bundle.putBoolean("keyIsFromTtsMenuClick", isFromTtsMenuClick)
        outState.putBundle("keyBundle", bundle)
    }

    /**
     * Cancel work and subscriptions before _binding is nulled, so no callback touches a dead view.
     */
    override fun onDestroyView() {
        loadJob?.cancel()
        dialog?.dismiss()
        adapter?.release()
        // clear() rather than dispose() keeps these composites usable, because onViewCreated adds
        // to them again when the view is recreated on the same instance.
        lifecycleDisposables.clear()
        detailDisposables.clear()
        currentDisposable?.dispose()
        if (this::requestManager.isInitialized) {
            requestManager.B()
        }
        super.onDestroyView()
        _binding = null
    }

    private fun setupViews() {
        val itemTouchListener = object : RecyclerView.SimpleOnItemTouchListener() {}
        // ACTION_DOWN stops a running fling so the touch lands where the list is. The event is
        // then handled normally.
        binding.recyclerView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                binding.recyclerView.stopScroll()
            }
            v.onTouchEvent(event)
        }
        binding.recyclerView.addOnItemTouchListener(itemTouchListener)
        // The lambda lets the adapter read useInProgress at bind time instead of a copy taken now.
        adapter = StoreDetailAdapter(requestManager, audioSamplingProvider, playbackSeekSubject) { useInProgress }
        binding.recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        // Spacing comes from the first and second values of each section range. It is 0 before
        // ranges arrive or past the last section.
        binding.recyclerView.addItemDecoration(
            DynamicSpacingDecoration(
                { index, _ -> sectionRanges?.getOrNull(index)?.first() ?: 0 },
                { index, _ -> sectionRanges?.getOrNull(index)?.getOrNull(1) ?: 0 }
            )
        )

        // The title fades in over the first 42dp of scrolling
        val titleFadeDistance = DisplayUtil.dipToPx(42f)
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scroll callbacks can arrive after the view is gone, so the nullable binding is
                // used.
                val titleText = _binding?.titleText ?: return
                // Alpha is the scroll offset over the fade distance, kept in 0..1. At 21 dp of
                // scroll, alpha is 0.5.
                titleText.alpha = (recyclerView.computeVerticalScrollOffset() / titleFadeDistance).coerceIn(0f, 1f)
            }
        })

        observeStoreViewItems()

        binding.btnFavorite.show()
        binding.btnFavorite.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onFavoriteClick() }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)

        adapter?.let { adapter ->
            adapter.videoError
                .subscribe({ videoItem -> onVideoError(adapter, videoItem) }, Throwable::printStackTrace)
                .addTo(adapter.disposables)
        }

        // One shared stream feeds both use-button handlers below. Only the first tap in each 500
        // ms window passes. Taps are also dropped while the progress overlay is visible and after
        // the view is gone, so a running download can't be started twice.
        val btnUseShare = binding.btnUse.clicks()
            .toFlowable(BackpressureStrategy.LATEST)
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .filter { _binding?.let { it.progressContainer.visibility != View.VISIBLE } ?: false }
            .share()

        btnUseShare
            .filter { !storeItemDetailViewModel.isFromEdit }
            .withLatestFrom(
                storeItemDetailViewModel.packages.toFlowable(BackpressureStrategy.LATEST),
                BiFunction<Unit, List<StoreViewItem.Package>, List<StoreViewItem.Package>> { _, packages -> packages }
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list -> handleUseClick(list) }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)

        // Its filter is the opposite of the one above, so each tap goes to exactly one of the two
        // handlers, chosen by isFromEdit.
        btnUseShare
            .filter { storeItemDetailViewModel.isFromEdit }
            .withLatestFrom(
                storeItemDetailViewModel.packages.toFlowable(BackpressureStrategy.LATEST),
                BiFunction<Unit, List<StoreViewItem.Package>, List<StoreViewItem.Package>> { _, packages -> packages }
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list -> handleUseAlternate(list) }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)

        progressSubject
            .observeOn(AndroidSchedulers.mainThread())
            .filter { _binding != null }
            .subscribe({ progress -> updateProgressUi(progress) }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)
    }

    private fun observeStoreViewItems() {
        storeItemDetailViewModel.packages
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ storeViewItems -> onPackagesLoaded(storeViewItems) }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)

        storeItemDetailViewModel.selectedPosition.distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ selectedPosition -> onPositionChanged(selectedPosition) }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)
    }

    private fun observeFavoriteState() {
        storeItemDetailViewModel.favoriteTooltipCheck
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onFavoriteTooltipCheck() }, Throwable::printStackTrace)
            .addTo(detailDisposables)
    }

    private fun observeViewEvents() {
        binding.epidemicViewLayer
            .clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onEpidemicClick() }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)

        val adapter = adapter ?: return
        adapter.audioRetryCLick
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .flatMap { item -> storeItemDetailViewModel.prepareAudio(item) }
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

        adapter.audioPlayClick
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .flatMap { item -> storeItemDetailViewModel.prepareAudio(item) }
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

        adapter.audioStartTimeChanged
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item -> audioPlayer?.setPlayRange(item.startTime, item.endTime - item.startTime) }, Throwable::printStackTrace)
            .addTo(adapter.disposables)

        adapter.audioEndTimeChanged
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item ->
                // Preview the last three seconds, then restore the full range
                val previewStart = item.endTime - 3L.secondsToMicros()
                audioPlayer?.setOnCompleteListener {
                    audioPlayer?.setPlayRange(item.startTime, item.endTime)
                    audioPlayer?.replay()
                }
                // With endTime 10_000_000 µs this plays from 7_000_000 for 3_000_000 µs. The
                // complete listener then sets the wider range and replays.
                audioPlayer?.setPlayRange(previewStart.coerceAtLeast(0L), item.endTime - previewStart)
            }, Throwable::printStackTrace)
            .addTo(adapter.disposables)

        adapter.audioSeekTimeChanged
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ seekTime -> audioPlayer?.seekTo(seekTime) }, Throwable::printStackTrace)
            .addTo(adapter.disposables)

        adapter.audioVolumeChanged
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item ->
                audioPlayer?.setVolume(item.volume)
            }, Throwable::printStackTrace)
            .addTo(adapter.disposables)

        adapter.recommendItemClick
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item -> onRecommendItemClick(item) }, Throwable::printStackTrace)
            .addTo(adapter.disposables)
    }

    private fun onEpidemicClick() {
        stopAllPlayback()
        scrollToHeaderItem()
        // A linked account needs the network for the guide. Offline, an error dialog is shown
        // whose OK pops the parent back stack.
        if (EpidemicAccount.isLinked() && !NetworkUtil.isConnected()) {
            showNetworkError()
            return
        }
        if (EpidemicAccount.isLinked()) {
            addChildFragmentOnce(R.id.fragment_area, EpidemicGuideFragment.TAG) { EpidemicGuideFragment() }
        } else {
            epidemicLicensePopupInfoFragmentController.show(childFragmentManager).onCreated { fragment ->
                fragment.lifecycle.addOnResume { stopAllPlayback() }
            }
        }
    }

    /**
     * Plays or pauses according to item.isPlaying, so callers must set that flag to the wanted
     * state before emitting. If the account is restricted, the activity is finishing, or the
     * fragment is hidden or not visible, the player is stopped and released instead.
     */
    private fun playAudioItem(item: StoreDetailListItem.Audio) {
        if (!AccountManager.getInstance().isRestricted()) {
            if (activity?.isFinishing != true && !isHidden && isVisible) {
                if (item.isPlaying) {
                    val soundData = item.soundData
                    // A prepared player is reused and resumed. seekPosition == -1L means no stored
                    // position, so playback continues from where it was.
                    if (audioPlayer?.isPrepared() == true) {
                        if (item.seekPosition != -1L) {
                            audioPlayer?.seekTo(item.seekPosition)
                        }
                        audioPlayer?.play()
                    } else {
                        audioPlayer?.stop()
                        audioPlayer?.release()

                        val localPath = storeItemDetailViewModel.audioRepository.getFilePath(soundData)
                        item.localPath = localPath
                        val duration = item.endTime - item.startTime
                        // Start time and duration are in microseconds. totalDuration is in
                        // milliseconds and is converted. name and totalDuration must be non-null
                        // here or this throws.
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
                        // The anchor spans exactly the trimmed length. For example, start
                        // 2_000_000 and end 12_000_000 give a 10_000_000 µs clip.
                        val anchor = Anchor.TimeBaseBuilder(endPosition = duration).build()
                        val trim = AudioTrim(anchor, source, 0)
                        val player = AudioPlayer(localPath, trim, fileProvider)
                        audioPlayer = player
                        player.prepare()
                        if (item.seekPosition != -1L) {
                            audioPlayer?.seekTo(item.seekPosition)
                        }
                    }

                    // Progress is keyed by soundData.id so the adapter, which got the same
                    // subject, can move the matching row's seek bar.
                    audioPlayer?.setOnProgressListener { seekPosition ->
                        playbackSeekSubject.onNext(Pair(soundData.id, seekPosition))
                    }
                    musicLogger.onSoundSelected(soundData, null)
                } else {
                    audioPlayer?.pause()
                    musicLogger.onPlaybackStopped()
                }
                return
            }
        }
        audioPlayer?.stop()
        audioPlayer?.release()
    }

    private fun loadVideoItem(videoItem: StoreDetailListItem.Video) {
        // Only the newest URL request may update the item, so the previous fetch and job are
        // cancelled first.
        currentDisposable?.dispose()
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            currentDisposable = storeItemDetailViewModel.fetchVideoUrl(
                videoItem.videoId,
                storeItemDetailViewModel.videoOptionOf(videoItem.videoId)
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { url ->
                        videoItem.videoUrl = url
                        videoItem.isLoading = false
                        videoItem.isFailed = false
                        adapter?.notifyDataSetChanged()
                    },
                    {
                        videoItem.videoUrl = null
                        videoItem.isLoading = false
                        videoItem.isFailed = true
                        adapter?.notifyDataSetChanged()
                    }
                )
                .also { it.addTo(lifecycleDisposables) }
        }
    }

    private fun onVideoError(adapter: StoreDetailAdapter, videoItem: StoreDetailListItem.Video) {
        currentDisposable?.dispose()
        val disposable = storeItemDetailViewModel.fetchVideoUrl(
            videoItem.videoId,
            storeItemDetailViewModel.videoOptionOf(videoItem.videoId)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { newData ->
                    videoItem.videoUrl = newData
                    videoItem.isLoading = false
                    videoItem.isFailed = false
                    this.adapter?.notifyDataSetChanged()
                },
                {
                    videoItem.videoUrl = null
                    videoItem.isLoading = false
                    videoItem.isFailed = true
                    this.adapter?.notifyDataSetChanged()
                }
            )
        disposable.addTo(adapter.disposables)
        currentDisposable = disposable
    }

    private fun onFavoriteClick() {
        // Any favorite tap counts as seeing the tooltip, which is then hidden.
        storeItemDetailViewModel.markFavoriteTooltipShown()
        binding.favoriteTooltipLayout.setGone()

        val item = currentItem
        if (item != null) {
            if (isFavorite) {
                storeItemDetailViewModel.removeFavorite(item)
            } else {
                storeItemDetailViewModel.addFavorite(item)
                storeItemDetailViewModel.setFavoriteAdded(true)
            }
            // The button is toggled at once. onFavoriteStateChanged later redraws only if the
            // observed state differs.
            updateFavoriteButton(!isFavorite)

            analyticsExecutor.logEvent(
                EventTracker.EventType.STORE_PACKAGE_END_FAVORITE_TAP,
                AnalyticsParam(packageInfo = storeItemDetailViewModel.favoriteLogValue(item.id))
            )
        }
    }

    private fun onFavoriteTooltipCheck() {
        if (storeItemDetailViewModel.shouldShowFavoriteTooltip()) {
            // Already shown means the click subscription exists too, so nothing is added again.
            if (binding.favoriteTooltipLayout.visibility == View.VISIBLE) {
                return
            }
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
        } else {
            binding.favoriteTooltipLayout.setGone()
        }
    }

    private fun onTooltipFadeOut() {
        binding.favoriteTooltipLayout.setGone()
        storeItemDetailViewModel.markFavoriteTooltipShown()
    }

    private fun onPackagesLoaded(storeViewItems: List<StoreViewItem.Package>) {
        val item = storeViewItems.getOrNull(position) ?: return
        bindItem(item, position)
    }

    /**
     * selectedPosition says which page is current. Leaving this page stops its audio, and becoming
     * current autoplays and may show the tooltip.
     */
    private fun onPositionChanged(selectedPosition: Int) {
        if (selectedPosition != position) {
            onItemDeselected()
        } else {
            showFavoriteTooltip()
        }
    }

    private fun onFavoriteStateChanged(storeViewItems: List<StoreViewItem.Package>) {
        // A non-empty list from observeFavorite means the package is a favorite.
        if (isFavorite != storeViewItems.isNotEmpty()) {
            updateFavoriteButton(storeViewItems.isNotEmpty())
        }
    }

    private fun bindItem(item: StoreViewItem.Package, index: Int) {
        // Clearing first drops the previous package's favorite observer and detail load, so late
        // results from it can't overwrite this one.
        detailDisposables.clear()

        storeItemDetailViewModel.storeManager.markViewed(item.id, true)
        currentItem = item

        storeItemDetailViewModel.observeFavorite(currentItem!!.id, currentItem!!.type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ storeViewItems -> onFavoriteStateChanged(storeViewItems) }, Throwable::printStackTrace)
            .addTo(detailDisposables)

        storeItemDetailViewModel.loadDetailItems(item, index)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (itemList, ranges) ->
                adapter?.updateItems(itemList)
                sectionRanges = ranges
                // Runs autoplay that was deferred by showFavoriteTooltip while the list was empty.
                // It runs once, then is cleared.
                pendingAction?.run()
                pendingAction = null

                val videoItem = itemList.firstOrNull { it is StoreDetailListItem.Video }
                if (videoItem != null) {
                    loadVideoItem(videoItem as StoreDetailListItem.Video)
                }

                if (storeItemDetailViewModel.scrollTargetId != -1L) {
                    // indexOf(null) gives -1 when no recommend list holds the target, so no scroll
                    // happens. If both a list and an item match, both scrolls are posted and the
                    // item's, posted last, is applied last.
                    val recommendListIndex = itemList.indexOf(
                        itemList
                            .filterIsInstance<StoreDetailListItem.RecommendList>()
                            .firstOrNull { it.packages.any { packageItem -> packageItem.id == storeItemDetailViewModel.scrollTargetId } }
                    )
                    if (recommendListIndex != -1) {
                        // Posted so the scroll runs after the adapter has laid out the new items.
                        binding.recyclerView.post {
                            (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(recommendListIndex, 0)
                        }
                    }

                    val recommendItemIndex = itemList.indexOf(
                        itemList
                            .filterIsInstance<StoreDetailListItem.RecommendItem>()
                            .firstOrNull { it.storePackage.id == storeItemDetailViewModel.scrollTargetId }
                    )
                    if (recommendItemIndex != -1) {
                        binding.recyclerView.post {
                            (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(recommendItemIndex, 0)
                        }
                    }
                }
            }
            .addTo(detailDisposables)

        binding.titleText.text = item.view.title
        // 82 dp left padding when historyIds is not empty, 41 dp otherwise.
        if (storeItemDetailViewModel.historyIds.isNotEmpty()) {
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

        when (item.type) {
            StoreItemType.SOUND -> {
                if (item is StoreViewItem.Package.Sound) {
                    // Epidemic-sourced sound shows the guide and needs 188 dp of bottom padding
                    // instead of 148 dp.
                    if (item.items.firstOrNull()?.internalSourceType == AudioTrim.InternalSourceType.EPIDEMIC) {
                        binding.recyclerView.setPadding(0, 0, 0, DisplayUtil.dipToPx(188f).toInt())
                        binding.epidemicGuide.show()
                    } else {
                        binding.recyclerView.setPadding(0, 0, 0, DisplayUtil.dipToPx(148f).toInt())
                        binding.epidemicGuide.setGone()
                    }
                } else {
                    binding.recyclerView.setPadding(0, 0, 0, DisplayUtil.dipToPx(148f).toInt())
                }
            }

            else -> {}
        }

        observeFavoriteState()

        // Only in the edit flow, the use button is dimmed when validation fails. The tap itself is
        // still handled by startItemUse.
        if (storeItemDetailViewModel.isFromEdit) {
            val entryHandler = storeItemDetailViewModel.storeManager.entryHandler
            var purchaseStatus = entryHandler.typeValidator?.invoke(item.type)
            if (item.type == StoreItemType.EFFECT && purchaseStatus.isAllowed()) {
                // EFFECT packages must be StoreViewItem.Package.Sticker or this cast throws. Only
                // a first sticker with useSenseTime set is checked, and its result replaces the
                // type result.
                var firstStickerItem = (item as StoreViewItem.Package.Sticker).items.firstOrNull()
                if (firstStickerItem != null) {
                    if (firstStickerItem.extension?.detectionType?.useSenseTime != true) {
                        firstStickerItem = null
                    }
                    if (firstStickerItem != null) {
                        entryHandler.stickerValidator?.invoke(firstStickerItem)?.let { purchaseStatus = it }
                    }
                }
            }

            if (purchaseStatus != null && purchaseStatus!!.isFailure()) {
                binding.btnUse.alpha = 0.4f
                binding.btnUseText.alpha = 0.5f
            }
        }
    }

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
            // Autoplay sets loading and playing before emitting the click, because playAudioItem
            // decides play or pause from isPlaying. Loaded items with no audio row start nothing.
            val firstAudioItem = adapter.items
                ?.firstOrNull { it is StoreDetailListItem.Audio } as? StoreDetailListItem.Audio
            if (firstAudioItem != null) {
                firstAudioItem.isLoading = true
                firstAudioItem.isPlaying = true
                adapter.notifyDataSetChanged()
                adapter.audioPlayClick.onNext(firstAudioItem)
            } else {
                // Items are not loaded yet; start playback once they arrive
                if (adapter.items?.isEmpty() == true) {
                    pendingAction = Runnable {
                        val pendingAdapter = this@StoreDetailFragment2.adapter
                        if (pendingAdapter != null) {
                            val audioItem = pendingAdapter.items
                                ?.firstOrNull { it is StoreDetailListItem.Audio } as? StoreDetailListItem.Audio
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

        if (storeItemDetailViewModel.shouldShowFavoriteTooltip()) {
            // The visibility guard stops repeat calls from stacking fade-ins and click
            // subscriptions. take(1) ends the click stream after the first tap.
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
        audioPlayer?.stop()
        audioPlayer?.release()

        // Flags are reset on every audio row so no row keeps showing play or loading after the
        // player is released.
        adapter?.items?.forEach { item ->
            if (item is StoreDetailListItem.Audio) {
                item.isPlaying = false
                item.isLoading = false
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun scrollToHeaderItem() {
        val list = adapter?.items ?: return
        // Only the first Video row counts as the header. It is marked not playing and just that
        // row is rebound.
        val headerItemIndex = list.indexOfFirst { it is StoreDetailListItem.Video }
        if (headerItemIndex != -1) {
            val videoItem = adapter?.items?.getOrNull(headerItemIndex) as? StoreDetailListItem.Video ?: return
            videoItem.isPlaying = false
            adapter?.notifyItemChanged(headerItemIndex)
        }
    }

    private fun onBackStackChanged() {
        // Any back stack entry stops audio and the header video.
        if (parentFragmentManager.backStackEntryCount != 0) {
            stopAllPlayback()
            scrollToHeaderItem()
        }
    }

    private fun onNetworkErrorOk() {
        parentFragmentManager.popBackStack()
    }

    /**
     * The tag check keeps repeated taps from adding the same child twice. It is added to the back
     * stack so back removes it.
     */
    private fun addChildFragmentOnce(containerViewId: Int, tag: String, provideFragment: () -> Fragment) {
        if (childFragmentManager.findFragmentByTag(tag) != null) return
        val fragment = provideFragment()
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            (R.anim.slide_from_right_200),
            (R.anim.slide_to_right_200),
            (R.anim.slide_from_right_200),
            (R.anim.slide_to_right_200)
        ).add(containerViewId, fragment, tag)
            .addToBackStack(tag)
            .i()
    }

    private fun updateProgressUi(progress: Float) {
        // Any negative value hides the overlay, and 0 or more shows it with that progress.
        if (progress >= 0F) {
            binding.progressContainer.show()
            binding.progressBar.setProgress(progress)
        } else {
            binding.progressContainer.setGone()
        }
    }

    private fun showNetworkError() {
        val dialogBuilder = ConfirmDialog.Builder(requireActivity(), getString(R.string.error_network_desc))
        dialogBuilder.setSingleButton(
            getString(R.string.ok_btn),
            dialogBuilder.buttonColor
        ) {
            onNetworkErrorOk()
        }
        val dialog = ConfirmDialog(dialogBuilder)
        this.dialog = dialog
        dialog.show()
    }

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
        // The dialog can only close through its buttons, so the download always ends in a retry or
        // cancel.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setCanceledOnTouchOutside(false)
        dialog = ConfirmDialog(dialogBuilder)
        dialog!!.show()
    }

    private fun startPackageDownload(item: StoreViewItem.Package) {
        useInProgress = true
        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_USE_TAP,
            AnalyticsParam(packageInfo = storeItemDetailViewModel.useLogValue(item.id))
        )
        // The project scheme is dispatched before the download starts, and playback is stopped
        // first so audio doesn't continue behind it.
        val landingPosition = item.type.landingPosition()
        if (landingPosition != null) {
            val scheme = SchemeAction.MoveNewProject(
                landingPosition,
                null,
                item.getItemId(),
                item.itemIdList,
                true
            ).toScheme()
            if (scheme != null) {
                stopAllPlayback()
                schemeDispatcher.dispatch(requireActivity(), scheme)
            }
        }
        currentDisposable?.dispose()

        // TrimInfo takes the first audio row's length, start, volume and fades, so the downloaded
        // sound matches the trim the user set. Non-sound packages get null.
        val trimInfo = if (item is StoreViewItem.Package.Sound) {
            adapter?.items
                ?.filterIsInstance<StoreDetailListItem.Audio>()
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

        // The result is ignored here, and no progress overlay is shown on this path.
        currentDisposable = contentsDownloadMediator.download(item, trimInfo)
            .subscribe({ }, Throwable::printStackTrace)
    }

    private fun handleUseClick(files: List<StoreViewItem.Package>) {
        val target = files.getOrNull(position) ?: return

        if (storeItemDetailViewModel.isForResult) {
            usePackageForResult(target)
        } else {
            startPackageDownload(target)
        }
    }

    private fun handleUseAlternate(files: List<StoreViewItem.Package>) {
        val packItem = files.getOrNull(position) ?: return
        startItemUse(packItem, storeItemDetailViewModel.isForResult)
    }

    private fun startItemUse(packItem: StoreViewItem.Package, isForResult: Boolean) {
        val entryHandler = storeItemDetailViewModel.storeManager.entryHandler
        // Checks run in order: package type, then the first sticker for EFFECT, then the type
        // again. Any failure shows a 3 s toast and returns before useInProgress or the download
        // starts.
        val block = entryHandler.typeValidator?.invoke(packItem.type)
        if (block != null && block.isFailure()) {
            // The code assumes a failed result is always Result.False.
            val error = (block as Result.False).reason.getMessage(packItem.type)
            storeItemDetailViewModel.toastEvent.onNext(
                ToastDisplay(true, desc = error, displayMills = 3000L)
            )
            return
        }
        if (packItem.type == StoreItemType.EFFECT) {
            var firstStickerItem = (packItem as StoreViewItem.Package.Sticker).items.firstOrNull()
            if (firstStickerItem != null) {
                if (firstStickerItem.extension?.detectionType?.useSenseTime != true) {
                    firstStickerItem = null
                }
                if (firstStickerItem != null) {
                    val stickerBlock = entryHandler.stickerValidator?.invoke(firstStickerItem)
                    if (stickerBlock != null && stickerBlock.isFailure()) {
                        val error = (stickerBlock as Result.False).reason.getMessage(packItem.type)
                        storeItemDetailViewModel.toastEvent.onNext(
                            ToastDisplay(true, desc = error, displayMills = 3000L)
                        )
                        return
                    }
                }
            }
        }
        val typeValidator = storeItemDetailViewModel.storeManager.entryHandler.typeValidator
        if (typeValidator != null) {
            val usePackageError = typeValidator.invoke(packItem.type)
            if (usePackageError != null && usePackageError.isFailure()) {
                val error = (usePackageError as Result.False).reason.getMessage(packItem.type)
                storeItemDetailViewModel.toastEvent.onNext(
                    ToastDisplay(true, desc = error, displayMills = 3000L)
                )
                return
            }
        }

        useInProgress = true
        currentDisposable?.dispose()
        val trimInfo = if (packItem is StoreViewItem.Package.Sound) {
            adapter?.items
                ?.filterIsInstance<StoreDetailListItem.Audio>()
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
            AnalyticsParam(packageInfo = storeItemDetailViewModel.useLogValue(packItem.id))
        )
        // doOnSubscribe starts a 2 s progress animation. Each emission pushes its progress into
        // progressSubject, and only finished results reach onDownloadComplete.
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
                Throwable::printStackTrace
            )
    }

    private fun onDownloadComplete(
        item: StoreViewItem.Package,
        isForResult: Boolean,
        result: ContentsDownloadMediator.DownloadResult
    ) {
        // Intermediate progress results also reach here, so only a finished one acts.
        if (!result.isFinished) {
            return
        }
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
        val landingPosition = item.type.landingPosition()
        if (landingPosition != null) {
            val menu = SchemeAction.MoveEditProjectMenu(
                landingPosition,
                null,
                item.getItemId(),
                item.itemIdList,
                true
            )
            menu.isFromTtsMenuClick = isFromTtsMenuClick
            val scheme = menu.toScheme()
            if (scheme != null) {
                val editScheme = if (scheme.action is SchemeAction.MoveEditProjectMenu) scheme else null
                if (editScheme != null) {
                    // The current favorite state is handed over before this screen closes.
                    storeItemDetailViewModel.storeManager.entryHandler.setFavorite(isFavorite)
                    if (isForResult) {
                        val intent = Intent()
                        intent.putExtra("keyUseItemResultData", editScheme.action)
                        requireActivity().setResult(Activity.RESULT_OK, intent)
                    } else {
                        storeItemDetailViewModel.storeManager.entryHandler.schemeEvent.onNext(editScheme)
                    }
                    // Both paths finish this activity and also tell the item list screen to close.
                    requireActivity().finish()
                    EventBus.post(EventFinishStoreItemList(StoreItemListActivity.Companion.ViewType.STORE_FROM_PROJECT))
                }
            }
        }
    }

    /**
     * Only types with a landing position download. The caller gets a MoveNewProject action back
     * through the activity result.
     */
    private fun usePackageForResult(item: StoreViewItem.Package) {
        useInProgress = true
        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_USE_TAP,
            AnalyticsParam(packageInfo = storeItemDetailViewModel.useLogValue(item.id))
        )
        val landingPosition = item.type.landingPosition()
        if (landingPosition != null) {
            val trimInfo = if (item is StoreViewItem.Package.Sound) {
                adapter?.items
                    ?.filterIsInstance<StoreDetailListItem.Audio>()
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
            currentDisposable?.dispose()
            currentDisposable = contentsDownloadMediator.download(item, trimInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onDownloadStarted() }
                .doOnNext { progress -> onDownloadProgress(progress) }
                .subscribe(
                    { result -> onNewProjectDownloadComplete(landingPosition, item, result) },
                    Throwable::printStackTrace
                )
        }
    }

    private fun onNewProjectDownloadComplete(
        landingPosition: Int,
        item: StoreViewItem.Package,
        result: ContentsDownloadMediator.DownloadResult
    ) {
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
        val project = SchemeAction.MoveNewProject(
            landingPosition,
            null,
            item.getItemId(),
            item.itemIdList,
            true
        )
        val intent = Intent()
        intent.putExtra("keyUseItemResultData", project)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    private fun onRecommendItemClick(item: StoreViewItem.Package) {
        // The current package goes into historyIds before opening the next one, and bindItem
        // widens the title padding when that list is not empty.
        currentItem?.let { storeItemDetailViewModel.historyIds.add(it.id) }
        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_RECOMMEND_TAP,
            AnalyticsParam(
                itemId = item.id,
                entrySource = storeItemDetailViewModel.entrySource,
                parentItemId = currentItem?.id
            )
        )
        storeItemDetailViewModel.onRecommendItemOpen()
        StoreItemDetailActivity.start(
            requireContext(),
            storeItemDetailViewModel.isFromEdit,
            -1L,
            item.id,
            item.type,
            entrySource = storeItemDetailViewModel.entrySource,
            parentItemId = currentItem?.id,
            sourceTab = storeItemDetailViewModel.sourceTab,
            isForResult = storeItemDetailViewModel.isForResult,
            sourceExtra = storeItemDetailViewModel.sourceExtra
        )
    }

    private fun onDownloadStarted() {
        _binding?.let { it.progressBar.startProgressAnimation(2000L) }
    }

    private fun onDownloadProgress(progress: ContentsDownloadMediator.DownloadResult) {
        progressSubject.onNext(progress.progress)
    }

    companion object Factory {
        private val FAVORITE_COLOR = Color.parseColor("#ff1146")
        private val FAVORITE_OFF_COLOR = Color.parseColor("#222222")

        fun newInstance(position: Int, isFromTtsMenuClick: Boolean): StoreDetailFragment2 {
            val fragment = StoreDetailFragment2()
            val bundle = Bundle()
            // These keys must match the ones read in onViewCreated and written in
            // onSaveInstanceState.
            bundle.putInt("keyPosition", position)
            bundle.putBoolean("keyIsFromTtsMenuClick", isFromTtsMenuClick)
            fragment.arguments = bundle
            return fragment
        }
    }
}
