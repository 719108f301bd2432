/*
 * Runs the sound submenu of a timeline editor. It turns menu taps, trim drags and clicks from the
 * navigator, and events from the shared media view model into trim edits, seeks and child screens.
 * The current trim is held in selectedTrim and is set only through selectTrim, which also
 * re-evaluates which menu buttons are enabled. Most edits end with updateTrim and/or pushHistory
 * so the undo stack records them. Child screens are added by tag into R.id.frameLayout through
 * showChildFragment, and several of them get first chance at back presses. Stream subscriptions
 * are made in onRestoreState and bindViewModels and are collected into disposables.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.quavetia.plugin.media.common.SpeedUtil
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.plugin.media.soundtouch.SoundTouch
import com.quavetia.stuckyi.presentation.viewmodel.soundTouchOptions
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.TrackType2
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.usToSeconds
import unnamed.BackPressHandler
import com.quavetia.stuckyi.presentation.audio.AudioDetailFragment
import com.quavetia.stuckyi.presentation.audio.AudioFadeFragment
import com.quavetia.stuckyi.presentation.audio.AudioMarkFragment
import com.quavetia.stuckyi.presentation.audio.EditorAudioFragment
import com.quavetia.stuckyi.presentation.audio.MusicSpeedFragment
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import javax.inject.Inject
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.tts.TtsEditorFragment
import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.toast.TooltipView
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.refreshTimeline
import com.quavetia.stuckyi.presentation.viewmodel.totalDuration
import com.quavetia.stuckyi.presentation.viewmodel.pushHistory
import com.quavetia.stuckyi.presentation.viewmodel.pause
import com.quavetia.stuckyi.presentation.viewmodel.previewFrom
import com.quavetia.stuckyi.presentation.viewmodel.seekTo
import com.quavetia.stuckyi.presentation.viewmodel.moveTrim
import com.quavetia.stuckyi.presentation.viewmodel.shiftTrim
import com.quavetia.stuckyi.presentation.viewmodel.addAudioTrim
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.stack.StackChangeBus
import com.fendezo.vitacn.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * As a FrameListener it receives onFrameReady callbacks that move a trim edge and also seek
 * playback. Every cast of navigator to MediaLayerNavigatorBridge outside onNavigatorReady is a
 * hard cast, so it throws if the navigator is null or of another type.
 */
class AudioEditorFragment : SubMenuFragment<SubmenuSoundBinding>(), FrameListener {

    companion object {
        /**
         * Packs the start arguments read back in onActivityCreated. A null moveSubFragment or
         * focusTrimId is left out of the bundle. The reader then gets null for the string, and 0
         * from getInt for the id, and 0 counts as "no trim to focus".
         */
        fun newInstance(
            timeline: Long,
            isMusic: Boolean,
            moveSubFragment: String? = null,
            focusTrimId: Int? = null,
            isFromTimelineLayer: Boolean = false,
            clickExpandTrim: Boolean = false,
        ): AudioEditorFragment {
            return AudioEditorFragment().apply {
                arguments = Bundle().apply {
                    putLong("timeline", timeline)
                    putBoolean("isMusic", isMusic)
                    moveSubFragment?.let {
                        putString("moveSubFragment", it)
                    }
                    focusTrimId?.let {
                        putInt("focusTrimId", it)
                    }
                    putBoolean("isFromTimelineLayer", isFromTimelineLayer)
                    putBoolean("clickExpandTrim", clickExpandTrim)
                }
            }
        }
    }

    /**
     * Injected before use; reading either lateinit field earlier throws
     * UninitializedPropertyAccessException. audioViewModel passes the edited trim, trim layout and
     * timeline to child screens.
     */
    @Inject
    lateinit var audioViewModel: SoundPickerViewModel
    /**
     * Supplies the remaining TTS character count and usage limit for the menu, and the counter
     * that decides whether the edit tooltip is shown.
     */
    @Inject
    lateinit var ttsRepository: TtsUsageStore

    /**
     * Margin used by the Copy check (trim end ≤ totalDuration − minDuration), the cut and split
     * checks in updateTrimButtonStates, and the near-end check that disables adding new sounds.
     */
    private val minDuration = TrimConstant.MIN_DURATION
    private val menuType = EditorMenuType.SOUND

    override val editorMenuType get() = menuType

    /**
     * Converted to pixels once, when the fragment is constructed, and returned as itemPadding.
     */
    private val itemGap = DisplayUtil.dipToPx(4f).toInt()

    /**
     * In fit-to-screen mode the spare width is spread over five items of 42 dp, after 40 dp of
     * page padding. The result is clamped to 0..24 dp. Example at 3 px per dp on a 1080 px screen:
     * (1080 − 5·126 − 120) / 5 = 66, which is under the 72 px cap, so 66. On a screen too narrow
     * for five items the result goes negative and is clamped to 0. Otherwise a fixed 49 dp is
     * used.
     */
    override val itemSpacing: Int get() {
        return if (isFitToScreen()) {
            val screenWidth = DisplayUtil.getScreenSize().x
            val itemWidth = DisplayUtil.dipToPx(42f)
            val pagePadding = DisplayUtil.dipToPx(40f)
            val basePadding = ((screenWidth - itemWidth * 5 - pagePadding) / 5f).toInt()

            val maxPadding = DisplayUtil.dipToPx(24f).toInt()
            basePadding.coerceAtLeast(0).coerceAtMost(maxPadding)
        } else {
            DisplayUtil.dipToPx(49f).toInt()
        }
    }

    override val itemPadding: Int get() = itemGap

    /**
     * Assigned only in selectTrim. Null means nothing is selected and the submenu shows its
     * default item set.
     */
    private var selectedTrim: Trim<*>? = null

    /**
     * Frame callbacks differ from handle drags in two ways: they also seek the player (seekTrim =
     * true), and they record history under the label the event carries.
     */
    override fun onFrameReady(id: Int, timelineTime: Long, isStartPoint: Boolean, eventType: EditorLabel) {
        seekToTrimBoundary(id, timelineTime, isStartPoint, eventType = eventType, seekTrim = true)
    }

