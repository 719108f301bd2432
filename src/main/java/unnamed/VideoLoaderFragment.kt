/*
 * Runs the media picker page that swaps a clip (or, in PiP mode, the selected PiP clip) of the
 * editor for a video, GIF or image. onViewCreated wires everything in one pass: filter tabs and
 * pager swipes feed MediaPickerViewModel, whose filter, folder and loading streams drive the tabs,
 * pager, folder list and title bar. A picked item passes a minimum-duration check, then
 * mediaSelectSubject throttles it and opens ReplaceVideoTrimFragment. The chosen result returns on
 * replaceVideoViewModel.playInfoChanges and is applied to the editor or PiP view model before
 * onReadyCallback fires. Every subscription goes into disposables, which onDestroyView clears.
 */
package unnamed

import android.content.ContentResolver
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.stuckyi.common.component.StoragePermissionManager
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateToastDisplay
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.loader.MediaPagerAdapter
import com.quavetia.stuckyi.presentation.loader.VideoFilterTab
import com.quavetia.stuckyi.presentation.loader.VideoFolderAdapter
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.prepareMedia
import com.quavetia.stuckyi.presentation.viewmodel.replaceMedia
import com.quavetia.stuckyi.presentation.viewmodel.selectedPipPlayInfo
import com.quavetia.stuckyi.presentation.viewmodel.editorConfig
import com.quavetia.stuckyi.presentation.viewmodel.editorSource
import com.quavetia.stuckyi.presentation.viewmodel.mainClipIndex
import com.quavetia.stuckyi.presentation.viewmodel.selectedClipIndex
import com.quavetia.stuckyi.presentation.viewmodel.showTrim
import com.quavetia.stuckyi.presentation.viewmodel.updateThumbnail
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.fendezo.vitacn.R

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

/**
 * Picker page hosted in a ViewPager; the view model fields are injected and shared with the editor
 * and with the trim dialog opened by showPreviewDialog.
 */
class VideoLoaderFragment : BindingFragment<FragmentVideoLoaderBinding>(FragmentVideoLoaderBinding::inflate) {
    /**
     * Owns picker state here: selection, filter, folder list, folder-list visibility (setLoading /
     * loadingStateFlow) and the bridge page selection.
     */
    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var requestManager: RequestManager

    /**
     * Supplies the play info being replaced, the PiP play info, the original frame size and the
     * render scheduler, and receives the replacement media.
     */
    @Inject
    lateinit var mediaPlayerViewModel: EditorViewModel2

    /**
     * Carries the target play info into the trim dialog (playInfoSource) and sends the chosen
     * result back (playInfoChanges).
     */
    @Inject
    lateinit var replaceVideoViewModel: MediaPlayViewModel

    /**
     * Gives the selected PiP id used by buildPipTransform and receives the result in PiP mode.
     */
    @Inject
    lateinit var pipViewModel: PipTrimViewModel

    /**
     * importBackgroundPath() gives the JPEG file path written by saveThumbnail.
     */
    @Inject
    lateinit var fileProvider: FileCachePaths

    @Inject
    lateinit var permissionMediator: StoragePermissionManager

    @Inject
    lateinit var dataScheme: SchemeRouter2

    /**
     * Vibrates whenever a selection is rejected as too short; it is rebuilt on each view creation.
     */
    private var errorToast: VibrationHelper? = null

    /**
     * Stays null unless the parent fragment is a MediaLoaderFragment, so every invoke below does
     * nothing on any other host.
     */
    var onReadyCallback: (() -> Unit)? = null
        private set

    /**
     * Receives the video entries that passed the duration check in the selectedItemsFlow handler;
     * only the last entry of each list is used downstream.
     */
    private val mediaSelectSubject = PublishSubject.create<List<LoaderItem.VideoItemEntry>>()

    /**
     * Built only when null and never cleared in onDestroyView, so a recreated view reuses it with
     * its first mode and minimum duration.
     */
    private var pagerAdapter: MediaPagerAdapter? = null
    private var folderAdapter: VideoFolderAdapter? = null

    private val disposables = CompositeDisposable()

    /**
     * Stays the default unless the saved state or the arguments hold a "modeKey" parcel.
     */
    private var mode: MediaLoaderMode = MediaLoaderMode.createDefault()

    /**
     * -1 means no page position was read; observeVideoIds then never shows the banner.
     */
    private var pagePosition: Int = -1

