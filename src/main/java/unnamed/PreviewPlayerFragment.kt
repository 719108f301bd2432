package unnamed

import android.os.Bundle
import io.reactivex.android.schedulers.AndroidSchedulers
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PreviewPlayerFragment : DaggerFragment() {
    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    private var binding: PreviewPlayerBinding? = null
    /**
     * Throws when binding is null, i.e. before onCreateView.
     */
    private val requireBinding: PreviewPlayerBinding get() = binding!!

    private val disposables = CompositeDisposable()

    private var resumePosition: Long? = null

    private var durationUs: Double = -1.0

    private var projectPhase = ProjectPhase.PLAY

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PreviewPlayerBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        if (mediaViewModel.isPlayerReady2) {
            mediaViewModel.setPlaybackLocked()
        }

        // Prepares for rendering at the position saved in onResume, or 0 if none was saved. Once
        // prepared, it marks playback as stopped and loading, restores the saved phase, pauses and
        // seeks back to that position.
        mediaViewModel.prepareAt(
            resumePosition ?: 0,
            forRendering = true,
            onPrepared = {
                mediaViewModel.playingSubject.onNext(false)
                mediaViewModel.loadingState.onNext(true)
                mediaViewModel.setProjectPhase(projectPhase)
                mediaViewModel.setPlayerPaused(true)
                mediaViewModel.seekPlayback(resumePosition ?: 0)
            }
        )

        // Disposed after the prepare request, so the screen's subscriptions stay live until
        // teardown has been requested.
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        val infos = mediaViewModel.mediaPlayInfos

        // With no media infos, durationUs and resumePosition keep their earlier values and
        // playback is not started.
        if (infos.isEmpty()) {
            return
        }

        val position = mediaViewModel.transitionFlow.value?.timeline ?: 0
        // The total duration is the world end time of the last media info.
        durationUs = infos[infos.lastIndex].worldEndTimeUs.toDouble()

        requireBinding.durationText.text = helper.formatSecondsFull(durationUs.toLong())

        resumePosition = position
        mediaViewModel.startPlayback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saves the phase in effect before this screen switches to PREVIEW_PLAYER, so
        // onDestroyView can put it back.
        projectPhase = mediaViewModel.projectPhase.also {
            mediaViewModel.setProjectPhase(ProjectPhase.PREVIEW_PLAYER)
        }

        mediaViewModel.seekPlayback(0)
        mediaViewModel.playingSubject.onNext(true)
        mediaViewModel.loadingState.onNext(false)

        // throttleFirst passes only the first tap in each 100 ms window.
        binding!!.playButton
            .clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::togglePlayback, ::printClickError)
            .addDisposable(disposables)

        mediaViewModel.playingState2
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::updatePlayIcon, ::printPlayStateError)
            .addDisposable(disposables)

        mediaViewModel.transitionFlow
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::updateTimeline, ::printTimelineError)
            .addDisposable(disposables)

        requireBinding.seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    requireBinding.playButton.setImageResource(R.drawable.btn_common_stop)
                    // The seek bar runs from 0 to 10000 over the whole duration
                    val positionUs = (progress.toDouble() / 10000.0 * durationUs).toLong()

                    requireBinding.playTimeText.text = helper.formatSecondsFull(positionUs)
                    mediaViewModel.prepareAt(positionUs)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}

        })

        // take(1) pops the back stack for the first close tap only.
        binding!!.closeButton
            .clicks()
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleCloseClick)
            .addDisposable(disposables)
    }

    /**
     * When the player is ready, a tap locks playback; otherwise it starts playback.
     */
    private fun togglePlayback(@Suppress("UNUSED_PARAMETER") any: Any) {
        if (mediaViewModel.isPlayerReady2) {
            mediaViewModel.setPlaybackLocked()
            return
        }

        mediaViewModel.startPlayback()
    }

    private fun printClickError(e: Throwable) {
        e.printStackTrace()
    }

    private fun updatePlayIcon(isPlaying: Boolean) {
        if (isPlaying) {
            requireBinding.playButton.setImageResource(R.drawable.btn_common_stop)
        } else {
            requireBinding.playButton.setImageResource(R.drawable.btn_common_play)
        }
    }

    private fun printPlayStateError(e: Throwable) {
        e.printStackTrace()
    }

    private fun updateTimeline(timeline: Timeline2) {
        // Timelines that shouldApply() rejects leave the time text and seek bar unchanged.
        if (!timeline.shouldApply()) {
            return
        }

        requireBinding.playTimeText.text = helper.formatSecondsFull(timeline.timeline)
        // Maps the position onto the 0 to 10000 seek bar range, e.g. 2,500,000 of 10,000,000 gives
        // 2500.
        requireBinding.seekBar.progress = (timeline.timeline / durationUs * 10000.0).toInt()
    }

    private fun printTimelineError(e: Throwable) {
        e.printStackTrace()
    }

    private fun handleCloseClick(@Suppress("UNUSED_PARAMETER") any: Any) {
        parentFragmentManager.popBackStack()
    }

    companion object {
        val logTag = "PreviewPlayerFragment"

        fun newInstance(): PreviewPlayerFragment {
            return PreviewPlayerFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