    /**
     * Asks moveTrim to move the start or end edge of trim id, and returns if it yields no trim.
     * The navigator then animates to the new edge. With seekTrim set, the player is also seeked
     * there with a forced media-layer update. Handle drags pass seekTrim = false, so only the
     * navigator moves. Copy availability is then recomputed for the trim's new end before the
     * change is stored and recorded.
     */
    private fun seekToTrimBoundary(id: Int, timelineTime: Long, isStartPoint: Boolean, eventType: EditorLabel = EditorLabel.MusicLabel.TrimMusicToastLabel, seekTrim: Boolean = false) {
        val trim = mediaViewModel.moveTrim(id, TrimType.Audio, timelineTime, isStartPoint, true).second ?: return
        if (isStartPoint) {
            val startPresentationTimeUsInWorld = trim.anchor.startPresentationTimeUsInWorld
            navigator?.createAnimator(startPresentationTimeUsInWorld)
            if (seekTrim) {
                mediaViewModel.seekTo(startPresentationTimeUsInWorld, updateMediaLayer = true, forceUpdate = true)
            }
        } else {
            val endPresentationTimeUs = trim.anchor.endPresentationTimeUs
            navigator?.createAnimator(endPresentationTimeUs)
            if (seekTrim) {
                mediaViewModel.seekTo(endPresentationTimeUs, updateMediaLayer = true, forceUpdate = true)
            }
        }
        // Copy places the duplicate right after the trim, so it is offered only while the trim
        // ends at least minDuration before the total duration. With total T and trim end T −
        // minDuration it is still enabled; one microsecond later it is disabled.
        if (trim.anchor.endPresentationTimeUs <= mediaViewModel.totalDuration() - minDuration) {
            subMenu.enable(EditorMenuItem.CopyTabButton())
        } else {
            subMenu.disable(EditorMenuItem.CopyTabButton())
        }
        mediaViewModel.updateTrim(trim) // moveTrim changed it in place: the undo stack records it
        mediaViewModel.pushHistory(eventType)
    }

    /**
     * Enables each cut and split button only when the playhead leaves at least minDuration of the
     * selected trim on the relevant side. Checks are strict. With start s, end e and playhead t:
     * CutUntilNow needs t > s + m and CutFromNow needs t < e − m. Split needs both, so one piece
     * of at least m remains on each side of the cut. Example: at t = s + m exactly, CutUntilNow
     * and Split are off and CutFromNow is on if e − s > 2m.
     */
    private fun updateTrimButtonStates(timelineTime: Long, minDuration: Long = TrimConstant.MIN_DURATION) {
        // With no selection the buttons keep whatever state they last had.
        val trim = selectedTrim ?: return

        if (timelineTime > trim.anchor.startPresentationTimeUsInWorld + minDuration) {
            subMenu.enable(EditorMenuItem.CutUntilNowTabButton())
        } else {
            subMenu.disable(EditorMenuItem.CutUntilNowTabButton())
        }

        if (timelineTime < trim.anchor.endPresentationTimeUs - minDuration) {
            subMenu.enable(EditorMenuItem.CutFromNowTabButton())
        } else {
            subMenu.disable(EditorMenuItem.CutFromNowTabButton())
        }

        if (timelineTime > trim.anchor.startPresentationTimeUsInWorld + minDuration && timelineTime < trim.anchor.endPresentationTimeUs - minDuration) {
            subMenu.enable(EditorMenuItem.SplitTabButton())
        } else {
            subMenu.disable(EditorMenuItem.SplitTabButton())
        }
    }

    /**
     * Enables the Speed button only when stored sound-touch options exist for this trim id and
     * SoundTouch.isEffective reports an audible change. The tempo passed to isEffective is derived
     * from the stored tempo and rate. A trim with no stored options always gets the button
     * disabled.
     */
    private fun updateAudioEffectState(trim: AudioTrim) {
        val editProperty = mediaViewModel.soundTouchOptions.find(trim.id)
        val isChanged = if (editProperty != null) {
            SoundTouch.isEffective(SpeedUtil.toTempo(editProperty.tempo, editProperty.rate), editProperty.pitch)
        } else {
            false
        }
        if (isChanged) {
            subMenu.enable(EditorMenuItem.SpeedButton())
        } else {
            subMenu.disable(EditorMenuItem.SpeedButton())
        }
    }

    /**
     * Handles trim edit events from the view model. The fragment argument is always this instance.
     * Selection follows the event trim unless the navigator is on a media track; a null trim there
     * clears the selection. A null trim stops before the navigator update. Update events pass true
     * as the second argument and other event kinds pass false. The timeline refresh runs last so
     * it sees the updated trim.
     */
    private fun onMediaEditEvent(fragment: AudioEditorFragment, event: EditorViewModel2.EditableTrimEvent) {
        val bridge = fragment.navigator as MediaLayerNavigatorBridge
        if (bridge.currentTrackType() !is TrackType2.MediaTrack) {
            fragment.selectTrim(event.trim)
        }
        bridge.updateTrim(event.trim ?: return, event is EditorViewModel2.EditableTrimEvent.Update, event.payload)

        fragment.mediaViewModel.refreshTimeline()
    }

    /**
     * When the last child screen is popped, the view model's submenu selection goes back to
     * NoneButton, so no edit screen stays marked as active.
     */
    private fun onBackStackChanged(fragment: AudioEditorFragment) {
        if (fragment.childFragmentManager.backStackEntryCount == 0) {
            fragment.mediaViewModel.selectSubMenu(EditorMenuItem.NoneButton())
        }
    }

    // Moves the playhead to the nearer edge of the selected trim when it lies outside of it
    private fun seekToTrimEdge() {
        // Playhead snapping only makes sense while the editor is shown, and only with a trim
        // selected.
        if (!isEditorVisible()) return

        if (selectedTrim == null) return

        // A playhead already inside the trim is left alone.
        if (selectedTrim!!.anchor.contains(mediaViewModel.frameCounter.get())) return

        // Compares the distance from the playhead to each edge. Example: trim 4 s–8 s and playhead
        // at 3 s gives 1 s against 5 s, so it snaps to the start. A playhead at 9 s snaps to the
        // end. Equal distances go to the end.
        if (abs(mediaViewModel.frameCounter.get() - selectedTrim!!.anchor.startPresentationTimeUsInWorld) < abs(mediaViewModel.frameCounter.get() - selectedTrim!!.anchor.endPresentationTimeUs)) {
            navigator?.createAnimator(selectedTrim!!.anchor.startPresentationTimeUsInWorld)
            mediaViewModel.seekTo(selectedTrim!!.anchor.startPresentationTimeUsInWorld)
            // The timestamp label is set directly to the snapped time, so it matches the new
            // playhead position.
            commonBinding.currentTimeStampView.setCurrentTime(selectedTrim!!.anchor.startPresentationTimeUsInWorld)
        } else {
            mediaViewModel.seekTo(selectedTrim!!.anchor.endPresentationTimeUs)
            navigator?.createAnimator(selectedTrim!!.anchor.endPresentationTimeUs)
            commonBinding.currentTimeStampView.setCurrentTime(selectedTrim!!.anchor.endPresentationTimeUs)
        }
    }

    /**
     * Null timeline values are skipped; otherwise the cut and split buttons are re-evaluated
     * against the new playhead time.
     */
    private fun onTimelineChanged(fragment: AudioEditorFragment, timelineTime: Timeline2?) {
        if (timelineTime != null) {
            fragment.updateTrimButtonStates(timelineTime.timeline)
        }
    }

