package com.quavetia.stuckyi.presentation.editor.pip

import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_pip_blend.*
import unnamed.AnalyticsParam
import unnamed.EditorMenuItem
import unnamed.EventTracker
import javax.inject.Inject

class PipBlendFragment : AbstractPipEditorFragment() {
    @Inject
    lateinit var requestManager: RequestManager

    private var selectedTrimId: Int = -1
    private var blendAdapter: PipEnumListAdapter? = null
    private var tooltipPending = true
    private var submitted = false
    private var tooltipCallback: (() -> Unit)? = { mediaViewModel.stopBridge() }

    override val layoutResId: Int = R.layout.fragment_pip_blend
    override val menuState: EditorMenuItem = EditorMenuItem.BlendingButton()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val isPlayerReady = mediaViewModel.isTimelineExpanded()
        setPipLayoutExpanded(isPlayerReady)
        setNavigationAreaExpanded(isPlayerReady)

        // A saved state takes priority over the launch arguments. -1 matches no trim, so
        // findSelectedTrim() returns null and every handler below does nothing.
        selectedTrimId = savedInstanceState?.getInt(ARG_PIP_TRIM_ID, -1) ?: arguments?.getInt(ARG_PIP_TRIM_ID, -1) ?: -1

        allApplyView.setSelectListener(0.8f) {
            val selectedTrim = findSelectedTrim() ?: return@setSelectListener

            val selectedBlendType = selectedTrim.source.blendType
            val selectedBlendOpacity = selectedTrim.source.blendOpacity

            analyticsExecutor.logEvent(
                EventTracker.EventType.PIP_BLENDING_APPLY_ALL,
                AnalyticsParam(trim = selectedTrim)
            )

            // The selected trim already holds these values. Each other trim is passed to
            // pipViewModel before its blend fields change, so onDestroyView can upsert it back if
            // not submitted.
            mediaViewModel.pipTrims.filter { it.id != selectedTrimId }.forEach {
                pipViewModel.addTrim(it)
                mediaViewModel.removeTrim(it.apply {
                    source.blendType = selectedBlendType
                    source.blendOpacity = selectedBlendOpacity
                })
            }
            // One preview apply covers all the trims changed above.
            mediaViewModel.applyTimeRange(-1, 1L, autoPlay = false)

            val toastDisplay = ToastDisplay(
                show = true,
                type = ToastDisplay.DisplayType.CENTER,
                desc = getString(R.string.apply_to_all_toast_desc),
                displayMills = 1500
            )
            mediaViewModel.toastSubject.onNext(toastDisplay)
        }

        blendAdapter = PipEnumListAdapter(requestManager)
        val currentBlendType = findSelectedTrim()?.source?.blendType
        val options = PipOption.Blend.allBlendTypes
            .map { type ->
                PipOption.Blend(type).apply {
                    if (this.type == currentBlendType) {
                        selected = true
                    }
                }
            }
        blendAdapter?.setItems(options)
        rc_blend.adapter = blendAdapter
        rc_blend.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        val outerSpacing = 17.dpToPxFloat(context!!).toInt()
        val innerSpacing = 10.dpToPxFloat(context!!).toInt()
        rc_blend.addItemDecoration(EdgeSpacingDecoration(innerSpacing, outerSpacing))

