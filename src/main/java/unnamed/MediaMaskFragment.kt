/*
 * Edits the mask of the media item currently selected in the view model. The user picks a mask
 * shape from a horizontal list, sets its opacity with a slider, and toggles inversion.
 * onActivityCreated reads the current play info and pip rect, binds them into MediaMaskLayout, and
 * adds every Rx subscription to disposables. Each edit writes straight into the working
 * mediaPlayInfo's transform.maskData and then goes through commitPlayInfo. When the view model
 * switches to other media, the whole UI is rebound. Cancel and submit both pop the back stack, and
 * onDestroyView reads the submitted flag to either save the project or refresh the player.
 */
package unnamed

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.model.MaskData
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.mask.MediaMaskLayout
import com.quavetia.stuckyi.common.view.mask.PipMaskInvertView
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.pip.AbstractPipEditorFragment
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class MediaMaskFragment : AbstractPipEditorFragment(), BackPressHandler {
    /**
     * Working copy being edited. Mask changes are written into its transform.maskData in place,
     * and it is replaced only when currentMediaHash reports media with a different hash.
     */
    private var mediaPlayInfo: MediaPlayInfo? = null
    /**
     * Taken from mediaViewModel.pipRect, which must be non-null in onActivityCreated; both
     * bindMask calls dereference it with !!.
     */
    private var surfaceRect: Rect? = null
    /**
     * Set to true by submitTrim and cleared by cancelTrim; leaving by back press keeps its current
     * value. onDestroyView uses it to choose between saving and reverting the player.
     */
    private var submitted = false
    private var adapter: PipMaskAdapter? = null

    @Inject
    lateinit var requestManager: RequestManager

    private val currentPlayInfo: MediaPlayInfo?
        get() = mediaViewModel.currentPlayInfo

    private val menu = EditorMenuItem.EditorMenuButton(EditorMenuType.MEDIA_MASK)
    override val menuState: EditorMenuItem get() = menu

    override val layoutResId: Int
        get() = R.layout.fragment_media_mask

    /**
     * Chooses the expanded or collapsed navigation height from whether the timeline is expanded.
     * The cast requires the view's parent to be a ConstraintLayout.
     */
    private fun setNavigationAreaHeight(isDraft: Boolean) {
        requireView().findViewById<ConstraintLayout>(ViewIds.media_navigation_area).layoutParams =
            (requireView().findViewById<ConstraintLayout>(ViewIds.media_navigation_area).layoutParams as ConstraintLayout.LayoutParams).apply {
                height = (if (isDraft) resources.getDimension(R.dimen.navigation_area_height_expand) else resources.getDimension(
                    R.dimen.navigation_area_height_collapse
                )).toInt()
            }
    }

    /**
     * Same expanded/collapsed choice as setNavigationAreaHeight, applied to the media control
     * area.
     */
    private fun setControlAreaHeight(isDraft: Boolean) {
        requireView().findViewById<ConstraintLayout>(ViewIds.mediaControlLayout).layoutParams =
            (requireView().findViewById<ConstraintLayout>(ViewIds.mediaControlLayout).layoutParams as ConstraintLayout.LayoutParams).apply {
                height = (if (isDraft) resources.getDimension(R.dimen.control_area_height_expand) else resources.getDimension(
                    R.dimen.control_area_height_collapse
                )).toInt()
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Marks the editor as being in the mask menu; onDestroyView resets this to NONE.
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.MEDIA_MASK)

        val isDraft = mediaViewModel.isTimelineExpanded()
        setControlAreaHeight(isDraft)
        setNavigationAreaHeight(isDraft)

        mediaPlayInfo = currentPlayInfo
        // Without a surface rect the mask layout cannot be bound, so setup stops here with an
        // exception.
        surfaceRect = mediaViewModel.pipRect ?: throw IllegalStateException("no surface rect")
        requireView().findViewById<MediaMaskLayout>(ViewIds.maskLayout).bindMask(emptyCallback, trimListener, mediaPlayInfo, surfaceRect!!)

        // Builds one item per MaskType in enum order and pre-selects the item matching the current
        // mask type. If there is no play info, the compared type is null, so no item is selected.
        adapter = PipMaskAdapter(requestManager).apply {
            items = MaskType.values().map { MaskListItem.MaskItem(it) }
                .apply { find { it.maskType == mediaPlayInfo?.transform?.maskData?.type }?.run { isSelected = true } }
        }
        requireView().findViewById<RecyclerView>(ViewIds.rc_mask).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.rc_mask).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rc_mask)
            .addItemDecoration(EdgeSpacingDecoration(
                10.dpToPxFloat(requireContext()).toInt(),
                17.dpToPxFloat(requireContext()).toInt()))

        // throttleFirst keeps the first tap in each 100 ms window and drops the taps that follow.
        // Each tapped holder is turned into its adapter position for selectSticker.
        adapter!!.clicks
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map(RecyclerView.ViewHolder::getAdapterPosition)
            .subscribe({ selectSticker(it) }, ::logAdapterError).addTo(disposables)


        // take(1) lets only the first tap act, because the click pops the fragment.
        requireView().findViewById<ImageView>(ViewIds.cancelView).clicks()
            .take(1)
            .subscribe(::cancelTrim, ::logCancelError)
            .addTo(disposables)

        requireView().findViewById<ImageView>(ViewIds.submitView).clicks()
            .take(1)
            .subscribe(::submitTrim, ::logSubmitError)
            .addTo(disposables)

        // Initial opacity styling: with no mask, the label is dimmed to 0.2 and the thumb hidden.
        // mutate() keeps that alpha change off drawables shared with other views.
        if (mediaPlayInfo != null) {
            if (mediaPlayInfo!!.transform.maskData.type == MaskType.NONE) {
                requireView().findViewById<TextView>(ViewIds.mask_opacity_text).alpha = 0.2f
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).thumb?.mutate()?.alpha = 0
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).progressDrawable =
                    ResourcesCompat.getDrawable(resources, R.drawable.seekbar_progress_none, null)
            } else {
                requireView().findViewById<TextView>(ViewIds.mask_opacity_text).alpha = 1f
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).thumb?.mutate()?.alpha = 255
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).progressDrawable =
                    ResourcesCompat.getDrawable(resources, R.drawable.seekbar_progress_purple, null)
            }

            // Intensity is stored as a fraction, so 0.35 shows as progress 35. This runs before
            // the listener below is attached, so it does not commit anything.
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).progress = (mediaPlayInfo!!.transform.maskData.intensity * 100).toInt()
        }

        // Maps progress back to a fraction (35 becomes 0.35f) and commits it. fromUser is not
        // checked, so progress set in code after this point also writes back.
        requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).setOnSeekBarChangeListener(object: TextBubbleSeekBar.ProgressListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                mediaPlayInfo?.let {
                    it.transform.maskData.intensity = progress / 100f
                    mediaViewModel.releasePlayer()
                    commitPlayInfo(it)

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Presses within 500 ms of an accepted press are dropped, so one tap toggles inversion
        // once.
        requireView().findViewById<PipMaskInvertView>(ViewIds.invert_layout)
        .clicks()
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(::onInvertClicked, ::logTrimError)
        .addTo(disposables)

        // Shows or hides the invert control for the starting mask type; if shown, it also
        // schedules the delayed collapse.
        if (mediaPlayInfo != null) {
            updateInvertView(mediaPlayInfo!!.transform.maskData.type)
        }

        // filter skips emissions while there is no play info, and distinctUntilChanged skips
        // repeated hashes. The !! in requirePlayInfo relies on the filter having just seen a
        // non-null value on the same thread.
        mediaViewModel.currentMediaHash
            .observeOn(AndroidSchedulers.mainThread())
            .filter(::hasPlayInfo)
            .distinctUntilChanged()
            .map(::requirePlayInfo)
            .doOnNext(::onPlayInfoChanged)
            .subscribe({ }, ::logInfoError)
            .addTo(disposables)
    }

    /**
     * The emitted value is ignored; only the view model's current play info is checked.
     */
    private fun hasPlayInfo(signal: Int): Boolean {
        return mediaViewModel.currentPlayInfo != null
    }

    private fun requirePlayInfo(signal: Int): MediaPlayInfo {
        return mediaViewModel.currentPlayInfo!!
    }

    /**
     * With no mask the invert control is removed. Otherwise it is shown and a collapse is
     * scheduled 3 s later. Each call adds a separate timer to disposables, so repeated calls
     * collapse it repeatedly.
     */
    private fun updateInvertView(type: MaskType) {
        if (type == MaskType.NONE) {
            requireView().findViewById<PipMaskInvertView>(ViewIds.invert_layout).setGone()
        } else {
            requireView().findViewById<PipMaskInvertView>(ViewIds.invert_layout).show()
            // Collapse the invert button again after a short delay
            Single.just(Unit)
                .delay(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::hideInvertView, ::logInvertError)
                .addTo(disposables)
        }

    }

    /**
     * Flips inverse only when the mask is set, not NONE, and supported; otherwise the tap is
     * ignored. The inner run re-reads the field, which is the same object here.
     */
    private fun onInvertClicked(unit: Unit) {
        mediaPlayInfo?.run {
            if (this.transform?.maskData?.type != null && this.transform.maskData.type != MaskType.NONE && this.transform.maskData.type.support()) {
                this.transform.maskData.inverse = !this.transform.maskData.inverse
                mediaPlayInfo?.run { commitPlayInfo(this) }
            }
        }
    }

    private fun logInvertError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Uses the nullable view, so a delayed collapse that fires when there is no view does nothing.
     */
    private fun hideInvertView(unit: Unit) {
        view?.findViewById<PipMaskInvertView>(ViewIds.invert_layout)?.run { animateWidth() }
    }

    private fun logTrimError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Leaves without submitting, so onDestroyView releases and refreshes the player instead of
     * saving.
     */
    private fun cancelTrim(unit: Unit) {
        submitted = false
        fragmentManager?.popBackStack()
    }

    private fun logCancelError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Marks the edit as submitted before popping, so the flag is set by the time onDestroyView
     * runs.
     */
    private fun submitTrim(unit: Unit) {
        submitted = true
        fragmentManager?.popBackStack()
    }

    private fun logSubmitError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Rebinds only when the hash differs from the media being edited; a new emission for the same
     * media leaves the UI as it is.
     */
    private fun onPlayInfoChanged(info: MediaPlayInfo) {
        if (mediaPlayInfo?.hash != info.hash) {
            bindPlayInfo(info)
        }
    }

    private fun logInfoError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Pops without touching submitted, so unless submit already ran, onDestroyView takes the
     * unsubmitted path.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStack()
        return false
    }

    /**
     * Implements no members and relies entirely on MaskAdapter's default implementations.
     */
    private val emptyCallback = object : MediaMaskLayout.MaskAdapter { }
    /**
     * Receives mask edits made directly in MediaMaskLayout and commits them like slider or list
     * changes.
     */
    private val trimListener = object : MediaMaskLayout.MaskListener {
        override fun onMaskChanged(info: MediaPlayInfo) {
            commitPlayInfo(info)
        }
    }

    /**
     * Shared commit path: locks playback, reselects the edited info, then releases the general
     * player and the one tied to this media hash so playback rebuilds with the new mask.
     */
    private fun commitPlayInfo(info: MediaPlayInfo) {
        mediaViewModel.setPlaybackLocked()
        mediaViewModel.setInfoSelected(info, true)
        mediaViewModel.releasePlayer()
        mediaViewModel.releaseMediaPlayer(info.hash)
    }

    /**
     * Switches editing to other media: rebinds the layout with the same surface rect, then syncs
     * list selection, slider styling, progress and the invert control to the new mask.
     */
    private fun bindPlayInfo(info: MediaPlayInfo) {
        mediaPlayInfo = info

        requireView().findViewById<MediaMaskLayout>(ViewIds.maskLayout).bindMask(emptyCallback, trimListener, mediaPlayInfo, surfaceRect!!)
        mediaPlayInfo?.let { target ->
            val maskData = target.transform.maskData

            // index is null only when the adapter or its items are missing; in that case the
            // selection is left unchanged.
            var index = adapter?.items?.indexOfFirst {
                (it as? MaskListItem.MaskItem)?.maskType == target.transform.maskData.type
            }
            if (index != null) {
                adapter?.setSelectedPosition(index)
            }

            if (maskData.type == MaskType.NONE) {
                requireView().findViewById<TextView>(ViewIds.mask_opacity_text).alpha = 0.2f
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).thumb?.mutate()?.alpha = 0
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).progressDrawable =
                    ResourcesCompat.getDrawable(resources, R.drawable.seekbar_progress_none, null)
            } else {
                requireView().findViewById<TextView>(ViewIds.mask_opacity_text).alpha = 1f
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).thumb?.mutate()?.alpha = 255
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).progressDrawable =
                    ResourcesCompat.getDrawable(resources, R.drawable.seekbar_progress_purple, null)
            }
            // The listener is attached by now, so setting progress here can call onProgressChanged
            // and commit.
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).progress = (target.transform.maskData.intensity * 100).toInt()

            updateInvertView(maskData.type)
        }
    }

    /**
     * position must be non-null or the !! throws. Non-mask items and a missing play info end the
     * call with no change.
     */
    private fun selectSticker(position: Int?) {
        val target = adapter?.items?.get(position!!) as? MaskListItem ?: return
        val info = mediaPlayInfo ?: return

        val maskType = (target as? MaskListItem.MaskItem)?.maskType ?: return

        // An unsupported type only shows a 3-second toast at the top; the list selection and mask
        // data stay as they were.
        if (!maskType.support()) {
            mediaViewModel.toastSubject.onNext(ToastDisplay(
                    true,
                    ToastDisplay.DisplayType.TOP,
                    getString(R.string.pip_mask_disable_desc),
                displayMills = 3000,
                background = Color.parseColor("#222222")))
            return
        }

        adapter?.run { setSelectedPosition(position!!) }

        // Order: store the type, commit, update the invert control, then redraw the mask layout so
        // it shows the new shape.
        info.transform.maskData.type = maskType
        commitPlayInfo(info)
        updateInvertView(info.transform.maskData.type)

        requireView().findViewById<MediaMaskLayout>(ViewIds.maskLayout).refreshMask()

        if (maskType == MaskType.NONE) {
            requireView().findViewById<TextView>(ViewIds.mask_opacity_text).alpha = 0.2f
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).thumb?.mutate()?.alpha = 0
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).progressDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.seekbar_progress_none, null)
        } else {
            requireView().findViewById<TextView>(ViewIds.mask_opacity_text).alpha = 1f
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).thumb?.mutate()?.alpha = 255
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.mask_opacity_slider).progressDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.seekbar_progress_purple, null)
        }
    }

    private fun logAdapterError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Unsubmitted exit releases the player and refreshes it with a forced seek. Submitted exit
     * saves asynchronously, records the mask label on the stack, and logs the sanitized mask data
     * when play info exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }

        if (!submitted) {
            mediaViewModel.releasePlayer()
            mediaViewModel.refreshPlayer(forceSeek = true)
        } else {
            mediaViewModel.saveProjectTrimAsync()
            mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.MaskButtonLabel)

            if (mediaPlayInfo != null) {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.MASK_APPLY,
                    AnalyticsParam(
                        mediaMaskData = MaskData.sanitize(mediaPlayInfo!!.transform.maskData)
                    )
                )
            }
        }

        // Returns the editor to no active menu, undoing the phase set in onActivityCreated.
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.NONE)
    }

    companion object {
        val TAG = "EditorMaskFragment"

        fun getFragmentTag(): String {
            return TAG
        }

        /**
         * Takes no arguments, because all state is read from mediaViewModel once the activity is
         * created.
         */
        fun newInstance(): MediaMaskFragment {
            return MediaMaskFragment()
        }
    }
}