    /**
     * For a trim, the submenu is rebuilt for it. TTS is reported available when any characters
     * remain, and Copy and the effect button are re-evaluated. A null trim resets the submenu
     * type.
     */
    private fun selectTrim(trim: Trim<*>?) {
        if (trim != null) {
            subMenu.applyTrim(trim, ttsRepository.getRemainingCharCount() > 0, ttsRepository.getTtsUsedLimit())
            if (trim.anchor.endPresentationTimeUs <= mediaViewModel.totalDuration() - minDuration) {
                subMenu.enable(EditorMenuItem.CopyTabButton())
            } else {
                subMenu.disable(EditorMenuItem.CopyTabButton())
            }
            (trim as? AudioTrim)?.let {
                updateAudioEffectState(it)
            }
        } else {
            subMenu.resetMenuType()
        }
        // The field must be assigned before updateTrimButtonStates runs, because that method reads
        // selectedTrim. After a reset to null it returns early and changes no button.
        this.selectedTrim = trim
        updateTrimButtonStates(subMenu.currentTime())
    }

    /**
     * True once the playhead is within minDuration of the world end. Example: world end 60 000 000
     * µs, so any playhead above 60 000 000 − minDuration gives true.
     */
    private fun isNearEnd(fragment: AudioEditorFragment, timelineTime: Timeline2) =
        timelineTime.timeline > timelineTime.worldEndTime - fragment.minDuration

    /**
     * Near the end there is no room for a new sound, so the buttons that add music, sound effects
     * and recordings are disabled together, and re-enabled together otherwise.
     */
    private fun onSubMenuEnabledChanged(fragment: AudioEditorFragment, disable: Boolean) {
        if (disable) {
            fragment.subMenu.disableAll(listOf(EditorMenuItem.MusicButton(), EditorMenuItem.SoundEffectButton(), EditorMenuItem.RecordButton()))
        } else {
            fragment.subMenu.enableAll(listOf(EditorMenuItem.MusicButton(), EditorMenuItem.SoundEffectButton(), EditorMenuItem.RecordButton()))
        }
    }

    /**
     * The dialog is kept in the dialog field, and its confirm button routes the tapped view to
     * onOkClick.
     */
    private fun showResourceErrorDialog() {
        val builder = ConfirmDialog.Builder(
            requireActivity(),
            getString(R.string.resource_loading_error_popup_first_desc)
        )
        builder.setConfirmButton(getString(R.string.ok_btn), builder.defaultConfirmColor) { this.onOkClick(it) }
        dialog = ConfirmDialog(builder)
        dialog!!.show()
    }

    /**
     * Inflated without attaching; the parent is used only for layout params.
     */
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SubmenuSoundBinding {
        return SubmenuSoundBinding.inflate(inflater, parent, false)
    }

