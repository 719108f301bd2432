package com.quavetia.stuckyi.presentation.editor.pip

import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.widget.ImageView
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams

import com.fendezo.vitacn.R
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.AllApplyView
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.stack.EditorLabel

import unnamed.AnalyticsParam
import unnamed.EditorMenuItem
import unnamed.EventTracker

/**
 * Edits the blend opacity of the one pip trim whose id is pipTrimId. Changes are applied to the
 * live trims as the slider moves, and onDestroyView either keeps them (submit) or writes back the
 * trims recorded in pipViewModel (cancel).
 */
class PipOpacityFragment : AbstractPipEditorFragment() {

    /**
     * Read in onDestroyView to choose between saving and restoring. It stays false unless the
     * submit view was clicked.
     */
    private var submitted = false
    /**
     * Stays -1 when neither the saved state nor the arguments carry "pipTrimId".
     */
    private var pipTrimId = -1
    /**
     * Cleared before the tooltip is posted, so the tooltip is shown at most once per fragment
     * instance.
     */
    private var tooltipPending = true
    /**
     * Set to null in onDestroyView, so tooltips built after that carry no dismiss callback.
     */
    private var tooltipDismissAction: (() -> Unit)? = {
        mediaViewModel?.stopBridge()
    }

    override val layoutResId: Int = R.layout.fragment_pip_opacity

    override val menuState: EditorMenuItem = EditorMenuItem.OpacityButton()