    /**
     * Each value is handed to toggleLoading on the main thread.
     */
    private val showLoading = PublishSubject.create<Boolean>()

    /**
     * Fed by the duration checks; each value is rendered by showToast().
     */
    private val showToast = PublishSubject.create<TemplateToastDisplay>()

    /**
     * Kept apart from disposables so a new toast can cancel a pending fade without dropping other
     * subscriptions.
     */
    private var toastDisposables = CompositeDisposable()

    /**
     * False until the first enabled filter emission has been handled.
     */
    private var initialized = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // As a page of the media loader, the page closes the picker as the loader's navigate does.
        (parentFragment as? MediaLoaderFragment)?.let { host -> onReadyCallback = { host.navigateCallback?.invoke() } }

        // The lambda passed here only invokes onReadyCallback; the last argument is null.
        permissionMediator.requestPermission(requireActivity(), viewLifecycleOwner.lifecycle, {
            onReadyCallback?.invoke()
        }, null)

        // A saved state wins only if it holds "modeKey"; otherwise the fragment arguments are
        // read.
        val arguments = savedInstanceState?.takeIf { it.containsKey("modeKey") } ?: this.arguments

        arguments?.getParcelable<MediaLoaderMode>("modeKey")?.let {
            mode = it
        }

        // Bundle.getInt gives 0 when the key is absent, so only a missing arguments bundle keeps
        // -1.
        this.arguments?.let {
            pagePosition = it.getInt("BUNDLE_KEY_PAGE_POSITION")
        }

        // In bridge mode the title bar is hidden and the shared selection and mode are left as
        // they are; otherwise the selection is cleared and this page's mode is pushed.
        if (mode.isBridgeActive) {
            binding.titleBar.setGone()
        } else {
            binding.titleBar.show()
            videoLoaderViewModel.resetSelection()
            videoLoaderViewModel.changeMode(mode)
        }

        errorToast = VibrationHelper(requireContext())

        // Each tab only calls applyFilter on click; their selected look is set later by the
        // filterSubject handler.
        val allTabView = VideoFilterTab.create(binding.videoListFilterList, getString(R.string.all_btn), true)
        val videoTabView = VideoFilterTab.create(binding.videoListFilterList, getString(R.string.video_btn))
        val imageTabView = VideoFilterTab.create(binding.videoListFilterList, getString(R.string.image_btn))

