/*
 * Lists videos in a three-column grid and extracts the audio of a tapped one, then asks the sound
 * picker view model to show the result. Items come from audioLoaderViewModel's LiveData, lose
 * zero-duration entries in updateList and reach a shared adapter whose click stream leads to
 * onItemClicked. Videos over the minute limit only raise a notification; others are decoded on a
 * plain thread while a caption with progress and a cancel action is shown. Scrolling near the end
 * asks the loader for more, and a refresh signal pops the parent's back stack.
 */
package unnamed

import android.content.ContentResolver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.decoder.AudioExtractor
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.GridSpacingDecoration
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import com.quavetia.stuckyi.presentation.loader.VideoItemAdapter
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks

class AudioExtractFragment : DaggerFragment() {
    /**
     * clear() in onDestroyView disposes the current subscriptions but leaves the container usable,
     * so the next view's subscriptions can be added to it again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Not injected, so it has to be assigned before onActivityCreated runs; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var audioLoaderViewModel: VideoLoaderViewModel

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var audioSamplingProvider: WaveformCache

    @Inject
    lateinit var internalFileProvider: FileCachePaths

    @Inject
    lateinit var audioSectionViewModel: SoundPickerViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    /**
     * Null until the first onActivityCreated, then reused for every later view of this fragment.
     */
    private var adapter: VideoItemAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_audio_extract, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(ViewIds.video_list).apply {

            layoutManager = GridLayoutManager(this@AudioExtractFragment.context, 3, RecyclerView.VERTICAL, false)

            addItemDecoration(GridSpacingDecoration(3, 3, false, false))

            // The adapter outlives the view, and its click subscription is added again for each
            // new view.
            if (this@AudioExtractFragment.adapter == null) {
                this@AudioExtractFragment.adapter = VideoItemAdapter(requestManager, false)
            }
                this@AudioExtractFragment.adapter!!.itemClickSubject.filter {
                    // Clicks only count while the adapter holds a list
                    this@AudioExtractFragment.adapter?.getItems() != null
                }.map {
                    // The clicked holder's adapterPosition indexes the adapter's current list; the
                    // cast holds because updateList submits only VideoItemEntry values. An error
                    // ends this click subscription after its stack trace is printed.
                    this@AudioExtractFragment.adapter?.getItems()!![it.adapterPosition] as LoaderItem.VideoItemEntry
                }.subscribe({ item ->
                    onItemClicked(item)
                }, {
                    it.printStackTrace()
                }).addTo(disposables)
                // The receiver of this apply block is the list, so this assigns the fragment's
                // adapter to the RecyclerView.
                adapter = this@AudioExtractFragment.adapter

            // Any emission, observed on the main thread, pops the back stack of the parent
            // fragment's fragment manager.
            audioLoaderViewModel.refreshSignal
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    parentFragment?.fragmentManager?.popBackStack()
                }, {
                    it.printStackTrace()
                }).addTo(disposables)

            // Observed with viewLifecycleOwner so updates stop when the view is destroyed and
            // resume with the next one.
            audioLoaderViewModel.items.observe(this@AudioExtractFragment.viewLifecycleOwner, { list: List<VideoViewItem> ->
                updateList(list)
            })

            // Errors from the close button's click stream are ignored.
            requireView().findViewById<ImageButton>(ViewIds.tryBannerCloseButton).clicks().subscribe({
                hideTryBanner()
            }, {
            }).addTo(disposables)

            // Asks for more items once fewer than 12 remain past the last visible one: with 60
            // items and position 50 visible, 60 - 50 = 10 < 12, so selectVideo runs, and it runs
            // again on each scroll event inside that range.
            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The list is looked up again through the fragment's view, and the callback
                    // does nothing when that view or the adapter is gone.
                    val videoList: RecyclerView = view?.findViewById<RecyclerView>(ViewIds.video_list) ?: return
                    val gridLayoutManager = videoList.layoutManager as GridLayoutManager
                    val lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                    val totalItemCount = videoList.adapter?.itemCount ?: return
                    if (totalItemCount - lastVisibleItem < 12) {
                        audioLoaderViewModel.selectVideo()
                    }
                }
            })

        }
    }

    /**
     * A too-long video only posts a failure notification naming the minute limit; nothing is
     * decoded.
     */
    private fun onItemClicked(item: LoaderItem.VideoItemEntry) {
        if (item.videoItem.isTooLong()) {
            mediaViewModel.stateFlow.onNext(NotificationData(
                StuckyiApplication.getContext().getString(R.string.extract_audio_fail_title),
                String.format(getString(R.string.extract_long_video_error_desc), LONG_VIDEO_MINUTE_THRESHOLD.toString()),
                R.drawable.img_music_mute))
        } else {
            extractAudio(item.videoItem.path)
        }
    }

    /**
     * The caption's cancel action calls decoder.cancel() and returns true. Decoding runs on a new
     * thread, so the view model calls below happen off the main thread. A null result just hides
     * the caption; IllegalArgumentException and IllegalStateException also post a failure
     * notification, while any other exception only hides the caption.
     */
    private fun extractAudio(path: String) {
        val decoder = AudioExtractor(path, audioSamplingProvider, internalFileProvider)
        mediaViewModel.setCaptionState(true, getString(R.string.extract_audio_loading_title), getString(R.string.extract_audio_loading_desc), 0.8f) {
            decoder.cancel()
            true
        }
        decoder.progressCallback = {
            mediaViewModel.volumeSubject.onNext(it)
        }
        Thread {
            try {
                val decodedFile = decoder.decodeAudio()
                mediaViewModel.setCaptionState(false)
                if (decodedFile != null) {
                    // The first lambda receives a fragment, casts it to AudioExtractResultFragment
                    // and sets its paths; the second builds a new one from the source and decoded
                    // paths.
                    audioSectionViewModel.showFragment(
                        "AudioExtractResultFragment",
                        {
                            (it as AudioExtractResultFragment).setFilePaths(path, decodedFile.path)
                        },
                        {
                            AudioExtractResultFragment.newInstance(path, decodedFile.path)
                        })
                }
            } catch (iae: IllegalArgumentException) {
                iae.printStackTrace()
                showExtractFailure()
            } catch (ise: IllegalStateException) {
                ise.printStackTrace()
                showExtractFailure()
            } catch (e: Exception) {
                e.printStackTrace()
                mediaViewModel.setCaptionState(false)
            }
        }.start()
    }

    private fun showExtractFailure() {
        mediaViewModel.setCaptionState(false)
        mediaViewModel.stateFlow.onNext(NotificationData(
            StuckyiApplication.getContext().getString(R.string.extract_audio_fail_title),
            StuckyiApplication.getContext().getString(R.string.extract_audio_fail_desc),
            R.drawable.img_music_mute))
    }

    /**
     * Integer division truncates the millisecond duration to whole minutes before the check:
     * 659000 ms is 659 s, or 10 minutes, and passes, while 660000 ms is 11 minutes and is
     * rejected.
     */
    private fun VideoItem.isTooLong(): Boolean {
        val videoDuration = duration
        val secondDuration = videoDuration / TimeUnit.SECONDS.toMillis(1)
        val minuteDuration = secondDuration / TimeUnit.MINUTES.toSeconds(1)
        return minuteDuration > LONG_VIDEO_MINUTE_THRESHOLD
    }

    /**
     * Hides the banner and sets the list's top padding to zero, keeping the other three sides.
     */
    private fun hideTryBanner() {
        val tryBanner = requireView().findViewById<ConstraintLayout>(ViewIds.tryBannerLayout)
        tryBanner.setGone()

        val videoList = requireView().findViewById<RecyclerView>(ViewIds.video_list)
        videoList.setPadding(videoList.paddingLeft, 0, videoList.paddingRight, videoList.paddingBottom)
    }

    private fun updateList(list: List<VideoViewItem>) {
        // Before the first onActivityCreated no adapter exists, so the list is dropped.
        val adapter = this.adapter ?: return
        // Remove files with duration 0
        val entryList: List<LoaderItem.VideoItemEntry> = list
            .filter {
                it.data.duration != 0L
            }
            .map { LoaderItem.VideoItemEntry(it) }
            .toList()

        adapter.submitList(entryList)
    }

    /**
     * Only the subscriptions are released; the adapter field is kept for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        disposables.clear()
    }
}

/**
 * Used both for the length check and, as text, in the error message.
 */
private const val LONG_VIDEO_MINUTE_THRESHOLD = 10