    private fun findPipTrimById(): PipTrim? {
        return mediaViewModel.pipTrims.find { it.id == pipTrimId }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val isReady = mediaViewModel.isTimelineExpanded()
        setPipLayoutHeight(isReady)
        setNavigationAreaHeight(isReady)
        // Saved state takes precedence over the arguments, so the id survives recreation. It falls
        // back to -1 when neither bundle holds the key.
        pipTrimId = (savedInstanceState ?: arguments)?.getInt("pipTrimId", -1) ?: -1
        val initialTrim = mediaViewModel.findTrimById(pipTrimId) as? PipTrim
        initialTrim?.copy()
        requireView().findViewById<com.quavetia.stuckyi.common.view.AllApplyView>(
            com.quavetia.stuckyi.ViewIds.allApplyView
        ).setSelectListener(0.8f) {
            val current = findPipTrimById() ?: return@setSelectListener
            val opacity = current.source.blendOpacity
            // Every trim except the current one, which already holds the value, is recorded with
            // pipViewModel.addTrim before its opacity changes. On cancel, onDestroyView writes
            // pipViewModel.trimsById back.
            mediaViewModel.pipTrims.forEach {
                if (it.id != pipTrimId) {
                    pipViewModel.addTrim(it)
                    it.source.blendOpacity = opacity
                    mediaViewModel.removeTrim(it)
                }
            }
            mediaViewModel.releasePlayer()
            analyticsExecutor.logEvent(
                eventType = EventTracker.EventType.PIP_OPACITY_APPLY_ALL,
                param = AnalyticsParam(intensity = opacity),
            )
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    true,
                    ToastDisplay.DisplayType.CENTER,
                    getString(R.string.apply_to_all_toast_desc),
                    displayMills = 1500L
                )
            )
        }
        val cancel = (requireView().findViewById<ImageView>(com.quavetia.stuckyi.ViewIds.cancelView)).clicks()
            .take(1L)
            .subscribe({
                // With submitted false, onDestroyView restores the recorded trims. Click errors
                // are only printed.
                submitted = false
                fragmentManager?.popBackStack()
            }, {
                it.printStackTrace()
            })

        cancel.addTo(disposables)
        val submit = (requireView().findViewById<ImageView>(com.quavetia.stuckyi.ViewIds.submitView)).clicks()
            .take(1L)
            .subscribe({
                submitted = true
                fragmentManager?.popBackStack()
            }, {
                it.printStackTrace()
            })

        submit.addTo(disposables)

        // Slider runs 0..100 while blendOpacity runs 0..1. For example, 0.35 maps to 35, and toInt
        // truncates, so 0.359 also maps to 35.
        val currentTrim = findPipTrimById()
        if (currentTrim != null) {
            requireView().findViewById<TextBubbleSeekBar>(com.quavetia.stuckyi.ViewIds.opacity_slider)
                .setProgress((currentTrim.source.blendOpacity * 100).toInt())
        }
        // Attached after setProgress, so setting the initial value records nothing and triggers no
        // seek.
        requireView().findViewById<TextBubbleSeekBar>(com.quavetia.stuckyi.ViewIds.opacity_slider)
            .setOnSeekBarChangeListener(object : TextBubbleSeekBar.ProgressListener {
                // fromUser is not checked, so any progress change edits the trim. For example,
                // progress 50 gives an opacity of 0.5.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    val crop = findPipTrimById()
                    crop?.let {
                        pipViewModel.addTrim(it)
                        it.source.blendOpacity = progress / 100.0f
                        mediaViewModel.removeTrim(it)
                        // Must follow the opacity write, so that the re-seek redraws the frame
                        // with the new value.
                        pushOpacityUpdate()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        // Records the current trim whenever indexSubject emits a value equal to
        // pipViewModel.selectedId.
        (pipViewModel.indexSubject.firstElement()
                .filter { it == pipViewModel.selectedId }
                .subscribe({
                    findPipTrimById()?.let { trim ->
                        pipViewModel.addTrim(trim)
                    }
                }, { it.printStackTrace() })).addTo(disposables)
        (mediaViewModel.currentMediaPlayInfoChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ timeFrame ->
                    maybeShowApplyAllTooltip(timeFrame)
                }, { it.printStackTrace() })).addTo(disposables)
    }

    /**
     * Shows the tooltip only once the editor is ready. Posting to the view defers the work until
     * after layout, so getLocationInWindow reports a real position.
     */
    private fun maybeShowApplyAllTooltip(@Suppress("UNUSED_PARAMETER") timeFrame: Int) {
        if (!tooltipPending) return
        if (!mediaViewModel.isEditorReady()) return
        tooltipPending = false
        view?.findViewById<AllApplyView>(ViewIds.allApplyView)?.post {
            showApplyAllTooltip()
        }
    }

    // Shows the apply-to-all tooltip bubble just above the apply-all view.
    private fun showApplyAllTooltip() {
        val anchor = view?.findViewById<AllApplyView>(ViewIds.allApplyView) ?: return
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        // Places the bubble 3dp above the anchor's top. For example, with a top of 900px at
        // density 3, y is 891.
        val y = location[1] - displayHelper.dpToPx(3f)
        mediaViewModel.toastSubject.onNext(
            ToastDisplay(
                show = true,
                type = ToastDisplay.DisplayType.BUBBLE,
                desc = getString(R.string.apply_to_all_tooltip_desc),
                x = displayHelper.dpToPx(12f),
                y = y,
                displayMills = 1500L,
                bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                arrowPadding = displayHelper.dpToPx(15f),
                onClickListener = tooltipDismissAction,
                onDismiss = tooltipDismissAction,
                clearOnTouchOutside = true,
                isFadeOut = false,
            )
        )
    }

    /**
     * Re-seeks to the current frame so the preview redraws without the playhead moving.
     */
    private fun pushOpacityUpdate() {
        mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
    }

    override fun onDestroyView() {
        tooltipDismissAction = null
        super.onDestroyView()
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        // Cancel path: each recorded trim is upserted back under its anchor's mediaKey, and the
        // selection is re-announced. Submit path: the project is saved and the final opacity is
        // logged.
        if (!submitted) {
            pipViewModel.trimsById.forEach { (_, value) ->
                mediaViewModel.upsertTrim(value.anchor.mediaKey, value)
            }
            pipViewModel.selectedId?.let {
                pipViewModel.trimListener?.onIndexSelected(it.toInt())
                pipViewModel.playbackListener?.onPlayingChanged(true)
            }
            mediaViewModel.applyTimeRange(-1, 1, autoPlay = false)
            mediaViewModel.refreshPreview(true)
        } else {
            mediaViewModel.saveProjectTrimAsync()
            mediaViewModel.onStackChanged(EditorLabel.PipLabel.OpacityPipLabel)
            findPipTrimById()?.let {
                analyticsExecutor.logEvent(
                    eventType = EventTracker.EventType.PIP_OPACITY_APPLY,
                    param = AnalyticsParam(intensity = it.source.blendOpacity),
                )
            }
        }
        // Runs on both paths, so the next editor starts with no recorded trims.
        pipViewModel.clearTrims()
    }

    private fun setNavigationAreaHeight(isMediaAdded: Boolean) {
        requireView().findViewById<ConstraintLayout>(com.quavetia.stuckyi.ViewIds.navigation_area)
            .updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = if (isMediaAdded) {
                    resources.getDimension(R.dimen.navigation_area_height_expand).toInt()
                } else {
                    resources.getDimension(R.dimen.navigation_area_height_collapse).toInt()
                }
            }
    }

    private fun setPipLayoutHeight(isMediaAdded: Boolean) {
        requireView().findViewById<ConstraintLayout>(com.quavetia.stuckyi.ViewIds.pipLayout)
            .updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = if (isMediaAdded) {
                    resources.getDimension(R.dimen.control_area_height_expand).toInt()
                } else {
                    resources.getDimension(R.dimen.control_area_height_collapse).toInt()
                }
            }
    }

    /**
     * The key must match the one read in onActivityCreated and the one written in newInstance.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pipTrimId", pipTrimId)
    }

    companion object Factory {
        /**
         * The id travels in the arguments so that it survives fragment recreation.
         */
        fun newInstance(pipTrimId: Int): PipOpacityFragment {
            return PipOpacityFragment().apply {
                arguments = Bundle().apply {
                    putInt("pipTrimId", pipTrimId)
                }
            }
        }
    }
}