        disposables.add(
            allTabView.clicks()
                .doOnNext { videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.ALL) }
                .subscribe()
        )
        disposables.add(
            videoTabView.clicks()
                .doOnNext { videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.VIDEO) }
                .subscribe()
        )
        disposables.add(
            imageTabView.clicks()
                .doOnNext { videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.IMAGE) }
                .subscribe()
        )

        // throttleFirst passes the first click and drops the others within the next second.
        disposables.add(
            binding.compositeButton.clicks()
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ videoLoaderViewModel.emitCurrentMode() }, { it.printStackTrace() })
        )

        // The minimum duration is passed in whole seconds; the division truncates, so 4900 gives
        // 4, and no play info gives 0.
        if (pagerAdapter == null) {
            val currentInfo = mediaPlayerViewModel.currentPlayInfo
            var minDuration = currentInfo?.getDurationWithoutSpeed() ?: 0L

            // In PiP mode the PiP clip's length replaces the main clip's length.
            if (mode.isPip) {
                val pipInfo = mediaPlayerViewModel.selectedPipPlayInfo()
                minDuration = pipInfo?.getDurationWithoutSpeed() ?: 0L
            }

            pagerAdapter =
                MediaPagerAdapter(requireContext(), childFragmentManager, mode, minDuration = minDuration / 1000)
        }
        binding.mediaPager.adapter = pagerAdapter
        binding.mediaPager.setPageMargin(3.dpToPxFloat(requireContext()).toInt())

        // A swipe sets the filter of that page; the filterSubject emission that follows already
        // matches currentItem, so it does not move the pager again.
        binding.mediaPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.of(position))
                showOverlay()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // One column, so the folder list reads as a vertical list.
        binding.videoFolderList.apply {
            layoutManager = GridLayoutManager(this@VideoLoaderFragment.context, 1, RecyclerView.VERTICAL, false)
        }

        // folderAdapter is set to null in onDestroyView, so this branch runs, and its click
        // subscription is made again, on every new view.
        if (folderAdapter == null) {
            folderAdapter = VideoFolderAdapter(requestManager)

            // A clicked holder that is no longer bound reports a negative position and is dropped;
            // selecting a folder then hides the folder list through setLoading(false).
            disposables.add(
                folderAdapter!!.clickSubject
                    .filter { folderAdapter?.items != null }
                    .filter { it.bindingAdapterPosition >= 0 }
                    .map { folderAdapter?.items!![it.bindingAdapterPosition] }
                    .doOnNext { videoLoaderViewModel.selectFolder(it) }
                    .doOnNext { videoLoaderViewModel.setLoading(false) }
                    .subscribe({ }, { it.printStackTrace() })
            )

            binding.videoFolderList.adapter = folderAdapter
        }

        disposables.add(
            showLoading
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::toggleLoading, { it.printStackTrace() })
        )
        disposables.add(
            showToast
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showToast(it) }, {
                    it.printStackTrace()
                })
        )

        //폴더 리스트
        videoLoaderViewModel.folderListFlow.observe(
            viewLifecycleOwner
        ) { folderAdapter?.items = it }

        //타이틀
        videoLoaderViewModel.currentFolder.observe(viewLifecycleOwner) {
            binding.titleBar.setTitleText(it.item.title)
        }
        // Emits (filterType, isEnabled) pairs; disabled ones change nothing, enabled ones show the
        // tabs and pager, mark one tab and move the pager to the filter's index.
        disposables.add(
            videoLoaderViewModel.filterSubject.observeOn(AndroidSchedulers.mainThread()).doOnNext { (filterType, isEnabled) ->
                if (!isEnabled) return@doOnNext

                binding.videoListFilterList.show()
                binding.mediaPager.show()

                allTabView.setTabSelected(MediaPickerViewModel.FilterType2.ALL == filterType)
                videoTabView.setTabSelected(MediaPickerViewModel.FilterType2.VIDEO == filterType)
                imageTabView.setTabSelected(MediaPickerViewModel.FilterType2.IMAGE == filterType)

                // When the first filter already matches the current page (for example ALL at index
                // 0 with the pager on 0), onPageSelected never fires, so the banner is shown here.
                if (!initialized && binding.mediaPager.currentItem == filterType.index) {
                    showOverlay()
                }
                // setCurrentItem calls onPageSelected, which calls applyFilter again; the second
                // emission matches the page and ends there.
                if (binding.mediaPager.currentItem != filterType.index) {
                    binding.mediaPager.setCurrentItem(filterType.index, true)
                }
                initialized = true
            }.subscribe()
        )
        // true shows the folder list and puts the title bar in its import state; false hides the
        // list.
        videoLoaderViewModel.loadingStateFlow
            .observe(viewLifecycleOwner) {
                if (it) {
                    binding.videoFolderList.show()
                    binding.titleBar.setImportState(true)
                } else {
                    binding.videoFolderList.setGone()
                    binding.titleBar.setImportState(false)
                }
            }

        // Title View
        disposables.add(
            binding.titleBar.titleClick
                .subscribe({
                    // Toggles the folder list according to whether it is hidden right now.
                    if (binding.videoFolderList.visibility == View.GONE) {
                        videoLoaderViewModel.setLoading(true)
                    } else {
                        videoLoaderViewModel.setLoading(false)
                    }
                }, { it.printStackTrace() })
        )

        // Captured once; every handler below reads this same object. In PiP mode the PiP info gets
        // a fresh transform built from its trim, and its frame is saved as the background.
        var playInfo = mediaPlayerViewModel.currentPlayInfo
        if (mode.isPip) {
            playInfo = mediaPlayerViewModel.selectedPipPlayInfo()?.apply { transform = buildPipTransform() }
            saveThumbnail(playInfo)
        }

        // take(1) makes navigation act once per view; in PiP mode the transform is reset to a
        // default VideoTransform after the callback runs.
        disposables.add(
            binding.titleBar.navigateClick
                .take(1L)
                .subscribe({
                    onReadyCallback?.invoke()
                    if (mode.isPip) {
                        playInfo?.transform = VideoTransform()
                    }
                }, { it.printStackTrace() })
        )

        // LATEST keeps only the newest list under backpressure, and throttleFirst lets one list
        // through per 250 ms. Lists with no play info or no entries are dropped, and the last
        // entry is taken. Background textures are then cleared on the render scheduler before the
        // check and dialog run on the main thread.
        disposables.add(
            mediaSelectSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .throttleFirst(250L, TimeUnit.MILLISECONDS)
                .filter { playInfo != null }
                .filter { it.isNotEmpty() }
                .map { it.last() }
                .doOnNext { prepareMediaInBackground(playInfo) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Required length in whole seconds, for example 7800 ms gives 7.
                    val videoDuration = (playInfo?.getDurationWithoutSpeed() ?: 0L) / 1000

                    // A video is too short when its duration is below the required seconds. A GIF
                    // is too short when probing fails or its truncated length is shorter (4999 ms
                    // against 5 gives 4, so too short). Any other type always passes.
                    val isTooShort = when (it.videoItem.type) {
                        MediaItemType.VIDEO -> {
                            it.videoItem.duration < videoDuration
                        }
                        else -> {
                            if (it.videoItem.isGif()) {
                                val gifDuration = FFprobeKitHelper.getDurationMs(it.videoItem.validUri)
                                gifDuration == null || gifDuration / 1000 < videoDuration
                            } else {
                                false
                            }
                        }
                    }

                    // Only a GIF gets the error toast, shown for 2 seconds; every too-short item
                    // vibrates and opens no dialog.
                    if (isTooShort) {
                        if (it.videoItem.isGif()) {
                            showToast.onNext(
                                TemplateToastDisplay(
                                    Color.parseColor("#ff1146"),
                                    getString(R.string.import_error2_desc),
                                    2L
                                )
                            )
                        }
                        errorToast?.vibrate()
                        return@subscribe
                    }
                    showPreviewDialog(it.videoItem, playInfo)
                }, { it.printStackTrace() })
        )

        // Runs the same duration rule on the newest video entry before forwarding, so an item that
        // is accepted is checked again at the subscriber above.
        disposables.add(
            videoLoaderViewModel.selectedItemsFlow
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { items ->
                    val lastEntry = items.filterIsInstance<LoaderItem.VideoItemEntry>().lastOrNull()
                        ?: return@doOnNext
                    // Without a play info nothing is forwarded.
                    val currentInfo = playInfo ?: return@doOnNext
                    val videoDuration = currentInfo.getDurationWithoutSpeed() / 1000

                    val isTooShort = when (lastEntry.videoItem.type) {
                        MediaItemType.VIDEO -> {
                            lastEntry.videoItem.duration < videoDuration
                        }
                        else -> {
                            if (lastEntry.videoItem.isGif()) {
                                val gifDuration = FFprobeKitHelper.getDurationMs(lastEntry.videoItem.validUri)
                                gifDuration == null || gifDuration / 1000 < videoDuration
                            } else {
                                false
                            }
                        }
                    }

                    if (isTooShort) {
                        if (lastEntry.videoItem.isGif()) {
                            showToast.onNext(
                                TemplateToastDisplay(
                                    Color.parseColor("#ff1146"),
                                    getString(R.string.import_error2_desc),
                                    2L
                                )
                            )
                        }
                        errorToast?.vibrate()
                        return@doOnNext
                    }

                    // Forwards every video entry of the selection; the consumer keeps only the
                    // last.
                    mediaSelectSubject.onNext(
                        items.filterIsInstance<LoaderItem.VideoItemEntry>()
                    )
                }
                .subscribe()
        )

        // In PiP mode the result goes to the PiP view model. Otherwise it replaces the captured
        // play info, is prepared, and the selected clip's thumbnail is refreshed; isChanged is
        // true when the selected clip is not the main clip. A null target returns before
        // onReadyCallback.
        disposables.add(
            replaceVideoViewModel.playInfoChanges
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (mode.isPip) {
                        pipViewModel.publishMediaPlayInfo(it)
                    } else {
                        val target = playInfo ?: return@doOnNext
                        mediaPlayerViewModel.replaceMedia(it, target)
                        mediaPlayerViewModel.prepareMedia(listOf(it), false)

                        mediaPlayerViewModel.updateThumbnail(
                            mediaPlayerViewModel.selectedClipIndex().get(),
                            isChanged = mediaPlayerViewModel.selectedClipIndex().get() != mediaPlayerViewModel.mainClipIndex()
                        )
                    }

                    onReadyCallback?.invoke()
                }
                .subscribe()
        )

        // The replace screen (ReplaceVideoTrimFragment) reports its loading and reversing on the
        // replace view model; the editor's progress dialog and toast show them.
        disposables.add(
            replaceVideoViewModel.stateSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mediaPlayerViewModel.progressDialog.onNext(it) }, { it.printStackTrace() })
        )
        // No observeOn here, so progress values reach the editor on the thread that emits them.
        disposables.add(
            replaceVideoViewModel.valueSubject
                .subscribe({ mediaPlayerViewModel.loadingProgress.onNext(it) }, { it.printStackTrace() })
        )
        disposables.add(
            replaceVideoViewModel.toastSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mediaPlayerViewModel.toastSubject.onNext(it) }, { it.printStackTrace() })
        )

        // Trim requests from the replace screen open the editor's trim UI with the same range,
        // duration and options.
        disposables.add(
            replaceVideoViewModel.showTrimRequests()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mediaPlayerViewModel.showTrim(
                        it.target,
                        it.startTime,
                        it.endTime,
                        it.duration,
                        options = it.options
                    )
                }, {
                    it.printStackTrace()
                })
        )

        // The replace view model gets the editor's source and config before any trim dialog can
        // open.
        replaceVideoViewModel.editorSource()
            .set(mediaPlayerViewModel.editorSource())
        replaceVideoViewModel.editorConfig()
            .set(mediaPlayerViewModel.editorConfig())

        replaceVideoViewModel.editorConfig()
            .set(mediaPlayerViewModel.editorConfig())

        // Called last, after the other streams are subscribed.
        observeVideoIds()
    }

    /**
     * Returns early while banners are disabled; bindingOrZero is nullable, so no banner is shown
     * when it is null.
     */
    private fun showOverlay() {
        if (!AdBannerManager.isEnabled) {
            return
        }

        val activity = requireActivity()

        bindingOrZero?.bannerContainer?.let { container ->
            AdBannerManager.sharedInstance.show(container, activity, object : AdBannerManager.Listener {})
        }
    }

    /**
     * Clearing first cancels the fade of an earlier toast. The new toast fades in, waits
     * display.duration seconds (2 for the duration errors), then fades out.
     */
    private fun showToast(display: TemplateToastDisplay) {
        toastDisposables.clear()
        binding.toastText.text = display.desc
        binding.toastLayout.setBackgroundColor(display.background)
        binding.toastLayout.fadeIn()
            .delay(display.duration, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnComplete { fadeOutToast() }
            .subscribe()
            .also(toastDisposables::add)
    }

    /**
     * Added to toastDisposables so a newer toast can cancel this fade.
     */
    private fun fadeOutToast() {
        binding.toastLayout.fadeOut()
            .subscribe()
            .also(toastDisposables::add)
    }

    /**
     * Shows at most one trim dialog, found by tag, and needs a play info. playInfoSource is fed
     * before the dialog is created. The aspect ratio passed is width / height of the original size
     * (1920×1080 gives about 1.778), or -1.0 when the size is empty.
     */
    private fun showPreviewDialog(item: VideoItem, playInfo: MediaPlayInfo?) {
        val tag = ReplaceVideoTrimFragment.getFragmentTag()
        if (childFragmentManager.findFragmentByTag(tag) != null)
            return

        if (playInfo == null) return

        replaceVideoViewModel.playInfoSource
            .onNext(playInfo)

        val mainSize = mediaPlayerViewModel.originalSize

        ReplaceVideoTrimFragment.newInstance(
            item,
            if (mainSize.isEmpty()) -1.0 else mainSize.width.toDouble() / mainSize.height
        )
            .show(
                childFragmentManager.beginTransaction().apply {
                    setCustomAnimations(R.anim.fade_in_200, R.anim.fade_out_200, R.anim.fade_in_200, R.anim.fade_out_200)
                },
                tag
            )
        // Commits the dialog now so an immediate second call finds the tag and returns.
        childFragmentManager.executePendingTransactions()
    }


    companion object {
        /**
         * Stores the mode and page position under the same keys onViewCreated reads.
         */
        fun create(mode: MediaLoaderMode, pagePosition: Int) = VideoLoaderFragment().apply {
            arguments = Bundle().apply {
                putParcelable("modeKey", mode)
                putInt("BUNDLE_KEY_PAGE_POSITION", pagePosition)
            }
        }
    }

    // In PiP mode, stores the current frame as a JPEG and uses it as the background of the play info.
    private fun saveThumbnail(playInfo: MediaPlayInfo?) {
        // Does nothing outside PiP mode or when there is no play info.
        if (playInfo != null && mode.isPip) {
            // A null frame leaves the file and the background untouched.
            val bitmap = mediaPlayerViewModel.playerHost?.captureFrame()
            if (bitmap != null) {
                val file = File(fileProvider.importBackgroundPath())
                // Any old file at the path is deleted before the frame is written at JPEG quality
                // 100.
                if (file.exists()) {
                    file.delete()
                }
                FileOutputStream(file).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                }
                // Set only when the play info already has a transform.
                playInfo.transform?.backgroundData = BackgroundImport(filePath = fileProvider.importBackgroundPath())
            }
        }
    }

    /**
     * Copies the selected PiP trim's placement into a new transform. translateX is scaled by the
     * main width/height ratio (0.5 at 16:9 gives about 0.889), translateY is negated, and only
     * scaleX is used. With no selected id or no matching trim, a default transform is returned.
     */
    private fun buildPipTransform(): VideoTransform {
        val pipVideoId = pipViewModel.selectedId
        val pipTrim = pipVideoId?.let { findPipTrim(it) }
        val transform = VideoTransform()

        val mainRatio = mediaPlayerViewModel.originalSize.width.toFloat() / mediaPlayerViewModel.originalSize.height
        pipTrim?.let {
            transform.scale = it.source.pipTransform.scaleX
            transform.translateX = it.source.pipTransform.translateX * mainRatio
            transform.translateY = -it.source.pipTransform.translateY
            transform.userRotationF = it.source.pipTransform.userRotationF
        }

        return transform
    }

    /**
     * First trim with a matching id, or null when none matches.
     */
    private fun findPipTrim(pipVideoId: Int): PipTrim? {
        return mediaPlayerViewModel.pipTrims.firstOrNull { it.id == pipVideoId }
    }

    /**
     * Toasts are cancelled and the selection reset before the subscriptions are cleared. The
     * folder adapter is dropped so the next view builds a new one, while the pager adapter is
     * kept.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        toastDisposables.clear()
        videoLoaderViewModel.resetSelection()
        disposables.clear()
        folderAdapter = null
        AdBannerManager.sharedInstance.destroy()
    }

    /**
     * Skipped when there is no play info or no render scheduler; the result and any error are
     * ignored.
     */
    private fun prepareMediaInBackground(mediaPlayInfo: MediaPlayInfo?) {
        if (mediaPlayInfo == null) return
        val scheduler = mediaPlayerViewModel.renderScheduler ?: return

        disposables.add(Single.fromCallable { clearTextures(mediaPlayInfo) }
            .subscribeOn(scheduler)
            .subscribe({ }, { })
        )
    }

    /**
     * Only gradient, pattern and imported backgrounds have their texture id cleared; any other
     * background is left alone.
     */
    private fun clearTextures(mediaPlayInfo: MediaPlayInfo) {
        when (val backgroundData = mediaPlayInfo.transform.backgroundData) {
            is BackgroundGradientColor -> {
                backgroundData.clearTextureId()
            }
            is BackgroundPattern -> {
                backgroundData.clearTextureId()
            }
            is BackgroundImport -> {
                backgroundData.clearTextureId()
            }
            else -> {
            }
        }
    }

    /**
     * The visibility checks make repeated calls with the same value do nothing. Showing sets the
     * animation background and starts it; hiding stops it if it is an AnimationDrawable, drops it,
     * then hides the layout.
     */
    private fun toggleLoading(show: Boolean) {
        if (show && binding.loadingLayout.visibility != View.VISIBLE) {
            binding.loadingLayout.show()
            binding.loadingImage.run {
                setBackgroundResource(R.drawable.template_loading_animation)
                (background as AnimationDrawable).start()
            }
        } else if (!show && binding.loadingLayout.visibility != View.GONE) {
            binding.loadingImage.run {
                if (background as? AnimationDrawable != null) {
                    (background as AnimationDrawable).stop()
                }
                background = null
            }
            binding.loadingLayout.setGone()
        }
    }

    /**
     * Only while banners are enabled, and only the first bridge selection is used; the banner is
     * shown when that selection equals this page's position.
     */
    private fun observeVideoIds() {
        if (!AdBannerManager.isEnabled) {
            return
        }

        disposables.add(videoLoaderViewModel.videoBridgeSelected
            .take(1L)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (pagePosition != -1 && it != null && pagePosition == it) {
                        showOverlay()
                    }
                },
                Throwable::printStackTrace
            ))
    }

}
