/*
 * Wires the copy, split and delete buttons of the media trim panel to editor view model
 * operations, and keeps their icons dimmed or undimmed. For each button, clicks pass only while
 * its icon's alpha is exactly 1 and are throttled to one per 100 ms. Each click then runs a
 * Maybe-returning view model call whose errors are printed and turned into completion, so a failed
 * action does not end the stream. Three observed streams (current media change, timeline position
 * and media list) dim or undim the icons. All subscriptions are made in onActivityCreated and
 * cleared in onDestroyView.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.dim
import com.quavetia.stuckyi.extension.undim
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.copyMedia
import com.quavetia.stuckyi.presentation.viewmodel.removeMedia
import com.quavetia.stuckyi.presentation.viewmodel.splitMedia
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class MediaTimeTrimFragment : DaggerFragment() {

    @Inject
    lateinit var trimViewModel: StickerTrimViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var editorMediaPlayInfoViewModel: EditorViewModel3

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Holds every subscription made in onActivityCreated. onDestroyView calls clear rather than
     * dispose, so the same composite can accept subscriptions again if the view is recreated.
     */
    private val disposables = CompositeDisposable()

    companion object {

        // Attaches an empty arguments Bundle, so arguments is non-null from creation.
        fun newInstance(): MediaTimeTrimFragment =
            MediaTimeTrimFragment().apply {
                arguments = Bundle()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_media_time_trim, container, false)


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 복사
        requireView().findViewById<RoundedConstraintLayout>(ViewIds.copyLayout)
            .clicks()
            .filter { requireView().findViewById<ImageView>(ViewIds.copy).alpha == 1f }
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .flatMapMaybe {
                // Copies the media at strategyIndex. An error here completes the inner Maybe, so a
                // failed copy emits nothing and the click stream keeps running.
                mediaViewModel.copyMedia(
                    mediaViewModel.strategyIndex
                ).doOnError { it.printStackTrace() }.onErrorComplete()
            }
            .observeOn(mainThread())
            .doOnNext {
                // Selects the media whose hash arrives as the second element of the copy result.
                mediaViewModel.setSelectedInfo(it.second.hash)

                // 복제
                analyticsExecutor.logEvent(EventTracker.EventType.COPY)
            }
            .doOnNext { setCopyDeleteEnabled(mediaViewModel.mediaRepository.getMediaPlayInfoCount()) }
            .subscribe({

            }, {
                it.printStackTrace()
            }).addTo(disposables)

        // 나누기
        requireView().findViewById<RoundedConstraintLayout>(ViewIds.splitLayout)
            .clicks()
            .filter { requireView().findViewById<ImageView>(ViewIds.split).alpha == 1f }
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .flatMapMaybe {
                // Splits at the current frameCounter value, passing setSelectedInfo as one
                // callback and a no-op lambda as the other.
                mediaViewModel.splitMedia(mediaViewModel.frameCounter.get(), mediaViewModel::setSelectedInfo, {})
                    .doOnError { it.printStackTrace() }.onErrorComplete()
            }
            .doOnNext { setCopyDeleteEnabled(mediaViewModel.mediaRepository.getMediaPlayInfoCount()) }
            .doOnNext {
                // 나누기
                analyticsExecutor.logEvent(EventTracker.EventType.SPLIT)
            }
            .subscribe({

            }, {
                it.printStackTrace()
            }).addTo(disposables)

        // 삭제
        requireView().findViewById<RoundedConstraintLayout>(ViewIds.deleteLayout)
            .clicks()
            .filter { requireView().findViewById<ImageView>(ViewIds.delete).alpha == 1f }
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(mainThread())
            .doOnNext {
                // Playback is locked before removal only when the player reports ready.
                if (mediaViewModel.isPlayerReady()) {
                    mediaViewModel.setPlaybackLocked()
                }
            }
            .flatMapMaybe {
                mediaViewModel.removeMedia(
                    mediaViewModel.strategyIndex, notify = true
                ).doOnError { it.printStackTrace() }.onErrorComplete()
            }
            .observeOn(mainThread())
            .doOnNext {
                // After removal, the playhead is re-seeked. If it is at or beyond worldEndTime, it
                // moves 33_333 before the end, clamped at 0: an end of 1_000_000 gives 966_667,
                // and an end of 20_000 gives 0. Otherwise it seeks to the same position. Nothing
                // is sought when transitionFlow holds no value.
                mediaViewModel.transitionFlow.value?.let { timeline ->
                    if (timeline.timeline >= timeline.worldEndTime) {
                        mediaViewModel.seekTo(
                            (timeline.worldEndTime - 33_333).let { if (it < 0L) 0L else it }
                        )
                    } else {
                        mediaViewModel.seekTo(timeline.timeline)
                    }
                }

                // 삭제
                analyticsExecutor.logEvent(EventTracker.EventType.DELETE)
            }
            .doOnNext { setCopyDeleteEnabled(mediaViewModel.mediaRepository.getMediaPlayInfoCount()) }
            .subscribe({

            }, {
                it.printStackTrace()
            }).addTo(disposables)

        // current media index changed
        mediaViewModel.currentMediaPlayInfoChanged
            .observeOn(mainThread())
            .doOnNext { currentIndex ->
                if (mediaViewModel.strategyIndex == null) {
                    // With no strategyIndex, copy and delete are dimmed whatever index was
                    // emitted.
                    requireView().findViewById<ImageView>(ViewIds.copy).dim()
                    requireView().findViewById<ImageView>(ViewIds.delete).dim()
                }
            }
            .subscribe({ currentIndex ->

            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        // timeline changed
        mediaViewModel.transitionFlow
            .observeOn(mainThread())
            .doOnNext { timeline ->
                if (timeline.timeline < 500_000 || timeline.timeline > timeline.worldEndTime - 500_000) {
                    // Split is dimmed within 500_000 of either end of the timeline. With a
                    // worldEndTime of 3_000_000, any position below 500_000 or above 2_500_000
                    // dims it.
                    requireView().findViewById<ImageView>(ViewIds.split).dim()
                    return@doOnNext
                }

                // With no current item there is nothing to split, so the icon stays dimmed.
                val item = mediaViewModel.currentPlayInfo
                if (item == null) {
                    requireView().findViewById<ImageView>(ViewIds.split).dim()
                    return@doOnNext
                }

                // The position is mapped into the item's original time and must lie at least
                // 500_000 inside its trim range. With a trim of 0..2_000_000, an original time of
                // 1_800_000 leaves only 200_000, so split is dimmed.
                val originalTime = item.getOriginalPresentationTimeUs(timeline.timeline)
                if (originalTime - item.trimInfo.trimStartTimeUs < 500_000 ||
                    item.trimInfo.trimEndTimeUs - originalTime < 500_000) {
                    requireView().findViewById<ImageView>(ViewIds.split).dim()
                    return@doOnNext
                }

                // Split is undimmed only after all three checks pass.
                requireView().findViewById<ImageView>(ViewIds.split).undim()
            }
            .subscribe({ time ->

            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        // media list changed
        mediaViewModel.mediaRepository.observeMediaPlayInfos()
            .observeOn(mainThread())
            .doOnNext { list ->
                setCopyDeleteEnabled(list.size)
            }
            .subscribe({ list ->

            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }


    override fun onDestroyView() {
        // Subscriptions stop before the view is torn down, because their callbacks call
        // requireView, which throws once the view is gone.
        disposables.clear()
        super.onDestroyView()
    }


    /**
     * A count of zero dims copy and delete, and any other count undims both. This runs after each
     * action and on every media list emission, so the icons follow the list size.
     */
    private fun setCopyDeleteEnabled(count: Int) {
        if (count == 0) {
            requireView().findViewById<ImageView>(ViewIds.copy).dim()
            requireView().findViewById<ImageView>(ViewIds.delete).dim()
        } else {
            requireView().findViewById<ImageView>(ViewIds.copy).undim()
            requireView().findViewById<ImageView>(ViewIds.delete).undim()
        }
    }
}
