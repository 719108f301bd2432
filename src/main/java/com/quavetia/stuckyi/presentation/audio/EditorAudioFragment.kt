package com.quavetia.stuckyi.presentation.audio

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.addAudioTrim
import com.quavetia.stuckyi.presentation.viewmodel.pushHistory
import com.quavetia.stuckyi.presentation.viewmodel.refreshTimeline
import com.quavetia.stuckyi.presentation.viewmodel.totalDuration
import com.quavetia.stuckyi.stack.EditorLabel
import unnamed.AudioEditorFragment
import unnamed.BackPressHandler
import unnamed.WavAudioRecorder
import java.io.File

/**
 * The voice recording screen of the sound sub menu: a button starts recording at the playhead and
 * stops it; the recording becomes a RECORD sound trim from that time on, as long as it lasted (cut
 * at the project's end). Back while recording stops and drops the recording.
 */
class EditorAudioFragment : Fragment(), BackPressHandler {

    companion object {
        fun newInstance(): EditorAudioFragment = EditorAudioFragment()
    }

    private var recorder: WavAudioRecorder? = null
    private var startTimeUs = 0L
    private var startedAtMs = 0L

    private val mediaViewModel: EditorViewModel2
        get() = (parentFragment as AudioEditorFragment).mediaViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val button = Button(inflater.context).apply {
            text = getString(R.string.record_btn)
            setOnClickListener { if (recorder == null) startRecording() else stopRecording(keep = true) }
        }
        return FrameLayout(inflater.context).apply {
            addView(button, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    private fun startRecording() {
        mediaViewModel.setPlaybackLocked()
        startTimeUs = mediaViewModel.frameCounter.get()
        startedAtMs = System.currentTimeMillis()
        recorder = WavAudioRecorder(FileCachePaths(requireContext()), "record_${startedAtMs}", mediaViewModel.projectId).also {
            it.startRecording()
        }
    }

    /** Stops the recorder; with [keep] the file becomes a sound trim at the time recording began. */
    private fun stopRecording(keep: Boolean) {
        val current = recorder ?: return
        recorder = null
        val path = current.stopRecording()
        val durationUs = ((System.currentTimeMillis() - startedAtMs) * 1000L)
            .coerceAtMost(mediaViewModel.totalDuration() - startTimeUs)
        if (!keep || durationUs <= 0L || !File(path).exists()) {
            File(path).delete()
            return
        }
        mediaViewModel.addAudioTrim(
            System.currentTimeMillis(),
            path,
            current.fileName,
            startTimeUs,
            durationUs,
            0L,
            durationUs,
            durationUs,
            1.0,
            false,
            false,
            AudioTrim.AudioType.RECORD,
            com.quavetia.plugin.media.model.component.ColorConstant.AUDIO_RECORD_COLOR
        )
        mediaViewModel.refreshTimeline()
        mediaViewModel.pushHistory(EditorLabel.MusicLabel.RecordLabel)
    }

    override fun onBackPressed(): Boolean {
        stopRecording(keep = false)
        parentFragmentManager.popBackStack()
        return true
    }

    override fun onDestroyView() {
        stopRecording(keep = false)
        super.onDestroyView()
    }
}
