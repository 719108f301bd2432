/*
 * Shows a three-column grid of device videos; tapping one extracts its audio on a background
 * thread and saves it as a named extracted sound. The list comes from the loader view model's
 * LiveData, with zero-duration entries dropped and a placeholder put first across the whole row.
 * Scrolling near the end calls selectVideo on the loader. Clips over ten minutes get a
 * notification instead of extraction. The loading caption, cancel and progress go through the
 * editor view model, and every Rx subscription is held in one CompositeDisposable that is cleared
 * when the view is destroyed.
 */
package unnamed

import android.content.ContentResolver
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.decoder.AudioExtractor
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.GridSpacingDecoration
import com.quavetia.stuckyi.data.local.model.ExtractSoundInfo
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import com.quavetia.stuckyi.presentation.loader.VideoItemAdapter
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.fendezo.vitacn.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks
import javax.inject.Inject

class ChooseAudioExtractFragment :
    BindingFragment<FragmentChooseAudioExtractBinding>(FragmentChooseAudioExtractBinding::inflate) {

    companion object {
        val TAG = "ChooseAudioExtractFragment"

        fun newInstance(): ChooseAudioExtractFragment {
            return ChooseAudioExtractFragment()
        }
    }


    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var audioLoaderViewModel: VideoLoaderViewModel

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var audioSamplingProvider: WaveformCache

    @Inject
    lateinit var audioSectionViewModel: SoundPickerViewModel
    @Inject
    lateinit var internalFileProvider: FileCachePaths

    @Inject
    lateinit var analyticsTracker: AudioRepository

    @Inject
    lateinit var stuckyiPreference: AppPreferences

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var dataScheme: SchemeRouter2

    /**
     * clear() rather than dispose() keeps the container usable, so a re-created view can add new
     * subscriptions to it.
     */
    private val disposables = CompositeDisposable()


    /**
     * Nulled in onDestroyView, so each new view builds a fresh adapter and click subscription.
     */
    private var audioLoaderAdapter: VideoItemAdapter? = null
    /**
     * Per-day sequence number of extractions, written from the extraction thread and mirrored in
     * preferences.
     */
    private var extractSoundCount: Int = 0

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        audioLoaderAdapter = null

        // Releases the shared Defaults instance that setupBannerAd used to show the banner.
        Defaults.sharedInstance.destroy()
    }

    private fun setupBannerAd() {
        if (!Defaults.isEnabled) return

        val context = requireActivity()
        // bindingOrZero is nullable, so a missing view skips the banner instead of throwing.
        val bannerAdContainer = bindingOrZero?.llAdContainer
        bannerAdContainer?.run {
            Defaults.sharedInstance.showBanner(
                this,
                context,
                object : Defaults.Listener {}
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding.videoList) {
            val gridLayoutManager =
                GridLayoutManager(this@ChooseAudioExtractFragment.context, 3, RecyclerView.VERTICAL, false)
            // Position 0 takes all 3 spans; this matches the placeholder that the items observer
            // always inserts first.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (position) {
                        0 -> 3
                        else -> 1
                    }
                }
            }
            layoutManager = gridLayoutManager

            addItemDecoration(
                GridSpacingDecoration(
                    3,
                    3,
                    includeHorizontalEdge = false,
                    includeFirstTopEdge = false
                )
            )
        }

        analyticsExecutor.logEvent(EventTracker.EventType.MEDIA_PICKER_ENTER)

        // True on every new view, because onDestroyView resets the adapter.
        if (audioLoaderAdapter == null) {
            audioLoaderAdapter = VideoItemAdapter(requestManager, false)
            audioLoaderAdapter!!.click
                .filter {
                    // Drops clicks that arrive before any item list has been set.
                    audioLoaderAdapter?.items != null
                }
                .map {
                    audioLoaderAdapter?.items!![it.adapterPosition] as LoaderItem.VideoItemEntry
                }
                .subscribe({ clickedAudio ->
                    if (isLongVideo(clickedAudio.videoItem)) {
                        // The "10" in the message matches the minute threshold in isLongVideo.
                        mediaViewModel.stateFlow.onNext(
                            NotificationData(
                                title = StuckyiApplication.getContext().getString(R.string.extract_audio_fail_title),
                                desc = String.format(
                                    getString(R.string.extract_long_video_error_desc),
                                    "10",
                                ),
                                iconResId = R.drawable.img_music_mute
                            )
                        )
                    } else {
                        extractAudio(clickedAudio.videoItem)
                    }
                }, { it.printStackTrace() }).addTo(disposables)
            binding.videoList.adapter = audioLoaderAdapter
        }

        // When refreshSignal emits, the parent fragment's back stack is popped on the main thread.
        audioLoaderViewModel.refreshSignal
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ parentFragment?.fragmentManager?.popBackStack() }, { it.printStackTrace() })
            .addTo(disposables)

        audioLoaderViewModel.loadVideos()
        audioLoaderViewModel.items.observe(viewLifecycleOwner, Observer { audios ->
            val audioItems = try {
                audios
                    .filter { it.data.duration != 0L }
                    .map { LoaderItem.VideoItemEntry(it) }
                    .toList()
            } catch (e: Exception) {
                ErrorLog.logError(e)
                listOf()
            }
            val items = arrayListOf<LoaderItem.VideoItemEntry>()
            // firstItem is one shared object; its state is reset to IdleState on each emission
            // before reuse.
            val placeHolder = VideoViewItem.firstItem.apply {
                state = VideoViewItem.ViewState.IdleState
            }

            items.add(LoaderItem.VideoItemEntry(placeHolder))
            items.addAll(audioItems)
            audioLoaderAdapter?.setItems(items)
        })


        binding.videoList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The callback can run after the binding is gone, and binding would then throw.
                if (bindingOrZero?.videoList == null) {
                    return
                }
                val lm = binding.videoList.layoutManager as GridLayoutManager
                val last = lm.findLastVisibleItemPosition()
                val adapter = binding.videoList.adapter
                adapter?.run {
                    // Fires when fewer than 12 items lie past the last visible one, e.g. 40 items
                    // with last at 30 leaves 10, so selectVideo runs; it can run again on each
                    // later scroll event.
                    if (itemCount - last < 12) {
                        audioLoaderViewModel.selectVideo()
                    }
                }
            }
        })

        // The close button pops this fragment's own manager, not the parent's.
        binding.btnClose.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { fragmentManager?.popBackStack() }
            .subscribe()
            .addTo(disposables)

        setupBannerAd()
    }

    private fun isLongVideo(videoItem: VideoItem): Boolean {
        // Integer division drops the remainder, so 10 min 59 s gives 10 and passes; only 11 whole
        // minutes or more counts as long.
        val videoDurationMinutes = videoItem.duration / 1000 / 60
        return videoDurationMinutes > 10
    }

    private fun extractAudio(videoItem: VideoItem) {
        val filePath = videoItem.path
        // Built before the caption so the onCancel lambda can cancel this same extractor.
        val callback = AudioExtractor(filePath, audioSamplingProvider, internalFileProvider)
        mediaViewModel.setCaptionState(
            true,
            getString(R.string.extract_audio_loading_title),
            getString(R.string.extract_audio_loading_desc),
            0.8f,
            onCancel = { callback.cancel(); true })
        // Each progress value is forwarded to volumeSubject while decoding runs.
        callback.progressCallback = {
            mediaViewModel.volumeSubject.onNext(it)
        }
        // decodeAudio blocks, so it runs on a plain thread, not the main thread.
        Thread {
            try {
                val dstFile = callback.decodeAudio()
                // The caption is hidden whether or not a file was produced.
                mediaViewModel.setCaptionState(false)

                // A null result saves nothing and leaves the fragment open.
                if (dstFile != null) {
                    val path = dstFile.path
                    val timestamp = System.currentTimeMillis()
                    val data = ExtractSoundInfo()
                    val fileName = TimeFormatter.getProjectName(timestamp)
                    val currentDate = fileName
                    val prefsDate =
                        stuckyiPreference.getString("extractSoundDate", "")
                    // The value from getProjectName is the day key; a new key resets the count to
                    // 0, the same key reads and increments it. First extraction gives title "K",
                    // second "K_01", third "K_02".
                    if (currentDate != prefsDate) {
                        stuckyiPreference.putString("extractSoundDate", currentDate)
                        stuckyiPreference.putInt("extractSoundCount", 0)
                        extractSoundCount = 0
                    } else {
                        extractSoundCount =
                            stuckyiPreference.getInt("extractSoundCount", 0)
                        extractSoundCount++
                        stuckyiPreference.putInt("extractSoundCount", extractSoundCount)
                    }
                    var projectName = currentDate
                    if (extractSoundCount != 0) {
                        projectName = String.format("%s_%02d", currentDate, extractSoundCount)
                    }
                    // The id is unique only as far as timestamps differ in milliseconds.
                    data.id = "extract_$timestamp"
                    data.createdTime = timestamp
                    data.title = projectName
                    data.name = TimeFormatter.formatSoundTitleDate(timestamp)
                    data.duration = videoItem.duration
                    data.filePath = path
                    // The thumbnail points at the source video, not at the extracted audio.
                    data.thumbnail = filePath
                    audioSectionViewModel.saveExtractedSound(data)
                    fragmentManager?.popBackStack()
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                showExtractFailure()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                showExtractFailure()
            } catch (e: Exception) {
                e.printStackTrace()
                mediaViewModel.setCaptionState(false)
            }

        }.start()
    }

    /**
     * Hides the caption first, then posts the fixed failure notification through stateFlow.
     */
    private fun showExtractFailure() {
        mediaViewModel.setCaptionState(false)
        mediaViewModel.stateFlow.onNext(
            NotificationData(
                title = StuckyiApplication.getContext().getString(R.string.extract_audio_fail_title),
                desc = StuckyiApplication.getContext().getString(R.string.extract_audio_fail_desc),
                iconResId = R.drawable.img_music_mute
            )
        )
    }
}
