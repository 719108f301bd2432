/*
 * Lets the user set fade-in and fade-out lengths for the selected audio trim with two seek bars,
 * where one tick is a tenth of a second. onViewCreated copies the trim from SoundPickerViewModel
 * into AudioFadeEditor, then bindFadeValues fills the bars and labels and attaches their
 * listeners. Releasing a bar stores the value in AudioFadeEditor and narrows EditorViewModel2's
 * playback range through applyFadeRange. The confirm bar's back and submit clicks each act once
 * and then pop the back stack, while fadeChannelState emissions push the edited trim back to
 * EditorViewModel2.
 */
package com.quavetia.stuckyi.presentation.audio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import javax.inject.Inject
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.stack.EditorLabel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import unnamed.BindingFragment
import unnamed.FragmentAudioFadeBinding
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.reactive.asFlow

class AudioFadeFragment : BindingFragment<FragmentAudioFadeBinding>(AudioFadeBindingInflater) {

    /**
     * Emptied by cleanUp when the view is destroyed.
     */
    private val viewCache = mutableMapOf<Int, View>()

    @Inject
    lateinit var viewModel: AudioFadeEditor

    @Inject
    lateinit var audioSectionViewModel: SoundPickerViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    private fun bindFadeValues() {
        with(binding) {

            // Both bars share one maximum, so fade in and fade out have the same upper bound in
            // ticks.
            val maxFade = viewModel.getMaxFadeTicks()
            sbFadeIn.max = maxFade
            sbFadeOut.max = maxFade
            sbFadeIn.progress = viewModel.getFadeInTicks()
            sbFadeOut.progress = viewModel.getFadeOutTicks()
            // The bubble turns ticks into seconds with one decimal, so progress 25 shows "2.5s".
            sbFadeIn.setTextCallback { progress, _ -> "${String.format("%.1f", progress / 10.0f)}s" }
            sbFadeOut.setTextCallback { progress, _ -> "${String.format("%.1f", progress / 10.0f)}s" }
            // The labels start from the view model's seconds values, not from the bars' tick
            // progress.
            tvFadeInTime.text = "${String.format("%.1f", viewModel.fadeInSeconds)}s"
            // tvFadeOutTime shows the fade-out value, here and in the fade-out listener.
            tvFadeOutTime.text = "${String.format("%.1f", viewModel.fadeOutSeconds)}s"
            sbFadeIn.setOnSeekBarChangeListener(object :
                TextBubbleSeekBar.ProgressListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only drags by the user refresh the label; nothing is stored in the view
                    // model until the touch ends.
                    if (fromUser) {
                        val currentProgress = seekBar!!.progress / 10.0f
                        tvFadeInTime.text = "${String.format("%.1f", currentProgress)}s"
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Playback is locked as soon as a drag begins.
                    mediaViewModel.setPlaybackLocked()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // The value is committed only on release, converted to seconds, so progress 30
                    // becomes 3.0f.
                    val startProgress = seekBar!!.progress / 10.0f
                    viewModel.setFadeIn(startProgress)
                    // true tells computeFadeBounds that the fade-in side changed.
                    applyFadeRange(true)
                }
            })


            sbFadeOut.setOnSeekBarChangeListener(object :
                TextBubbleSeekBar.ProgressListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    if (fromUser) {
                        val currentProgress = seekBar!!.progress / 10.0f
                        tvFadeOutTime.text = "${String.format("%.1f", currentProgress)}s"
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    mediaViewModel.setPlaybackLocked()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    val startProgress = seekBar!!.progress / 10.0f
                    viewModel.setFadeOut(startProgress)
                    // false marks the fade-out side for computeFadeBounds.
                    applyFadeRange(false)
                }
            })

        }
    }

    /**
     * Asks AudioFadeEditor for a start and end pair, based on the project duration in microseconds
     * and on which fade changed, and sets that pair as the editor's playback range.
     */
    private fun applyFadeRange(isStartUpdate: Boolean){
        mediaViewModel.setPlaybackLocked()
        val range = viewModel.computeFadeBounds(mediaViewModel.projectDurationUs, isStartUpdate)
        mediaViewModel.setPlaybackRange(range.first, range.second)
    }

    // Pushes the edited trim back to the editor and optionally records an undo label
    private fun applyTrimUpdate(addLabel: Boolean) {
        // Playback is locked here only when it is playing.
        if (mediaViewModel.isPlaying()) {
            mediaViewModel.setPlaybackLocked()
        }
        val trim = viewModel.selectedTrimItem
        // When no trim is selected, no event is emitted and nothing is recorded.
        if (trim != null) {
            mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.Update(trim))
            mediaViewModel.selectTrim(trim)
            if (addLabel) {
                mediaViewModel.onStackChanged(EditorLabel.MusicLabel.SoundFadeLabel)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no trim there is nothing to edit, so the fragment leaves at once and the return
        // skips all binding.
        if (audioSectionViewModel.trim == null) {
            parentFragmentManager.popBackStack()
            return
        }
        // The cast throws if the picked trim is not an AudioTrim.
        viewModel.setSelectedTrim(audioSectionViewModel.trim!! as AudioTrim)
        with(binding) {
            bindFadeValues()
            // take(1) lets a repeated tap run applyFadeSettings and popBackStack only once.
            cvConfirmBar.navigateClick.asFlow()
                .take(1)
                .onEach {
                    viewModel.applyFadeSettings()
                    parentFragmentManager.popBackStack()
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)
            cvConfirmBar.submitClick.asFlow()
                .take(1)
                .onEach {
                    // Submit applies the fade with saving enabled before closing.
                    viewModel.launchFadeUpdate(isIntent = true, shouldSaveState = true)
                    parentFragmentManager.popBackStack()
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)

            // Each Boolean from fadeChannelState is passed as addLabel, deciding whether an undo
            // step is recorded.
            viewModel.fadeChannelState.onEach {
                applyTrimUpdate(it)
            }.launchIn(viewLifecycleOwner.lifecycleScope)
        }


    }

    override fun cleanUp() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cleanUp()

    }

    companion object {
        fun create(): AudioFadeFragment {
            return AudioFadeFragment()
        }
    }

    /**
     * Delegates to the binding's inflate reference so that BindingFragment receives a plain
     * three-argument function.
     */
    private object AudioFadeBindingInflater :
        Function3<LayoutInflater, ViewGroup?, Boolean, FragmentAudioFadeBinding> by FragmentAudioFadeBinding::inflate
}