        // throttleFirst keeps the first click in each 100 ms window and drops rapid repeats.
        blendAdapter!!.clickRelay
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.adapterPosition }
            .subscribe(::onBlendItemClick, ::logApplyError)
            .addTo(disposables)

        // take(1) handles only the first tap, since the handler pops this fragment.
        cancelView.clicks()
            .take(1)
            .subscribe(::onCancelClick, ::logCancelError)
            .addTo(disposables)

        // take(1) keeps a second tap from popping again or flipping submitted twice.
        submitView.clicks()
            .take(1)
            .subscribe(::onSubmitClick, ::logSubmitError)
            .addTo(disposables)

        findSelectedTrim()?.let { trim ->
            val progress = (trim.source.blendOpacity * 100).toInt()
            // This runs before the listener is attached, so setting the initial value does not
            // record or apply the trim.
            blend_power_slider.setProgress(progress)
        }
        blend_power_slider.setOnSeekBarChangeListener(object : TextBubbleSeekBar.ProgressListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findSelectedTrim()?.let { trim ->
                    pipViewModel.addTrim(trim)
                    mediaViewModel.removeTrim(trim.apply {
                        // This is the inverse of the mapping above, so 45 becomes 0.45f. The
                        // listener ignores fromUser, so programmatic changes after this point also
                        // apply.
                        source.blendOpacity = progress / 100.0f
                    })
                    applyPreview()
                    sendBlendEvent(trim)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })

        // Only events for the id pipViewModel marks as selected pass. These register the trim
        // again.
        pipViewModel.indexSubject
            .firstElement()
            .filter(::isSelectedTrim)
            .subscribe(::reapplySelectedTrim) { it.printStackTrace() }
            .addTo(disposables)

        mediaViewModel.currentMediaPlayInfoChanged
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::showFirstApplyAllTooltip) { it.printStackTrace() }
            .addTo(disposables)
    }

    private fun showFirstApplyAllTooltip(progress: Int) {
        // The tooltip shows at most once per fragment instance, and only after the editor reports
        // ready.
        if (!tooltipPending) {
            return
        }
        if (!mediaViewModel.isEditorReady()) {
            return
        }
        tooltipPending = false

        // post() defers until after layout, so getLocationInWindow reads the final position.
        allApplyView?.post { showApplyAllTooltip() }
    }

    private fun showApplyAllTooltip() {
        val anchorView = allApplyView ?: return

        val location = IntArray(2)
        anchorView.getLocationInWindow(location)
        // The bubble sits 3dp above the top edge of the apply-all button, in window coordinates.
        val bubbleY = location[1] - displayHelper.dpToPx(3f)

        mediaViewModel.toastSubject.onNext(
            ToastDisplay(
                show = true,
                type = ToastDisplay.DisplayType.BUBBLE,
                desc = getString(R.string.apply_to_all_tooltip_desc),
                x = displayHelper.dpToPx(12f),
                y = bubbleY,
                displayMills = 1500,
                bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                arrowPadding = displayHelper.dpToPx(15f),
                onClickListener = tooltipCallback,
                onDismiss = tooltipCallback,
                clearOnTouchOutside = true,
            )
        )
    }

    private fun isSelectedTrim(id: Int) = pipViewModel.selectedId == id

    private fun findSelectedTrim() = mediaViewModel.pipTrims.firstOrNull { it.id == selectedTrimId }

    private fun reapplySelectedTrim(id: Int) {
        findSelectedTrim()?.let(pipViewModel::addTrim)
    }

    private fun onBlendItemClick(position: Int) {
        val items = blendAdapter?.getItems() ?: return
        val item = items[position]

        val trim = findSelectedTrim() ?: return

        // The highlight moves even when the item is not a BlendOption. Only BlendOption changes
        // the trim.
        blendAdapter?.selectItem(position)

        if (item is PipOption.Blend) {
            pipViewModel.addTrim(trim)
            mediaViewModel.removeTrim(trim.apply {
                source.blendType = item.type
            })
            applyPreview()
            sendBlendEvent(trim)
        }
    }

    private fun setPipLayoutExpanded(expanded: Boolean) {
        val dimension = if (expanded) {
            resources.getDimension(R.dimen.control_area_height_expand)
        } else {
            resources.getDimension(R.dimen.control_area_height_collapse)
        }

        pipLayout.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = dimension.toInt()
            it.layoutParams = layoutParams
        }
    }

    private fun setNavigationAreaExpanded(expanded: Boolean) {
        val dimension = if (expanded) {
            resources.getDimension(R.dimen.navigation_area_height_expand)
        } else {
            resources.getDimension(R.dimen.navigation_area_height_collapse)
        }

        navigation_area.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = dimension.toInt()
            it.layoutParams = layoutParams
        }
    }

    override fun onDestroyView() {
        // Clearing the callback means a ToastDisplay built after this point gets null and cannot
        // call stopBridge.
        tooltipCallback = null
        super.onDestroyView()

        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }

        // Any teardown without a submit tap, including back navigation, counts as a cancel and
        // restores the recorded trims.
        if (!submitted) {
            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)

            // Restore the trims saved before editing
            pipViewModel.trimsById.forEach { (_, trim) ->
                mediaViewModel.upsertTrim(trim.anchor.mediaKey, trim)
            }
            // Selecting the trim again and resuming playback brings the editor back to its state
            // before blending.
            pipViewModel.selectedId?.let {
                pipViewModel.trimListener?.onIndexSelected(it)
                pipViewModel.playbackListener?.onPlayingChanged(true)
            }

            mediaViewModel.applyTimeRange(-1, 1L, autoPlay = false)
            mediaViewModel.refreshPreview(true)
        } else {
            // On submit, the edits are saved and pushed onto the editor stack instead of being
            // restored.
            mediaViewModel.saveProjectTrimAsync()
            mediaViewModel.onStackChanged(EditorLabel.PipLabel.BlendingPipLabel)
            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)
        }

        // This runs on both paths, so the next editing session starts with no recorded trims.
        pipViewModel.clearTrims()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // This is read back first in onActivityCreated, so the selection survives recreation.
        outState.putInt(ARG_PIP_TRIM_ID, selectedTrimId)
    }

    private fun logApplyError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onCancelClick(u: Unit) {
        submitted = false
        fragmentManager?.popBackStack()
    }

    private fun logCancelError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onSubmitClick(u: Unit) {
        submitted = true
        fragmentManager?.popBackStack()
    }

    private fun logSubmitError(e: Throwable) {
        e.printStackTrace()
    }

    private fun applyPreview() {
        mediaViewModel.applyTimeRange(-1, 1L, autoPlay = false)
    }

    private fun sendBlendEvent(keepTrim: Trim<*>) {
        analyticsExecutor.logEvent(
            EventTracker.EventType.PIP_BLENDING_APPLY,
            AnalyticsParam(itemId = keepTrim.id, trim = keepTrim)
        )
    }

    companion object {
        private const val ARG_PIP_TRIM_ID = "pipTrimId"

        fun newInstance(id: Int): PipBlendFragment {
            val args = Bundle()
            args.putInt(ARG_PIP_TRIM_ID, id)
            return PipBlendFragment().apply { arguments = args }
        }
    }
}
