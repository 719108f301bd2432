/*
 * Edits the image-adjustment values of one media clip, either a main decoder trim or a
 * picture-in-picture trim, depending on the fragment tag. A horizontal item list and a slider
 * drive ImageAdjustViewModel. Its editorEvents and editedEvents streams write the adjusted
 * imageDetailParam back into EditorViewModel2's trims and play infos. A long hold on the container
 * copies the current parameters to the other trims of the same kind. Every Rx subscription goes
 * into one CompositeDisposable that onDestroyView disposes. Whether the user left by the submit or
 * the navigate button decides there whether the project is saved or the editing flags are
 * restored.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.common.component.CenterLayoutManager
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.transform.TransformMode
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.presentation.viewmodel.findPipTrimByHash
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.decoderTrims
import com.fendezo.vitacn.R
import unnamed.EventTracker.EventType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import com.quavetia.stuckyi.presentation.viewmodel.findDecoderTrimFor

class FilterEditFragment : BaseFragment() {
    companion object {
        fun create() = FilterEditFragment()
    }

    /**
     * Passed as both the click and the dismiss callback of the apply-to-all tooltip bubble.
     * onDestroyView sets it to null, so a tooltip built after that gets no action.
     */
    private var applyAllAction: (() -> Unit)? = {
        mediaViewModel.stopBridge()
    }

    private val disposables = CompositeDisposable()

    /**
     * Holds a value only between onCreateView and onDestroyView. The binding getter throws outside
     * that window, so posted runnables read _binding with safe calls instead.
     */
    private var _binding: StFragmentFilterEditBinding? = null
    private val binding get() = _binding!!

    @Inject
    lateinit var customFilterViewModel: ImageAdjustViewModel
    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    @Inject
    lateinit var pipViewModel: PipTrimViewModel

    private var adapter: SimpleItemAdapter? = null
    private var dialog: ConfirmDialog? = null
    /**
     * Starts true and is switched off by the first emission that finds the editor ready, so the
     * tooltip bubble is posted at most once per fragment instance.
     */
    private var tooltipShown = true

    /**
     * Set just before popBackStack by the submit button (true) or the navigate button (false).
     * onDestroyView reads it to choose between saving and discarding. It stays false if the view
     * is destroyed any other way.
     */
    private var finishAfterApply = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = StFragmentFilterEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The tag picks the mode; the two observe methods differ in how they find the trim to
        // load, PiP by hash or decoder by the current play info.
        if (isCustomFilterMode()) {
            observeCustomFilterMode()
        } else {
            observeMediaAndFilters()
        }

        adapter = SimpleItemAdapter()
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = CenterLayoutManager(context!!, RecyclerView.HORIZONTAL, false)
        // Both spacings are converted from dp to pixels and truncated to Int before being handed
        // to the decoration.
        val itemSize = 10.dpToPxFloat(context!!).toInt()
        val paddingSize = 16.dpToPxFloat(context!!).toInt()
        binding.recyclerView.addItemDecoration(EdgeSpacingDecoration(itemSize, paddingSize))

        // Clicks are resolved by adapterPosition with getOrNull, so a position outside the current
        // list, such as -1 for a detached holder, is ignored.
        adapter!!.clickSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { item ->
                adapter?.items?.getOrNull(item.adapterPosition)?.let {
                    // The Reset item opens the confirm dialog only when its isSeeking flag is set;
                    // any other item becomes the selected item.
                    if (it.type === CustomFilterType.Reset) {
                        if (it.isSeeking) {
                            showResetDialog()
                        }
                    } else {
                        customFilterViewModel.selectItem(it)
                        // 선택한 필터가 가운데로 오도록 처리한다.
                        binding.recyclerView.smoothScrollToPosition(item.adapterPosition)
                    }
                }
            }
            .subscribe({
            }, {
                // Errors are only printed; the subscription is kept in disposables so
                // onDestroyView can dispose it.
                it.printStackTrace()
            }).run {
                DisposableUtils.addDisposable(this, disposables)
            }

        customFilterViewModel.filterItemsLiveData.observe(viewLifecycleOwner) {
            adapter?.submitList(it)
        }

        // Each event either shows the slider for one item or hides it. Hiding uses setInvisible,
        // so the slider keeps its layout space.
        customFilterViewModel.seekBarEvents.observe(viewLifecycleOwner) {
            val item = it.filterItem
            val seeking = it.isVisible
            val forceUpdate = it.isForceUpdate
            if (seeking && item != null) {
                // The recommended mark is the type's current value normalized into the slider's
                // 0..1 range by (current - min) / (max - min).
                binding.slider.setRecommend(item.type.showRecommend, (item.type.current - item.type.min) / (item.type.max - item.type.min))
                binding.slider.applyRange(0f, 1f, item.value, forceUpdate = forceUpdate)
                binding.slider.show()
            } else {
                binding.slider.setInvisible()
            }
        }

        // Maps progress 0..100 onto the selected type's min..max range and shows it as a
        // percentage. For example, progress 75 with min -1 and max 1 gives (2 * 0.75 - 1) * 100 =
        // 50, shown as "50%". With no selected item the raw progress is shown.
        binding.slider.setTextCallback { progress, _ ->

            customFilterViewModel.selectedItem?.let { item ->
                "${((((item.type.max - item.type.min) * (progress / 100f) + item.type.min) * 100).toInt())}%"
            } ?: "$progress%"
        }
        binding.slider.setOnSeekBarChangeListener(object : TextBubbleSeekBar.ProgressListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags reach the view model; progress set programmatically through
                // applyRange is not forwarded back.
                if (fromUser) {
                    customFilterViewModel.onSeekBarChanged(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // On release, the apply analytics are logged and all seek bars are hidden. The current
            // editor is then pushed to editedEvents, whose subscriber below writes its parameters
            // into the matching play info.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                applyAdjust()
                customFilterViewModel.hideAllSeekBars()
                customFilterViewModel.currentEditor?.let { editor ->
                    customFilterViewModel.editedEvents.onNext(editor)
                }
            }
        })

        // Holding the container applies the current adjustment to all media: playback is stopped
        // first, then the parameters are copied to every other trim of the same kind.
        binding.container.setOnHoldListener(0.8f) {
            // 모든 미디어에 적용 하는 기능
            mediaViewModel.stopBridge()

            customFilterViewModel.currentEditor?.let { editor ->
                when (editor.trim) {
                    // source infoHash가 현재 신 infoHash와 다른 씬을 찾아 씬에게 조정한 이미지 디테일 파람을 넣어준다.
                    is DecoderTrim -> {
                        // Only decoder trims whose source infoHash differs from the edited one are
                        // touched. A trim whose play info cannot be found is skipped.
                        val sourceInfoHash = (editor.trim as DecoderTrim).source.infoHash
                        val decoderTrims = mediaViewModel.decoderTrims
                        decoderTrims.forEach {
                            val infoHash = it.source.infoHash
                            if (infoHash != sourceInfoHash) {
                                mediaViewModel.findMediaPlayInfo(infoHash)?.apply {
                                    // Each target gets its own copy() of the editor's parameters
                                    // rather than the editor's instance.
                                    imageDetailParam = editor.imageDetailParam2.copy()
                                    mediaViewModel.updateMediaPlayInfo(this)
                                }
                            }
                        }
                        mediaViewModel.releasePlayer()
                    }

                    is PipTrim -> {
                        // For PiP, both the play info and the trim's own source get the copied
                        // parameters. The trim is then upserted under its anchor mediaKey.
                        val source = (editor.trim as PipTrim).source
                        val sourceInfoHash = source.infoHash
                        val pipTrims = mediaViewModel.pipTrims
                        pipTrims.forEach {
                            val pipInfoHash = it.source.infoHash
                            if (pipInfoHash != sourceInfoHash) {
                                mediaViewModel.findMediaPlayInfo(pipInfoHash)?.apply {
                                    imageDetailParam = editor.imageDetailParam2.copy()
                                    it.source.imageDetailParam = this.imageDetailParam
                                    mediaViewModel.upsertTrim(it.anchor.mediaKey, it)
                                }
                            }
                        }
                        mediaViewModel.releasePlayer()
                    }

                    else -> Unit
                }
            }

            // A centered toast is shown for 1500 ms, then the apply-to-all analytics event is
            // logged.
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    show = true,
                    type = ToastDisplay.DisplayType.CENTER,
                    desc = getString(R.string.apply_to_all_toast_desc),
                    displayMills = 1500L
                )
            )
            applyAllAdjust()
        }

        // In PiP mode the edited trim is upserted and a seek to the current frame counter is
        // emitted. In the main mode the current play info is resubmitted as is.
        customFilterViewModel.editorEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ editor ->
                if (isCustomFilterMode()) {
                    mediaViewModel.upsertTrim(editor.trim.anchor.mediaKey, editor.trim)
                    mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
                } else {
                    mediaViewModel.currentPlayInfo?.let {
                        mediaViewModel.updateMediaPlayInfo(it)
                    }
                }
            }, {
                it.printStackTrace()
            }).run { DisposableUtils.addDisposable(this, disposables) }

        // take(1) lets only the first submit click act. The flag is set before popping so
        // onDestroyView sees it.
        binding.titleBar.submitClick
            .take(1L)
            .subscribe({
                finishAfterApply = true
                fragmentManager?.popBackStack()
            }, {
                it.printStackTrace()
            }).run {
                DisposableUtils.addDisposable(this, disposables)
            }

        // Same single-shot handling as submit, but marks the exit as not applied, so onDestroyView
        // restores the editing flags instead of saving.
        binding.titleBar.navigateClick
            .take(1L)
            .subscribe({
                finishAfterApply = false
                fragmentManager?.popBackStack()
            }, {
                it.printStackTrace()
            }).run {
                DisposableUtils.addDisposable(this, disposables)
            }

        // 편집될 때마다 해당 미디어 정보에 이미지 디테일 파람을 반영한다.
        customFilterViewModel.editedEvents
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // The editor's parameter instance itself, not a copy, is assigned to the play info
                // found by the trim's source hash. Trims that are neither DecoderTrim nor PipTrim
                // are ignored.
                if (it.trim is DecoderTrim) {
                    val targetInfoHash = (it.trim as DecoderTrim).source.infoHash
                    mediaViewModel.findMediaPlayInfo(targetInfoHash)?.apply {
                        imageDetailParam = it.imageDetailParam2
                    }
                } else if (it.trim is PipTrim) {
                    val targetInfoHash = (it.trim as PipTrim).source.infoHash
                    mediaViewModel.findMediaPlayInfo(targetInfoHash)?.apply {
                        imageDetailParam = it.imageDetailParam2
                    }
                }
            }
            .subscribe({
            }, {
                it.printStackTrace()
            }).run { DisposableUtils.addDisposable(this, disposables) }
    }

    /**
     * PiP 모드에서 편집 화면에 진입하였을 때
     */
    private fun observeCustomFilterMode() {
        // PiP mode: the slider takes the PiP theme and the editor menu switches to the
        // custom-filter button. Each currentMediaHash emission is then used to look up a PiP trim
        // and load it.
        binding.slider.applyPipTheme()
        mediaViewModel.setEditorMenu(EditorMenuItem.AdjustTypeButton(EditorMenuType.CUSTOM_FILTER))
        mediaViewModel.currentMediaHash
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { decoderIndex ->
                mediaViewModel.findPipTrimByHash(decoderIndex)?.let { trim ->
                    customFilterViewModel.loadTrim(trim)
                }
            }
            .subscribe({
                // The bubble is posted to the container so its window location is read after
                // layout. It is placed 12 dp from the left and 3 dp above the container's top
                // edge.
                if (tooltipShown && mediaViewModel.isEditorReady()) {
                    tooltipShown = false
                    _binding?.container?.post {
                        _binding?.container?.run {
                            val location = IntArray(2)
                            getLocationInWindow(location)
                            location[1] -= displayHelper.dpToPx(3f)
                            mediaViewModel.toastSubject.onNext(
                                ToastDisplay(
                                    show = true,
                                    type = ToastDisplay.DisplayType.BUBBLE,
                                    desc = getString(R.string.apply_to_all_tooltip_desc),
                                    x = displayHelper.dpToPx(12f),
                                    y = location[1],
                                    displayMills = 1500L,
                                    bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                                    arrowPadding = displayHelper.dpToPx(11f),
                                    onClickListener = applyAllAction,
                                    onDismiss = applyAllAction,
                                    clearOnTouchOutside = true,
                                    isFadeOut = false
                                )
                            )
                        }
                    }
                }
            }, Throwable::printStackTrace)
            .run {
                DisposableUtils.addDisposable(this, disposables)
            }

        // Pairs count as duplicates when their first values are equal and their second items share
        // an id. Each distinct pair is forwarded to adjustedTrimChanges, which onDestroyView
        // resets with false to null.
        customFilterViewModel.trimChanges
            .distinctUntilChanged { old, new ->
                old.first == new.first && old.second.id == new.second.id
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                mediaViewModel.adjustedTrimChanges.onNext(it)
            }
            .subscribe({
            }, Throwable::printStackTrace)
            .run {
                DisposableUtils.addDisposable(this, disposables)
            }
    }

    private fun isCustomFilterMode(): Boolean = tag == "PiPCustomFilterFragment"

    /**
     * Converts the dp offsets used to position the tooltip bubble.
     */
    @Inject
    lateinit var displayHelper: DimensionConverter

    private fun observeMediaAndFilters() {
        mediaViewModel.currentMediaHash
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { position ->
                mediaViewModel.currentPlayInfo?.let {
                    // Main mode: the decoder trim is resolved from the current play info. If
                    // neither is found, nothing is loaded.
                    val managedDecoderTrim = mediaViewModel.findDecoderTrimFor(it)
                    if (managedDecoderTrim != null) {
                        customFilterViewModel.loadTrim(managedDecoderTrim)
                        customFilterViewModel.currentEditor?.let {
                            // Emitting right after loading makes the editedEvents subscriber copy
                            // the loaded editor's parameters into the play info at once.
                            customFilterViewModel.editedEvents.onNext(it)
                        }
                    }
                }

            }
            .subscribe({
                if (tooltipShown && mediaViewModel.isEditorReady()) {
                    tooltipShown = false
                    _binding?.container?.post {
                        _binding?.container?.run {
                            val location = IntArray(2)
                            getLocationInWindow(location)
                            location[1] -= displayHelper.dpToPx(3f)
                            mediaViewModel.toastSubject.onNext(
                                ToastDisplay(
                                    show = true,
                                    type = ToastDisplay.DisplayType.BUBBLE,
                                    desc = getString(R.string.apply_to_all_tooltip_desc),
                                    x = displayHelper.dpToPx(12f),
                                    y = location[1],
                                    displayMills = 1500L,
                                    bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                                    arrowPadding = displayHelper.dpToPx(11f),
                                    onClickListener = applyAllAction,
                                    onDismiss = applyAllAction,
                                    clearOnTouchOutside = true,
                                    isFadeOut = false
                                )
                            )
                        }
                    }
                }
            }, Throwable::printStackTrace)
            .run {
                DisposableUtils.addDisposable(this, disposables)
            }

        customFilterViewModel.trimChanges
            .distinctUntilChanged { old, new ->
                old.first == new.first && old.second.id == new.second.id
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                mediaViewModel.adjustedTrimChanges.onNext(it)
            }
            .subscribe({
            }, Throwable::printStackTrace)
            .run {
                DisposableUtils.addDisposable(this, disposables)
            }
    }

    private fun applyAllAdjust() {
        // Logs analytics only; the parameter copying happens in the hold listener. Decoder trims
        // map to the ADJUST event and every other trim to the PIP event. Nothing is logged without
        // a current editor.
        val adjustFilter = customFilterViewModel.currentEditor ?: return
        val event = when (adjustFilter.trim) {
            is DecoderTrim -> EventType.ADJUST_APPLY_TO_ALL
            else -> EventType.PIP_ADJUST_APPLY_TO_ALL
        }
        analyticsExecutor.logEvent(
            eventType = event,
            param = AnalyticsParam(
                imageDetailParam = adjustFilter.imageDetailParam2
            )
        )
    }

    /**
     * Unlike apply-to-all, this event also carries the trim id as its eventKey.
     */
    private fun applyAdjust() {
        val adjustFilter = customFilterViewModel.currentEditor ?: return
        val event = when (adjustFilter.trim) {
            is DecoderTrim -> EventType.ADJUST_APPLY
            else -> EventType.PIP_ADJUST_APPLY
        }
        analyticsExecutor.logEvent(
            eventType = event,
            param = AnalyticsParam(
                eventKey = adjustFilter.trim.id,
                imageDetailParam = adjustFilter.imageDetailParam2
            )
        )
    }

    /**
     * Logs only the event type, without parameters, after the dialog has already reset the values.
     */
    private fun resetAdjust() {
        val adjustFilter = customFilterViewModel.currentEditor ?: return
        val event = when (adjustFilter.trim) {
            is DecoderTrim -> EventType.ADJUST_RESET
            else -> EventType.PIP_ADJUST_RESET
        }
        analyticsExecutor.logEvent(eventType = event)
    }

    private fun showResetDialog() {
        // Returns early while a dialog is showing, so repeated Reset taps do not stack dialogs.
        if (dialog?.isShowing == true) return

        val context = activity!!
        val builder = ConfirmDialog.Builder(context, getString(R.string.adjust_reset_desc)).apply {
            setCancelButton(getString(R.string.cancel_btn)) {

            }
            // Confirming resets the view model's adjustments first and then logs the reset event.
            // The cancel button has an empty action.
            setConfirmButton(getString(R.string.chromakey_reset_btn), defaultConfirmColor) {
                customFilterViewModel.resetAdjustments()
                resetAdjust()

            }
        }
        dialog = ConfirmDialog(builder)
        dialog!!.show()
    }

    /**
     * The order matters: the adjusted-trim stream is cleared, then the project is saved or the
     * editing flags restored. In PiP mode the PiP listener gets the trim id and the EDIT mode.
     * Only after super and clearing the binding are the dialog dismissed and the subscriptions
     * disposed.
     */
    override fun onDestroyView() {
        mediaViewModel.adjustedTrimChanges.onNext(false to null)
        if (finishAfterApply) {
            mediaViewModel.saveProjectTrimAsync()
            customFilterViewModel.currentEditor?.run {
                // On save, the view model is told the current editor's stackType.
                mediaViewModel.onStackChanged(this.stackType)
            }

            analyticsExecutor.logEvent(
                eventType = EventType.SEND_ALL_KEEP_EVENTS
            )
        } else {
            mediaViewModel.setEditingFlags(true)

            analyticsExecutor.logEvent(
                eventType = EventType.CLEAR_KEEP_EVENTS
            )
        }

        // PIP 화면에서 편집 화면에 진입했었다면
        if (isCustomFilterMode()) {
            // The PiP listener is told which trim to select before the EDIT mode change and the
            // reset of the editor menu.
            customFilterViewModel.currentEditor?.trim?.id?.let { trimId ->
                pipViewModel.trimListener?.onIndexSelected(trimId)
            }
            pipViewModel.trimListener?.onTrimChanged(TransformMode.EDIT)
            mediaViewModel.setEditorMenu(EditorMenuItem.NoneButton())
        }

        applyAllAction = null

        super.onDestroyView()
        _binding = null

        dialog?.dismiss()
        disposables.dispose()
    }
}
