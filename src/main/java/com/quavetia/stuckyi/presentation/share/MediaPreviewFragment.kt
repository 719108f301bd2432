/*
 * Plays one video in a full-screen dialog. A caller builds it with newInstance, then sets the Uri
 * (setVideoViewItem or loadVideo) and the dismiss callback before showing it, because
 * onViewCreated reads videoUri only once. onViewCreated wires the close and play buttons and the
 * seek bar, starts playback when the VideoView is prepared, and polls the position every 100 ms
 * into the seek bar and played-time text. onDestroyView stops the poll and the player and drops
 * the view references, while onDismiss runs the callback.
 */
package com.quavetia.stuckyi.presentation.share

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.VideoView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import unnamed.PreviewPlayerBinding
import unnamed.StringUtils2
import java.util.concurrent.TimeUnit

/**
 * Full-screen preview of one video: plays it from the start, with play/pause, a seek bar and the
 * played and total time. The dismiss callback runs whenever the preview closes.
 */
class MediaPreviewFragment : AppCompatDialogFragment() {

    /**
     * While null, the VideoView gets no source, so it never prepares and the seek bar keeps no
     * range.
     */
    private var videoUri: Uri? = null
    private var dismissCallback: () -> Unit = {}
    private var binding: PreviewPlayerBinding? = null
    private var videoView: VideoView? = null
    private val disposables = CompositeDisposable()

    companion object Factory {
        fun newInstance(): MediaPreviewFragment {
            val dialog = MediaPreviewFragment()
            // Full-screen theme with no title bar, like the image preview.
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
            return dialog
        }
    }

    /** Previews a picked video. */
    fun setVideoViewItem(item: VideoViewItem) {
        videoUri = item.data.validUri
    }

    /** Previews a video by its Uri; the view fits it to the screen whatever its size. */
    fun loadVideo(uri: Uri, width: Int, height: Int) {
        videoUri = uri
    }

    fun setDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = PreviewPlayerBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding comes from onCreateView; without it none of the listeners are wired.
        val binding = binding ?: return
        val video = view.findViewById<VideoView>(R.id.preview_video)
        videoView = video

        // dismissAllowingStateLoss does not throw when the host's state was already saved.
        binding.closeButton.setOnClickListener { dismissAllowingStateLoss() }
        binding.playButton.setOnClickListener {
            // The icon is set after the toggle so it shows the new state.
            if (video.isPlaying) video.pause() else video.start()
            updatePlayIcon()
        }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The poll sets progress in code with fromUser false, so only a drag seeks the
                // video.
                if (fromUser) {
                    video.seekTo(progress)
                    binding.playTimeText.text = StringUtils2.formatSecondsFull(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // The seek bar counts in the VideoView's milliseconds: a 12,500 ms video gives max 12500,
        // and a drag to 6000 seeks to 6000 ms.
        video.setOnPreparedListener {
            binding.seekBar.max = video.duration
            binding.durationText.text = StringUtils2.formatSecondsFull(video.duration.toLong())
            video.start()
            updatePlayIcon()
        }
        // At completion isPlaying is false, so the icon goes back to play.
        video.setOnCompletionListener { updatePlayIcon() }
        videoUri?.let { video.setVideoURI(it) }

        // The played time follows the video about ten times a second while the view lives.
        Observable.interval(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // While paused, the seek bar stays where the user dragged it.
                if (video.isPlaying) {
                    binding.seekBar.progress = video.currentPosition
                    binding.playTimeText.text = StringUtils2.formatSecondsFull(video.currentPosition.toLong())
                }
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    private fun updatePlayIcon() {
        // After onDestroyView, videoView is null, so this reads false, and the null binding makes
        // the icon update do nothing.
        val playing = videoView?.isPlaying == true
        binding?.playButton?.setImageResource(if (playing) R.drawable.btn_timeline_pause else R.drawable.btn_timeline_play)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismiss path, whether the close button, back or outside dismissal.
        dismissCallback()
    }

    override fun onDestroyView() {
        // clear, unlike dispose, keeps the CompositeDisposable usable if the view is created
        // again, and stopping the poll first keeps a tick from touching the released view.
        disposables.clear()
        videoView?.stopPlayback()
        videoView = null
        binding = null
        super.onDestroyView()
    }
}
