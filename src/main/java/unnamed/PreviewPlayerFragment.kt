/*
 * A full-screen preview screen that borrows the editor view model's player while shown and gives
 * it back on teardown. onViewCreated binds the player, saves the current project phase and
 * switches to PREVIEW_PLAYER, then wires the play button, seek bar, close button and timeline
 * stream; onResume reads the total duration and starts playback. The view model's subjects
 * (playState, seekSubject, releaseRequests) are relayed to the player in bindPlayer, and the
 * player's drained timeline flows back into the view model. onDestroyView seeks back to
 * resumePosition, restores the saved phase and unbinds. As PlayerHost it also publishes the
 * laid-out surface rect and turns cached YUV frames into bitmaps.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import com.quavetia.plugin.media.compat.SizeCompat
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.engine.gl.drawer.PipTrimMatcher
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PlayerHost
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PreviewPlayerFragment : DaggerFragment(), PlayerHost {
    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    private var binding: PreviewPlayerBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView has inflated the layout.
     */
    private val requireBinding: PreviewPlayerBinding get() = binding!!

    private val disposables = CompositeDisposable()

    /**
     * Playhead position read in onResume; onDestroyView seeks back to it, or to 0 if onResume
     * returned early on an empty media list.
     */
    private var resumePosition: Long? = null

    /**
     * Total length in microseconds; it is the divisor when converting between seek bar progress
     * and time, and stays -1 until onResume finds media.
     */
    private var durationUs: Double = -1.0

    /**
     * Phase to restore on teardown, captured in onViewCreated before it is switched to
     * PREVIEW_PLAYER.
     */
    private var projectPhase = ProjectPhase.PLAY

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PreviewPlayerBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        if (mediaViewModel.isPlaying()) {
            mediaViewModel.setPlaybackLocked()
        }

        // The forced seek runs first; only in its onDone are playing and loading reset, the saved
        // phase restored, playback locked again and a plain seek to the same position issued.
        mediaViewModel.seekPlayback(
            resumePosition ?: 0,
            force = true,
            onDone = {
                mediaViewModel.playState.onNext(false)
                mediaViewModel.loadingSubject.onNext(true)
                mediaViewModel.setPhase(projectPhase)
                mediaViewModel.setPlaybackLocked()
                mediaViewModel.seekPlayback(resumePosition ?: 0)
            }
        )

        // Detaches the layout listener, marks the player not ready, pauses it and drops this
        // fragment as host.
        unbindPlayer()
        // Cleared after the prepare request, so the screen's subscriptions stay live until
        // teardown has been requested.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        val infos = mediaViewModel.getMediaPlayInfos()

        // With no media, duration and resume position keep their previous values and playback is
        // not started.
        if (infos.isEmpty()) {
            return
        }

        val position = mediaViewModel.transitionFlow.value?.timeline ?: 0
        // The last entry's world end time is taken as the length of the whole timeline.
        durationUs = infos[infos.lastIndex].worldEndTimeUs.toDouble()

        requireBinding.durationText.text = StringUtils2.formatSecondsFull(durationUs.toLong())

        resumePosition = position
        mediaViewModel.play()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindPlayer(view)
        // also hands back the phase read before setPhase overwrites it.
        projectPhase = mediaViewModel.projectPhase.also {
            mediaViewModel.setPhase(ProjectPhase.PREVIEW_PLAYER)
        }

        // The preview starts at the beginning with playing published as true and loading as false.
        mediaViewModel.seekPlayback(0)
        mediaViewModel.playState.onNext(true)
        mediaViewModel.loadingSubject.onNext(false)

        // Taps within 100 ms of an accepted tap are dropped, so a double tap does not toggle
        // twice.
        binding!!.playButton
            .clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::togglePlayback, ::printClickError)
            .addDisposable(disposables)

        mediaViewModel.playState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::updatePlayIcon, ::printPlayStateError)
            .addDisposable(disposables)

        mediaViewModel.transitionFlow
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::updateTimeline, ::printTimelineError)
            .addDisposable(disposables)

        requireBinding.seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set by updateTimeline arrives with fromUser false, so only drags seek
                // and playback updates do not loop back into seeks.
                if (fromUser) {
                    requireBinding.playButton.setImageResource(R.drawable.btn_common_stop)
                    // The seek bar runs from 0 to 10000 over the whole duration
                    val positionUs = (progress.toDouble() / 10000.0 * durationUs).toLong()

                    requireBinding.playTimeText.text = StringUtils2.formatSecondsFull(positionUs)
                    mediaViewModel.seekPlayback(positionUs)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}

        })

        // take(1) handles only the first close tap, so the back stack is popped once.
        binding!!.closeButton
            .clicks()
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleCloseClick)
            .addDisposable(disposables)
    }

    /**
     * While the player plays, a tap locks playback; otherwise it starts playback.
     */
    private fun togglePlayback(@Suppress("UNUSED_PARAMETER") any: Any) {
        if (mediaViewModel.isPlaying()) {
            mediaViewModel.setPlaybackLocked()
            return
        }

        mediaViewModel.play()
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
        if (!timeline.shouldApply()) {
            return
        }

        requireBinding.playTimeText.text = StringUtils2.formatSecondsFull(timeline.timeline)
        // Inverse of the seek bar mapping: timeline 5,000,000 over 20,000,000 gives progress 2500.
        requireBinding.seekBar.progress = (timeline.timeline / durationUs * 10000.0).toInt()
    }

    private fun printTimelineError(e: Throwable) {
        e.printStackTrace()
    }

    private fun handleCloseClick(@Suppress("UNUSED_PARAMETER") any: Any) {
        // Popping the back stack leads to onDestroyView, which restores the editor's player state.
        parentFragmentManager.popBackStack()
    }

    // ===== The editor's player view (PlayerHost) =====

    private val surfaceRect: BehaviorSubject<Rect> = BehaviorSubject.create()

    /**
     * A BehaviorSubject, so a new subscriber gets the last published rect at once.
     */
    override val surfaceRectChanged: Observable<Rect> get() = surfaceRect

    /**
     * Null until the view has a positive width and height; the rect is in window coordinates.
     */
    override val bounds: Rect?
        get() = view?.takeIf { it.width > 0 && it.height > 0 }?.let { v ->
            val location = IntArray(2)
            v.getLocationInWindow(location)
            Rect(location[0], location[1], location[0] + v.width, location[1] + v.height)
        }

    /** The last frame the player decoded of the clip under the playhead, as an ARGB bitmap. */
    override fun captureFrame(): Bitmap? = mediaViewModel.getPlayingMediaPlayInfo()?.let { frameOf(it.hash) }

    /** The preview's chroma key captures: one waiting for a PIP layer takes that layer's clip as the player last decoded it. */
    override val provider: ChromakeyState = ChromakeyState()

    private fun captureChromakey() {
        // Each PIP trim gets a matcher and a lazy frame source, so the frame is decoded only if
        // the provider asks for it.
        mediaViewModel.getTrims().filterIsInstance<PipTrim>().forEach { trim ->
            provider.applyFrame(PipTrimMatcher(trim)) { frameOf(trim.source.mediaPlayInfo.hash) }
        }
    }

    /** The last frame the player decoded of the clip with [hash], as an ARGB bitmap. */
    private fun frameOf(hash: Int): Bitmap? {
        val frame = mediaViewModel.trimManager.yuvDataCache.getYuvData(hash) ?: return null
        if (frame.isEmpty || !frame.isLayoutValid()) return null
        val width = frame.size.width
        val height = frame.size.height
        // Duplicates have their own position and limit, so reading does not disturb the cached
        // buffers; reads use absolute indices from each starting position.
        val y = frame.yBuffer.duplicate()
        val u = frame.uBuffer.duplicate()
        val v = frame.vBuffer.duplicate()
        val y0 = y.position()
        val u0 = u.position()
        val v0 = v.position()
        val pixels = IntArray(width * height)
        for (row in 0 until height) {
            for (col in 0 until width) {
                // Luma is offset by 16 and chroma by 128, as in BT.601 video-range YUV.
                val yy = (y.get(y0 + row * width + col).toInt() and 0xFF) - 16
                // Chroma planes are half size on each axis, one sample per 2x2 block: in a width-8
                // frame, row 3 col 5 uses chroma index 1*4+2 = 6.
                val chroma = (row / 2) * (width / 2) + col / 2
                val uu = (u.get(u0 + chroma).toInt() and 0xFF) - 128
                val vv = (v.get(v0 + chroma).toInt() and 0xFF) - 128
                val r = (1.164f * yy + 1.596f * vv).toInt().coerceIn(0, 255)
                val g = (1.164f * yy - 0.392f * uu - 0.813f * vv).toInt().coerceIn(0, 255)
                val b = (1.164f * yy + 2.017f * uu).toInt().coerceIn(0, 255)
                // Color.rgb sets alpha to 255, so every pixel is opaque.
                pixels[row * width + col] = Color.rgb(r, g, b)
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Becomes the editor's player view: the view model's player follows play, pause, seeks and
     * release requests, the playhead follows the player, and the player is ready once the view
     * is laid out.
     */
    private fun bindPlayer(view: View) {
        // Registers this fragment so the view model can reach its bounds, frames and surface
        // changes.
        mediaViewModel.playerHost = this
        val player = mediaViewModel.player
        // Start and prepare only when the player is not yet initialized, so a player already
        // running for the editor is reused.
        if (!player.isInitialized()) {
            player.start()
            player.prepare()
        }
        view.addOnLayoutChangeListener(layoutListener)
        // distinctUntilChanged keeps a repeated true from restarting playback; play resumes from
        // the view model's frame counter.
        mediaViewModel.playState
            .distinctUntilChanged()
            .subscribe({ playing ->
                if (playing) player.play(mediaViewModel.frameCounter.get()) else player.pause()
            }, ::printPlayStateError)
            .addDisposable(disposables)
        mediaViewModel.seekSubject
            .subscribe({ timeUs ->
                if (mediaViewModel.isPlaying()) player.play(timeUs) else player.seek(timeUs)
            }, ::printPlayStateError)
            .addDisposable(disposables)
        mediaViewModel.releaseRequests
            .subscribe({ hash ->
                if (hash == EditorViewModel2.ALL_MEDIA) {
                    player.reset()
                } else {
                    mediaViewModel.findMediaPlayInfo(hash)?.let { player.removeMedia(it, true) }
                }
            }, ::printPlayStateError)
            .addDisposable(disposables)
        // The player's reported position is applied on the main thread, which in turn drives
        // transitionFlow and updateTimeline.
        player.drainTimelineSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mediaViewModel.applyPlaybackPosition(it.timeline) }, ::printTimelineError)
            .addDisposable(disposables)
        mediaViewModel.requestRefresh
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ captureChromakey() }, ::printPlayStateError)
            .addDisposable(disposables)
        // Reaching the natural end of the media locks playback, as a pause tap does.
        player.naturalEosSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mediaViewModel.setPlaybackLocked() }, ::printPlayStateError)
            .addDisposable(disposables)
    }

    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        val rect = bounds ?: return@OnLayoutChangeListener
        if (surfaceRect.value == rect) return@OnLayoutChangeListener
        mediaViewModel.pipRect = rect
        mediaViewModel.setSurfaceSize(SizeCompat(rect.width(), rect.height()))
        mediaViewModel.previewSize = SizeCompat(rect.width(), rect.height())
        // The video surface is the project's canvas at its ratio, fitted into the preview.
        mediaViewModel.project?.configuration?.projectRatio?.let { mediaViewModel.getSurfaceController()?.changeRatio(it) }
        // The rect is published and the player marked ready only after the view model's sizes and
        // ratio are updated.
        surfaceRect.onNext(rect)
        mediaViewModel.setPlayerReady(true)
    }

    private fun unbindPlayer() {
        view?.removeOnLayoutChangeListener(layoutListener)
        mediaViewModel.setPlayerReady(false)
        mediaViewModel.player.pause()
        // Clears the host only if it is still this fragment, so a host registered since is kept.
        if (mediaViewModel.playerHost === this) {
            mediaViewModel.playerHost = null
        }
    }

    companion object {
        val logTag = "PreviewPlayerFragment"

        /**
         * Created with an empty arguments bundle; the fragment reads nothing from it.
         */
        fun newInstance(): PreviewPlayerFragment {
            return PreviewPlayerFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