    /**
     * Playback is paused and the tooltip hidden before any menu action, so edits and seeks work on
     * a still frame.
     */
    override fun onItemSelected(subMenuItem: EditorMenuItem) {

        if (mediaViewModel.isPlaying()) {
            mediaViewModel.pause()
        }

        binding.tooltip.hide()

        when (subMenuItem) {
            is EditorMenuItem.MusicButton -> {
                // Music and sound effects share the tag "AudioChooserFragment", so only one
                // chooser exists at a time. If one is already open, showChildFragment shows that
                // instance again and the factory (with its argument) is not called.
                showChildFragment(R.id.frameLayout, "AudioChooserFragment", true) {
                    AudioSelectFragment.newInstance(2)
                }
                eventLogger.logEvent(EventTracker.EventType.SOUNDMENU_1_DEPTH_MUSIC)
            }

            is EditorMenuItem.SoundEffectButton -> {
                showChildFragment(R.id.frameLayout, "AudioChooserFragment", true) {
                    AudioSelectFragment.newInstance(3)
                }
                eventLogger.logEvent(EventTracker.EventType.SOUNDMENU_1_DEPTH_EFFECT)
            }

            is EditorMenuItem.RecordButton -> {
                showChildFragment(R.id.frameLayout, "EditorAudioFragment", true) {
                    EditorAudioFragment.newInstance()
                }
                eventLogger.logEvent(EventTracker.EventType.SOUNDMENU_RECORD)
            }

            is EditorMenuItem.TrimButton -> {
                // Edit screens read the trim from audioViewModel, so it is set before the screen
                // opens. selectSubMenu marks which edit is active until the back stack empties.
                audioViewModel.setEditingTrim(selectedTrim)
                mediaViewModel.selectSubMenu(subMenuItem)
                showChildFragment(R.id.frameLayout, "AudioDetailFragment", true) {
                    AudioDetailFragment.newInstance()
                }
            }

            is EditorMenuItem.CopyTabButton -> {
                // A disabled Copy button only shows its label as a toast and returns.
                if (subMenuItem.isEnabled) {
                    val trim = selectedTrim
                    if (trim != null) {
                        eventLogger.logEvent(EventTracker.EventType.MUSIC_COPY)
                        (trim as? AudioTrim)?.let {
                            // copy() may return null; the copy is then skipped with no history
                            // entry.
                            val copyTrim = it.copy()
                            if (copyTrim != null) {
                                // The copy's log data is rebuilt with false as its first flag,
                                // while id, eid and category are carried over.
                                val musicLogData = copyTrim.source.musicLogData?.let { logData ->
                                    AudioTrim.MusicLogData(false, logData.id, logData.eid, logData.categoryId)
                                }
                                // The duplicate starts right after the original plus a 1000 µs
                                // gap, and is cut at the world end. Example: start 5 000 000 and
                                // duration 3 000 000 give a copy start of 8 001 000. With world
                                // end 10 000 000, 3 000 000 + 8 001 000 exceeds it, so the
                                // duration becomes 1 999 000.
                                val delay = 1000L
                                val startPresentationTimeUsInWorld =
                                    copyTrim.anchor.startPresentationTimeUsInWorld + copyTrim.anchor.duration + delay
                                var duration = copyTrim.anchor.duration
                                val purchaseDuration =
                                    (mediaViewModel.transitionFlow.value as Timeline2?)?.worldEndTime ?: 0L
                                if (duration + startPresentationTimeUsInWorld > purchaseDuration) {
                                    duration = purchaseDuration - startPresentationTimeUsInWorld
                                }
                                // The source fields are copied unchanged. The creation callback
                                // then checks Copy for the new trim and moves the timestamp,
                                // player and navigator to the new trim's start.
                                mediaViewModel.addAudioTrim(
                                    System.currentTimeMillis(),
                                    copyTrim.source.filePath,
                                    copyTrim.source.fileName,
                                    startPresentationTimeUsInWorld,
                                    duration,
                                    copyTrim.source.startPresentation,
                                    copyTrim.source.duration,
                                    copyTrim.source.totalDuration,
                                    copyTrim.source.audioAmpRate,
                                    copyTrim.source.useFadeIn,
                                    copyTrim.source.useFadeOut,
                                    copyTrim.source.audioType,
                                    copyTrim.color,
                                    musicLogData = musicLogData,
                                    markList = copyTrim.source.markList,
                                    speed = copyTrim.source.speed,
                                    pitch = copyTrim.source.pitch,
                                    internalSourceType = copyTrim.source.internalSourceType,
                                    epidemicRecordingId = copyTrim.source.epidemicRecordingId,
                                    ttsText = copyTrim.source.ttsText,
                                    fadeInTime = copyTrim.source.fadeInTime,
                                    fadeOutTime = copyTrim.source.fadeOutTime,
                                    voiceChangeAssetPath = copyTrim.source.voiceChangeAssetPath,
                                    voiceChangeAssetId = copyTrim.source.voiceChangeAssetId,
                                    onTrimCreated = { createdTrim ->
                                        if (createdTrim.anchor.endPresentationTimeUs <= mediaViewModel.totalDuration() - minDuration) {
                                            subMenu.enable(EditorMenuItem.CopyTabButton())
                                        } else {
                                            subMenu.disable(EditorMenuItem.CopyTabButton())
                                        }

                                        commonBinding.currentTimeStampView.setCurrentTime(createdTrim.anchor.startPresentationTimeUsInWorld)
                                        mediaViewModel.seekTo(createdTrim.anchor.startPresentationTimeUsInWorld)
                                        navigator?.createAnimator(createdTrim.anchor.startPresentationTimeUsInWorld)
                                    }
                                )
                                // The timeline is refreshed before history is pushed, so the
                                // recorded state includes the new trim.
                                mediaViewModel.refreshTimeline()

                                mediaViewModel.pushHistory(EditorLabel.MusicLabel.CopyMusicLabel)
                            }
                        }
                    }
                } else {
                    mediaViewModel.showToast(subMenuItem.label.orEmpty())
                    return
                }
            }

            is EditorMenuItem.DeleteAltButton -> {
                // The trim is removed from the navigator first and then from the model, followed
                // by refresh and a history entry. selectTrim(null) runs even when nothing was
                // selected, which resets the menu.
                selectedTrim?.let { trim ->
                    eventLogger.logEvent(EventTracker.EventType.MUSIC_DELETE)
                    (navigator as MediaLayerNavigatorBridge).removeTrim(trim)
                    mediaViewModel.removeTrimById(trim.id)
                    mediaViewModel.refreshTimeline()

                    mediaViewModel.pushHistory(EditorLabel.MusicLabel.RemoveMusicLabel)
                }
                selectTrim(null)
            }

            is EditorMenuItem.MarkButton -> {
                // The mark screen also needs the trim's layout view from the navigator, so it is
                // fetched before the screen opens.
                audioViewModel.setEditingTrim(selectedTrim)
                selectedTrim?.let {
                    audioViewModel.setTrimLayout((navigator as MediaLayerNavigatorBridge).trimLayout(it))
                }
                showChildFragment(R.id.frameLayout, "AudioMarkFragment", true) {
                    AudioMarkFragment.createInstance()
                }
            }

            is EditorMenuItem.VolumeButton -> {
                audioViewModel.setEditingTrim(selectedTrim)
                mediaViewModel.selectSubMenu(subMenuItem)
                showChildFragment(R.id.frameLayout, "AudioDetailFragment", true) {
                    AudioDetailFragment.newInstance(true)
                }
            }

            is EditorMenuItem.SoundFadeButton -> {
                audioViewModel.setEditingTrim(selectedTrim)
                mediaViewModel.selectSubMenu(subMenuItem)
                showChildFragment(R.id.frameLayout, "AudioFadeFragment", true) {
                    AudioFadeFragment.create()
                }
            }

            is EditorMenuItem.CutFromNowTabButton -> {
                // The start edge is moved by the offset from the trim start to the playhead. The
                // offset is clamped so the source start never drops below 0. Example: source start
                // 1 000 000, trim start 5 000 000, playhead 3 000 000. The offset is −2 000 000,
                // and 1 000 000 − 2 000 000 < 0, so the offset becomes −1 000 000.
                selectedTrim?.let { trim ->
                    eventLogger.logEvent(EventTracker.EventType.MUSIC_FROMNOW)
                    var currentTime = subMenu.currentTime() - trim.anchor.startPresentationTimeUsInWorld

                    val currentStartPresentation = (trim as? AudioTrim)?.source?.startPresentation ?: 0L
                    if (currentStartPresentation + currentTime < 0L) {
                        currentTime = -((trim as? AudioTrim)?.source?.startPresentation ?: 0L)
                    }
                    seekToTrimBoundary(trim.id, currentTime, true, eventType = EditorLabel.MusicLabel.CutFromNowMusicLabel)
                }
            }

            is EditorMenuItem.CutUntilNowTabButton -> {
                // The offset from the trim end to the playhead is negative while the playhead is
                // inside the trim, so the end edge moves back to the playhead.
                selectedTrim?.let { trim ->
                    eventLogger.logEvent(EventTracker.EventType.MUSIC_UNTILNOW)
                    val currentTime = subMenu.currentTime() - trim.anchor.endPresentationTimeUs
                    seekToTrimBoundary(trim.id, currentTime, false, eventType = EditorLabel.MusicLabel.CutUntilNowMusicLabel)
                }
            }

            is EditorMenuItem.SplitTabButton -> {
                // Split is handled only when enabled; otherwise it shows the label toast like Copy
                // does.
                if (subMenuItem.isEnabled) {
                    if (selectedTrim == null) return
                    eventLogger.logEvent(EventTracker.EventType.MUSIC_SPLIT)
                    (selectedTrim as? AudioTrim)?.let { audioTrim ->
                        val copyTrim = audioTrim.copy()
                        if (copyTrim != null) {
                            val musicLogData = copyTrim.source.musicLogData?.let {
                                AudioTrim.MusicLogData(false, it.id, it.eid, it.categoryId)
                            }

                            // The second piece starts 10 µs after the playhead and runs to the
                            // original end. Its duration is read before moveTrim changes the end.
                            val copyTrimTimelineTime = subMenu.currentTime() + 10L
                            val copyDuration = selectedTrim!!.anchor.endPresentationTimeUs - subMenu.currentTime()
                            // Cuts the original's end back to the playhead, as CutUntilNow does.
                            // If moveTrim yields no trim, the split stops before anything is
                            // added.
                            val resizedTrim = mediaViewModel.moveTrim(
                                selectedTrim!!.id,
                                TrimType.Audio,
                                subMenu.currentTime() - selectedTrim!!.anchor.endPresentationTimeUs,
                                false,
                                true
                            ).second ?: return

                            (selectedTrim as? AudioTrim)?.let {
                                // Short first pieces (under 20 s, as converted by usToSeconds)
                                // keep the fade-in at no more than half their length, scaled by
                                // speed. Example: 6 s, speed 1.0, fade-in 4 s gives 4 > 3, so the
                                // fade-in becomes 3.
                                val duration = resizedTrim.anchor.duration.usToSeconds().toFloat()
                                if (duration < 20.0) {
                                    val halfDuration = duration / 2.0f
                                    if (it.source.fadeInTime / it.source.speed > halfDuration) {
                                        it.source.fadeInTime = halfDuration * it.source.speed.toFloat()
                                    }
                                }
                                // The first piece loses its fade-out, since the cut point is no
                                // longer the end of the sound. The Update event then pushes the
                                // change to the navigator through onMediaEditEvent.
                                it.source.fadeOutTime = 0f
                                it.source.useFadeOut = false
                                mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.Update(it))
                            }

                            navigator?.createAnimator(resizedTrim.anchor.endPresentationTimeUs)
                            // Values from the shortened original place the second piece in the
                            // source. Example: source start 1 000 000, piece duration 4 000 000,
                            // speed 1.5 give a source start of 1 000 000 + 6 000 000 = 7 000 000.
                            // Its source duration is the original's minus the first piece's. It
                            // gets no fade-in and keeps the original fade-out.
                            val source = resizedTrim.source as AudioTrim.Source
                            val startPresentation = source.startPresentation
                            val duration = resizedTrim.anchor.duration
                            mediaViewModel.addAudioTrim(
                                System.currentTimeMillis(),
                                copyTrim.source.filePath,
                                copyTrim.source.fileName,
                                copyTrimTimelineTime,
                                copyDuration,
                                (startPresentation + duration * copyTrim.source.speed).toLong(),
                                copyTrim.source.duration - source.duration,
                                copyTrim.source.totalDuration,
                                copyTrim.source.audioAmpRate,
                                false,
                                copyTrim.source.useFadeOut,
                                copyTrim.source.audioType,
                                copyTrim.color,
                                musicLogData = musicLogData,
                                markList = copyTrim.source.markList,
                                speed = copyTrim.source.speed,
                                pitch = copyTrim.source.pitch,
                                internalSourceType = copyTrim.source.internalSourceType,
                                epidemicRecordingId = copyTrim.source.epidemicRecordingId,
                                fadeInTime = 0f,
                                fadeOutTime = copyTrim.source.fadeOutTime,
                                voiceChangeAssetPath = copyTrim.source.voiceChangeAssetPath,
                                voiceChangeAssetId = copyTrim.source.voiceChangeAssetId,
                                onTrimCreated = { createdTrim ->
                                    val createdDuration = createdTrim.anchor.duration.usToSeconds().toFloat()
                                    if (createdDuration < 20.0) {
                                        // The fade-out of the new piece is capped at half its
                                        // length, scaled by speed, using the same 20 s rule as the
                                        // first piece.
                                        val halfDuration = createdDuration / 2.0f
                                        if (createdTrim.source.fadeOutTime / createdTrim.source.speed > halfDuration) {
                                            createdTrim.source.fadeOutTime = halfDuration * createdTrim.source.speed.toFloat()
                                        }
                                    }

                                    if (createdTrim.anchor.endPresentationTimeUs <= mediaViewModel.totalDuration() - minDuration) {
                                        subMenu.enable(EditorMenuItem.CopyTabButton())
                                    } else {
                                        subMenu.disable(EditorMenuItem.CopyTabButton())
                                    }

                                    commonBinding.currentTimeStampView.setCurrentTime(createdTrim.anchor.startPresentationTimeUsInWorld)
                                    mediaViewModel.seekTo(createdTrim.anchor.startPresentationTimeUsInWorld)
                                    navigator?.createAnimator(createdTrim.anchor.startPresentationTimeUsInWorld)
                                }
                            )
                            // The shortened original is stored and a single split entry is pushed
                            // for the whole operation.
                            mediaViewModel.updateTrim(resizedTrim)
                            mediaViewModel.pushHistory(EditorLabel.MusicLabel.SplitMusicLabel)
                        }
                    }
                } else {
                    mediaViewModel.showToast(subMenuItem.label.orEmpty())
                    return
                }
            }

            is EditorMenuItem.SpeedButton -> {
                // The speed screen also gets the trim layout, and the speed event is logged only
                // when a trim is selected.
                audioViewModel.setEditingTrim(selectedTrim)
                mediaViewModel.selectSubMenu(subMenuItem)
                selectedTrim?.let {
                    eventLogger.logEvent(EventTracker.EventType.MUSIC_SPEED)
                    audioViewModel.setTrimLayout((navigator as MediaLayerNavigatorBridge).trimLayout(it))
                }
                showChildFragment(R.id.frameLayout, "AudioSpeedFragment", true) {
                    MusicSpeedFragment.newInstance()
                }
            }

            is EditorMenuItem.VoiceChangerButton -> {
                // The voice changer is opened with the "FROM_AUDIO" argument and reads the trim
                // from audioViewModel.
                eventLogger.logEvent(EventTracker.EventType.MUSIC_VOICE_CHANGE_BTN_TAP)
                audioViewModel.setEditingTrim(selectedTrim)
                mediaViewModel.selectSubMenu(subMenuItem)
                showChildFragment(R.id.frameLayout, "VoiceChangerFragment", true) {
                    VoiceChangeFragment.newInstance("FROM_AUDIO")
                }
            }

            is EditorMenuItem.TextTtsButton -> {
                // The TTS editor gets the trim's text, or "" when the selection is not an
                // AudioTrim, plus the trim id (null with no selection). When disabled, only the
                // label toast is shown.
                if (subMenuItem.isEnabled) {
                    showChildFragment(R.id.frameLayout, "TtsFragment", true) {
                        TtsEditorFragment.newInstance(
                            (selectedTrim as? AudioTrim)?.source?.ttsText ?: "",
                            selectedTrim?.id,
                            true
                        )
                    }
                    eventLogger.logEvent(EventTracker.EventType.MUSIC_TTS_BTN)
                } else {
                    mediaViewModel.showToast(subMenuItem.label.orEmpty())
                    return
                }
            }

            else -> {}
        }
    }

    /**
     * Wires every navigator callback to this fragment and loads the audio trims. It uses a soft
     * cast, so nothing is wired when the navigator is not a MediaLayerNavigatorBridge.
     */
    override fun onNavigatorReady() {
        (navigator as? MediaLayerNavigatorBridge)?.apply {
            setLayerType(layerType())
            setTimelineMode(timelineMode())
            // Scrubbing seeks the player and passes on whether the user caused it. The timestamp
            // label updates only while the editor is visible.
            setOnTimeChangeListener { timelineTime, fromUser, _, _ ->
                mediaViewModel.seekTo(timelineTime, fromUser)
                if (isEditorVisible()) {
                    commonBinding.currentTimeStampView.setCurrentTime(timelineTime)
                }
            }
            // Dragging a handle moves the edge without seeking playback, and records it under
            // TrimMusicToastLabel.
            setOnTrimHandleListener { id, timelineTime, isStartPoint ->
                seekToTrimBoundary(id, timelineTime, isStartPoint)
            }
            setOnLayerTrimListener { layerTrimParam ->
                mediaViewModel.layerTrimParam.onNext(layerTrimParam)
            }
            // A whole-trim move goes through shiftTrim and is ignored if no trim comes back. Then
            // the Copy and cut buttons are re-checked, the navigator animates to the new start,
            // and the move is recorded.
            setOnTrimMoveListener { id, timelineTime, handleType ->
                val trim = mediaViewModel.shiftTrim(id, TrimType.Audio, timelineTime, handleType).second
                    ?: return@setOnTrimMoveListener
                if (trim.anchor.endPresentationTimeUs <= mediaViewModel.totalDuration() - minDuration) {
                    subMenu.enable(EditorMenuItem.CopyTabButton())
                } else {
                    subMenu.disable(EditorMenuItem.CopyTabButton())
                }
                updateTrimButtonStates(subMenu.currentTime())
                this@AudioEditorFragment.navigator?.createAnimator(trim.anchor.startPresentationTimeUsInWorld)
                mediaViewModel.pushHistory(EditorLabel.MusicLabel.MoveMusicToastLabel)
            }
            setOnScrollListener { timelineTime ->
                mediaViewModel.scrollTimeEvent.onNext(timelineTime)
            }
            // Only deselection is handled here. Selection comes through the click and select
            // listeners.
            setOnSelectionChanged { id ->
                if (id == null) {
                    selectTrim(null)
                }
            }
            // An unknown id selects null, which resets the menu. After focusing, a found trim has
            // the playhead snapped inside it by seekToTrimEdge.
            setOnTrimClickListener { id, _, _ ->
                selectTrim(mediaViewModel.findTrimById(id))
                focusTrim(id)
                if (selectedTrim == null) {
                    return@setOnTrimClickListener
                }
                seekToTrimEdge()
            }
            setOnTrimSelectListener { enabled, id ->
                if (enabled && id != null) {
                    selectTrim(this@AudioEditorFragment.mediaViewModel.findTrimById(id))
                }
            }
            // Clears the selection before loading the audio trims, so none starts highlighted.
            val trimList = mediaViewModel.findTrimsByType(TrimType.Audio).toList()
            clearSelection()
            setTrims(trimList)
            // Tapping empty timeline space resets the submenu type. It does not clear
            // selectedTrim.
            setOnEmptyClickListener {
                subMenu.resetMenuType()
            }
        }
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {

        // The resource error dialog is shown once per project, then the flag is cleared.
        if (audioViewModel.hasResourceError(mediaViewModel.projectId)) {
            showResourceErrorDialog()
            audioViewModel.clearResourceError(mediaViewModel.projectId)
        }

        // The work runs in doOnNext and there is no observeOn, so events are handled on whichever
        // thread emits them. Errors are only printed, which ends the subscription.
        mediaViewModel.onEditableTrim
            .doOnNext { event -> this.onMediaEditEvent(this, event) }
            .subscribe(
                { },
                { error -> error.printStackTrace() }
            ).also {
                addDisposable(it, this.disposables)
            }

        // Each timeline value re-evaluates the cut and split buttons on the main thread. The
        // near-end flag passes distinctUntilChanged, so the add buttons toggle only when the
        // playhead crosses into or out of the last minDuration.
        mediaViewModel.transitionFlow
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { timelineTime ->
                this.onTimelineChanged(this, timelineTime)
            }
            .map { timelineTime ->
                this.isNearEnd(this, timelineTime)
            }
            .distinctUntilChanged()
            .doOnNext { disable ->
                this.onSubMenuEnabledChanged(this, disable)
            }
            .subscribe(
                { },
                { error -> error.printStackTrace() }
            ).also {
                addDisposable(it, this.disposables)
            }

        // Lets onBackStackChanged clear the submenu selection when the last child screen closes.
        childFragmentManager.addOnBackStackChangedListener {
            this.onBackStackChanged(this)
        }
    }

    override fun bindViewModels() {

        // Each request is a triple of fragment factory, optional content hook and tag, as unpacked
        // in onShowFragmentRequest.
        audioViewModel.showFragment
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { options -> this.onShowFragmentRequest(this, options) },
                { error: Throwable -> error.printStackTrace() }
            ).also {
                addDisposable(it, this.disposables)
            }

        // Refresh requests, including the one from onReplaceRequest, redraw the navigator timeline
        // on the main thread.
        mediaViewModel.requestRefresh
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { this.onNavigatorRefresh(this, it) },
                Throwable::printStackTrace
            ).also {
                addDisposable(it, this.disposables)
            }

        // Undo-stack changes can replace trim objects, so selection is re-resolved in
        // onEventStack.
        mediaViewModel.stack.trimChanged
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ this.onEventStack(this, it) }, Throwable::printStackTrace).also {
                addDisposable(it, this.disposables)
            }

        // Only saves that arrive while the editor is visible expand the control area and close one
        // child screen.
        mediaViewModel.submenuSaved
            .filter {
                this.isEditorVisibleFor(this, it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { this.updateControlAreaHeight(this, it) },
                Throwable::printStackTrace
            ).also {
                addDisposable(it, this.disposables)
            }

        // Only replace requests whose third element is EditorMenuType.SOUND reach this fragment.
        mediaViewModel.onReplace
            .filter { this.isSoundMenu(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { this.onReplaceRequest(this, it) },
                Throwable::printStackTrace
            ).also {
                addDisposable(it, this.disposables)
            }

        // share() lets the tooltip show and hide filters use one upstream subscription.
        val menuDataObserver = subMenu.subMenuData.share()
        // The edit tooltip is considered only when the stored count equals 1. It is shown for the
        // first menu data that contains the edit button, and firstElement ends the subscription
        // after that.
        if (ttsRepository.getSoundLayerEditTooltipCount() == 1) {
            menuDataObserver.filter { hasPendingItem(it) }
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onSubMenuDataShown(this, it) },
                    Throwable::printStackTrace
                ).also {
                    addDisposable(it, disposables)
                }
        }

        // Menu data without the edit button hides a visible tooltip.
        menuDataObserver.filter { !hasPendingItem(it) }
            .filter {
                isTooltipVisible(this, it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { this.hideTooltip(this, it) },
                Throwable::printStackTrace
            ).also {
                addDisposable(it, this.disposables)
            }
    }

    /**
     * Adds nothing to the base behaviour.
     */
    override fun onEditorShown() {
        super.onEditorShown()
    }

    private fun onOkClick(view: View) {
    }

    /**
     * Unpacks the triple in a fixed order: third is the tag, second is the hook, first is the
     * factory. A triple of any other shape fails the casts and throws.
     */
    private fun onShowFragmentRequest(fragment: AudioEditorFragment, options: Triple<*, *, *>) {
        @Suppress("UNCHECKED_CAST")
        fragment.showChildFragment(
            R.id.frameLayout,
            options.third as String,
            true,
            options.second as ((Fragment) -> Unit)?,
            true,
            options.first as () -> Fragment
        )
    }

    private fun onNavigatorRefresh(fragment: AudioEditorFragment, it: Unit) {
        (fragment.navigator as MediaLayerNavigatorBridge).refreshTimeline()
    }

    /**
     * The first open child among chooser, recorder and speed handles back. Those fragments must
     * implement BackPressHandler, or the cast throws. Other child screens fall through to closing the
     * trim menu or the base handling.
     */
    override fun onBackPressed(): Boolean {
        // Tags are checked in this order, and the first open child decides the result.
        when {
            childFragmentManager.findFragmentByTag("AudioChooserFragment") != null -> {
                return (childFragmentManager.findFragmentByTag("AudioChooserFragment") as BackPressHandler).onBackPressed()
            }

            childFragmentManager.findFragmentByTag("EditorAudioFragment") != null -> {
                return (childFragmentManager.findFragmentByTag("EditorAudioFragment") as BackPressHandler).onBackPressed()
            }

            childFragmentManager.findFragmentByTag("AudioSpeedFragment") != null -> {
                return (childFragmentManager.findFragmentByTag("AudioSpeedFragment") as BackPressHandler).onBackPressed()
            }

            else -> {
                // Back first closes the trim's own menu when one is selected. Both paths return
                // false.
                if (subMenu.isSelectedMenuEnabled()) {
                    closeTrimMenu()
                    return false
                } else {
                    super.onBackPressed()
                    return false
                }
            }
        }
    }

    /**
     * Only ADD_REPLACE changes with audio trims matter. Other items are filtered out, and an empty
     * result returns early.
     */
    private fun onEventStack(
        fragment: AudioEditorFragment,
        event: Pair<StackChangeBus.ChangeType, List<*>>
    ) {
        val trims = event.second.filterIsInstance<AudioTrim>().toMutableList()
        if (trims.isEmpty()) return
        when (event.first) {
            StackChangeBus.ChangeType.ADD_REPLACE -> {
                val trim = trims.lastOrNull()
                if (trim != null) {
                    // A selected trim is looked up again by id so the menu binds to the current
                    // object. If it is gone, the last added trim is selected and focused instead,
                    // which is also what happens with no prior selection.
                    if (fragment.selectedTrim != null) {
                        val newTrim = fragment.mediaViewModel.findTrimById(fragment.selectedTrim!!.id)
                        if (newTrim != null) {
                            fragment.selectTrim(newTrim)
                        } else {
                            fragment.selectTrim(trim)
                            (fragment.navigator as MediaLayerNavigatorBridge).focusTrim(trim.id)
                        }
                    } else {
                        fragment.selectTrim(trim)
                        (fragment.navigator as MediaLayerNavigatorBridge).focusTrim(trim.id)
                    }
                }
            }

            else -> {}
        }
    }

    private fun isEditorVisibleFor(fragment: AudioEditorFragment, it: Unit) = fragment.isEditorVisible()

    private fun updateControlAreaHeight(
        fragment: AudioEditorFragment,
        it: Unit
    ) {
        // Restores the expanded control area height and then pops one child screen.
        val layoutParam = fragment.commonBinding.controlAreaLayout.layoutParams as ConstraintLayout.LayoutParams
        layoutParam.height = fragment.resources.getDimension(R.dimen.control_area_height_expand).toInt()
        fragment.commonBinding.controlAreaLayout.layoutParams = layoutParam
        fragment.childFragmentManager.popBackStack()
    }

    private fun isSoundMenu(it: Triple<*, *, *>) =
        it.third == EditorMenuType.SOUND

    private fun onReplaceRequest(
        fragment: AudioEditorFragment,
        options: Triple<*, *, *>
    ) {
        // The first element is the preview start time and the second tells whether a filter was
        // applied. Wrong types throw on the casts.
        val startTime = (options.first as Number).toLong()
        val hasFilter = options.second as Boolean

        // All child screens are popped synchronously, so the navigator refresh below runs with no
        // child on top.
        while (fragment.childFragmentManager.backStackEntryCount > 0) {
            fragment.childFragmentManager.popBackStackImmediate()
        }

        fragment.mediaViewModel.requestRefresh.onNext(Unit)

        // A top toast confirms the voice change only when a filter was applied.
        if (hasFilter) {
            fragment.mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    true,
                    type = ToastDisplay.DisplayType.TOP,
                    desc = StuckyiApplication.getContext().getString(R.string.sound_tts_voice_change_done_toast_desc),
                    displayMills = 2000L,
                    background = Color.parseColor("#222222"),
                    textColor = Color.parseColor("#ffffff"),
                    paddingLeft = DensityUtils.toPx(20.0f).toInt(),
                    paddingRight = DensityUtils.toPx(20.0f).toInt()
                )
            )
        }

        // Plays a 2-second preview from startTime and then pauses. The delay waits on the main
        // thread, so pause() runs there too.
        Maybe.just(Unit)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // The delay is scheduled on the main thread, so pause() also runs there.
                fragment.mediaViewModel.previewFrom(startTime)
            }
            .delay(2000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .doOnSuccess {
                fragment.mediaViewModel.pause()
            }
            .doOnError {
                it.printStackTrace()
            }.subscribe().also {
                addDisposable(it, fragment.disposables)
            }
    }

    /**
     * The edit button's presence is used both to show the tooltip and, when absent, to hide it.
     */
    private fun hasPendingItem(menuData: SubMenuListData): Boolean {
        return menuData.items.any { it is EditorMenuItem.MediaEditButton }
    }

    private fun onSubMenuDataShown(fragment: AudioEditorFragment, menuData: SubMenuListData) {
        // Posted so that the menu layout is measured before the tooltip is placed
        fragment.commonBinding.menuRecyclerView.post(object : Runnable {
            override fun run() {
                // The count is increased only when the tooltip was actually placed, so a missed
                // layout allows another try later.
                if (fragment.showEditTooltip()) {
                    fragment.ttsRepository.incrementSoundLayerEditTooltipCount()
                }
            }
        })
    }

    // Shows the TTS edit tooltip next to the menu item labelled with the edit text
    private fun showEditTooltip(): Boolean {
        val tooltipTextId = R.string.sound_tts_edit_tooltip_desc
        val tooltipPosition = ToastDisplay.BottomArrowPosition.LEFT
        var textView: View? = null

        // The target item is found by matching a child TextView's text to the edit button label.
        // If no item matches, nothing is shown.
        val iterator = commonBinding.menuRecyclerView.children.iterator()
        while (iterator.hasNext()) {
            val view = iterator.next()
            val isTargetLayout = (view as? ViewGroup)?.children?.any {
                (it as? TextView)?.text == view.context.getString(R.string.media_edit_btn)
            } == true
            if (isTargetLayout) {
                textView = view
                break
            }
        }

        if (textView == null) return false

        val location = IntArray(2)
        textView.getLocationInWindow(location)
        val text = StuckyiApplication.getContext().getString(tooltipTextId)
        // The bubble starts 3 dp left of the item, clamped at the window edge. The arrow offset
        // points at the item's centre from the bubble's left. Example: item x 300, width 120, 3 dp
        // = 9 px, arrow width 24 give left 291 and arrow 300 + 60 − 291 − 12 = 57. A display time
        // of Long.MAX_VALUE keeps the bubble until it is hidden.
        val left = (location[0] - 3f.dpToPx(requireContext()).toInt()).coerceAtLeast(0)
        val position = location[0] + (textView.width / 2) - left - (TooltipView.getArrowWidth() / 2)
        val tooltipDisplay = ToastDisplay(
            true,
            ToastDisplay.DisplayType.BUBBLE,
            text,
            left,
            location[1],
            Long.MAX_VALUE,
            tooltipPosition,
            position.toInt(),
            onClickListener = { }
        )
        binding.tooltip.setDescriptionLines(1, TextUtils.TruncateAt.END)
        binding.tooltip.showDisplay(tooltipDisplay)
        return true
    }

    private fun isTooltipVisible(fragment: AudioEditorFragment, menuData: SubMenuListData): Boolean {
        return fragment.bindingOrNull?.tooltip?.visibility == View.VISIBLE
    }

    private fun hideTooltip(fragment: AudioEditorFragment, menuData: SubMenuListData) {
        fragment.bindingOrNull?.tooltip?.hide()
    }

    /**
     * A tag already present is shown or hidden in place. The hook runs before showing, the
     * transaction runs at once, and the base is told to re-lay out the menu. A new fragment is
     * created only when show is true: it is added and put on the back stack under its tag, with a
     * commit that runs later. The animation flag applies only to new fragments.
     */
    private fun showChildFragment(frameId: Int, tag: String, show: Boolean, contentViewHook: ((Fragment) -> Unit)? = null, animation: Boolean = true, fragmentFactory: () -> Fragment) {
        if (childFragmentManager.findFragmentByTag(tag) != null) {
            val fragment = childFragmentManager.findFragmentByTag(tag)
            val transaction = childFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200)
            if (show) {
                contentViewHook?.invoke(fragment!!)
                transaction.show(fragment!!)
            } else {
                transaction.hide(fragment!!)
            }
            transaction.commit()
            childFragmentManager.executePendingTransactions()
            onChildFragmentToggled()
            refreshMenuLayout()
            return
        }
        if (show) {
            val fragment = fragmentFactory()
            contentViewHook?.invoke(fragment)

            val transaction = this.childFragmentManager.beginTransaction().apply {
                if (animation) {
                    setCustomAnimations(
                        R.anim.slide_from_bottom_200,
                        R.anim.slide_to_bottom_200,
                        R.anim.slide_from_bottom_200,
                        R.anim.slide_to_bottom_200
                    )
                }
                add(frameId, fragment, tag)
                addToBackStack(tag)
            }
            transaction.commit()
        }
    }

    /**
     * The base calls this when back is tapped while the trim's own menu is shown: it closes that
     * menu and drops the selection.
     */
    override fun popSubMenu() {
        // Closing the menu also clears the selection through closeTrimMenu.
        closeTrimMenu()
    }

    /**
     * The base closes first, then the fragment's selection and the navigator highlight are both
     * cleared, so they stay in step.
     */
    override fun closeTrimMenu() {
        super.closeTrimMenu()
        selectTrim(null)
        (navigator as MediaLayerNavigatorBridge).clearSelection()
    }

    override fun onSubMenuReset() {
        super.onSubMenuReset()
        // The submenu type is also reset after the base reset.
        subMenu.resetMenuType()
    }

    override fun createCommonBinding(root: View): TimelineEditorBinding {
        return TimelineEditorBinding.bind(root)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the timeline is saved, under the same key the arguments use.
        outState.putLong("timeline", audioViewModel.timeline)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // setFromTimelineLayer is called before super.onActivityCreated, while clickExpandTrim is
        // set on subMenu only after it returns.
        val isFromTimelineLayer = arguments?.getBoolean("isFromTimelineLayer", false) ?: false
        setFromTimelineLayer(isFromTimelineLayer)
        val clickExpandTrim = arguments?.getBoolean("clickExpandTrim", false) ?: false
        super.onActivityCreated(savedInstanceState)
        subMenu.clickExpandTrim = clickExpandTrim

        // A fresh start takes the timeline from the arguments.
        audioViewModel.timeline = savedInstanceState?.getLong("timeline") ?: arguments?.getLong("timeline") ?: 0L

        // The restored state is preferred over the arguments, and null means no screen should open
        // on start.
        val fromSubFragment = savedInstanceState?.getString("moveSubFragment") ?: arguments?.getString("moveSubFragment")

        // Bundle.getInt returns 0 for a missing key, so an absent id reads as 0 and is treated the
        // same as null.
        val focusTrimId = if (savedInstanceState != null) {
            savedInstanceState.getInt("focusTrimId")
        } else {
            arguments?.getInt("focusTrimId")
        }

        if (focusTrimId == null || focusTrimId == 0) {
            // The chooser opens at start only when a sub screen was requested and at least
            // MIN_DURATION remains between the total duration and the media end time.
            if (fromSubFragment != null && mediaViewModel.totalDuration() - mediaViewModel.mediaRepository.getEndTimeUs() >= TrimConstant.MIN_DURATION) {
                showChildFragment(R.id.frameLayout, "AudioChooserFragment", true) {
                    AudioSelectFragment.newInstance(2)
                }
            }
        } else {
            // An unknown id leaves nothing selected. Otherwise the trim is selected, focused and
            // scrolled into view. The playhead snap is posted to the timeline layout so it runs
            // after the layout pass.
            val trim = mediaViewModel.findTrimById(focusTrimId) ?: return
            selectTrim(trim)
            (navigator as MediaLayerNavigatorBridge).focusTrim(trim.id)
            (navigator as MediaLayerNavigatorBridge).scrollToFocused()
            commonBinding.timelineLayout.post { seekToTrimEdge() }
        }
    }
}
