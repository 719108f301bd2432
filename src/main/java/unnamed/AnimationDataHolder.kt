/*
 * A fragment where the user picks a loop, in or out animation for the sticker or text being
 * edited, and then tunes its length or speed on a range seek bar. The editor's animationEvent
 * stream supplies the length limit and the model to edit, and AnimationViewModel is bound to them.
 * Two horizontal lists are then filled: menu items and expressions. Picking an expression loads
 * its detail, downloading it first if needed, fits the new part into maxDuration beside any
 * existing in or out part, and publishes an AnimationUpdatedData on mediaEvent. Seek bar drags
 * publish the same event. When the view goes away, the current model is committed or the initial
 * one is restored, depending on which button closed it. All subscriptions share one
 * CompositeDisposable that is disposed in onDestroyView.
 */
package unnamed

import javax.inject.Inject
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.ScrollMarginLayoutManager
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.view.RangeSeekBar
import com.quavetia.stuckyi.data.api.model.expression.ExpressionDetail
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.AnimationType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.fragment_sticker_animation.*
import java.util.concurrent.atomic.AtomicBoolean

class AnimationDataHolder : BaseFragment() {

    companion object Factory {
        private const val ANIMATION_MENU = "animation_menu"

        /**
         * The flag stored here is read back in onCreateView, where a saved instance state takes
         * precedence over these arguments.
         */
        fun newInstance(isStickerAnimation: Boolean): AnimationDataHolder = AnimationDataHolder().apply {
            arguments = Bundle().apply {
                putBoolean(ANIMATION_MENU, isStickerAnimation)
            }
        }
    }

    @Inject
    lateinit var requestManager: RequestManager
    @Inject
    lateinit var viewModel: AnimationViewModel
    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel
    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var stickerDownloader: ContentDownloader
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    private var menuAdapter: SubjectListAdapter? = null
    private var expressionAdapter: ExpressionAdapter? = null
    /**
     * Upper bound for every duration on the bar and in the model, replaced by the second value of
     * each animationEvent. It stays 0 until the first event arrives, so applyExpression shows the
     * length toast for any real expression when 0 is below AnimationData.minPossibleDuration.
     */
    private var maxDuration = 0L
    /**
     * Set true only by the ok button and false by close. onDestroyView reads it to choose between
     * committing the model and reverting to the initial one.
     */
    private var confirmed = false
    private val disposables = CompositeDisposable()
    /**
     * Selects the sticker or text toast string, the decoration type restored on cancel, and the
     * seek bar highlight. It is kept across recreation through onSaveInstanceState.
     */
    private val isSticker = AtomicBoolean(false)

    /**
     * Reconfigures the bar and the rate label from the parts already in the model, for the tab of
     * the given action type. On an empty model, the loop tab shows the full range with the label,
     * while the in and out tabs hide the label and show no range.
     */
    private fun updateSeekBarForAnimation(model: AnimationModel, inActive: Boolean, outActive: Boolean, type: AnimationActionType) {
        if (model.isEmpty()) {
            if (type == AnimationActionType.Loop) {
                seekbar.resetRange(RangeSeekBar.fullRange())
                tv_rate.show()
            } else {
                seekbar.resetRange(RangeSeekBar.noRange())
                tv_rate.setGone()
            }

            return
        }
        when (type) {
            AnimationActionType.Loop -> {
                val loopData = model.getAnimationData(AnimationActionType.Loop)
                if (loopData != null) {
                    tv_rate.show()
                    // Speed-based loop types put the bar into speed mode, with a ratio of 0 when
                    // none can be derived. The last flag is false only for randomShake, wiggleWave
                    // and wiggleTurbulent. Other loop types show their duration against
                    // maxDuration.
                    if (loopData.type.isSpeedSeekBar()) {
                        seekbar.setSpeedRange(
                            loopData.speedToSpeedRatio() ?: 0f,
                            RangeSeekBar.fullRange(),
                            loopData.type != AnimationType.randomShake && loopData.type != AnimationType.wiggleWave && loopData.type != AnimationType.wiggleTurbulent
                        )
                    } else {
                        seekbar.setLeftRange(loopData.duration, maxDuration, RangeSeekBar.fullRange())
                    }
                } else {
                    tv_rate.show()
                    seekbar.resetRange(RangeSeekBar.fullRange())
                }
            }
            else -> {
                tv_rate.setGone()
                val frameInData = model.getAnimationData(AnimationActionType.FrameIn)
                val frameOutData = model.getAnimationData(AnimationActionType.FrameOut)
                // With both an in and an out part, the bar gets two handles, and inActive and
                // outActive choose which side is active. With only one part, it gets a single left
                // or right handle.
                if (frameInData != null && frameOutData != null) {
                    seekbar.setRange(frameInData.duration, frameOutData.duration, maxDuration, inActive, outActive)
                } else if (frameInData != null) {
                    seekbar.setLeftRange(frameInData.duration, maxDuration, RangeSeekBar.noRange())
                } else if (frameOutData != null) {
                    seekbar.setRightRange(frameOutData.duration, maxDuration)
                } else {
                    tv_rate.setGone()
                    seekbar.resetRange(RangeSeekBar.noRange())
                }
            }
        }
    }

    private fun showLengthDisabledToast() {
        val label = if (isSticker.get()) {
            R.string.sticker_animation_length_disable_desc
        } else {
            R.string.text_animation_length_disable_desc
        }
        // The toast is shown at the top, and its text is resolved from the sticker or text string
        // chosen above.
        mediaViewModel.toastSubject.onNext(ToastDisplay(true, ToastDisplay.DisplayType.TOP, getString(label)))
    }

    /**
     * Applies the tapped expression at the given list position to the current model. A null item
     * does nothing.
     */
    private fun applyExpression(item: ExpressionItem.AnimationExpressionItem?, position: Int) {
        item ?: return
        val type = item.actionType
        // The "none" item removes the part of this action type, refreshes the bar and sends an
        // event with zero frames. It skips the length check, so removal works even when
        // maxDuration is 0.
        if (item.isNone) {
            viewModel.currentModel().removeData(type)
            updateSeekBarForAnimation(viewModel.currentModel(), false, false, type)
            val event = AnimationUpdatedData(viewModel.currentModel(), 0, 0, false)
            viewModel.selectPosition(position)
            editorTextViewModel.mediaEvent.onNext(event)

            return
        }
        // Rejects new parts when the available length cannot hold even the smallest allowed
        // duration.
        if (maxDuration < AnimationData.minPossibleDuration) {
            showLengthDisabledToast()
            return
        }

        // If the first load does not yield an Animation detail, the preview is deleted, the
        // expression is downloaded, and the detail is loaded again. The filter drops a second
        // non-animation result, so the Maybe then completes with no change. subscribe({}, {})
        // ignores any error.
        Maybe
            .fromCallable { viewModel.loadDetail(item).also { if (it !is ExpressionDetail.Animation) stickerDownloader.deletePreview(item.expressionId) } }
            .flatMap { detail ->
                if (detail is ExpressionDetail.Animation) {
                    Maybe.just(detail)
                } else {
                    // Download the expression first, then load its detail again
                    stickerDownloader.downloadExpression(
                        item.expressionId,
                        item.expressionView.file ?: "",
                        item.expressionView.folderName ?: "",
                        {}, {}, {}).flatMap {
                        Maybe.fromCallable { viewModel.loadDetail(item) }
                    }
                }
            }
            .filter { detail -> detail is ExpressionDetail.Animation }
            .map { detail -> detail as ExpressionDetail.Animation }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                viewModel.selectPosition(position)
                // The detail duration is scaled by 1,000,000 and capped. For example, 0.5 gives
                // 500,000, and with maxDuration 300,000 the frame becomes 300,000.
                val frame = (it.duration * 1000 * 1000f).toLong().coerceAtMost(maxDuration)
                val data = AnimationData(
                    AnimationType.fromType(it.type), type, frame, item.expressionId, item.categoryId
                ).apply {
                    changeDuration(frame)
                }

                // These become the inActive and outActive arguments of the bar refresh, marking
                // which handle belongs to the part just applied.
                var includeIn = false
                var includeOut = false

                when (type) {
                    AnimationActionType.Loop -> {
                        includeIn = true
                        includeOut = false
                        // Switching to another loop effect keeps the duration the user already set
                        // for the loop.
                        viewModel.currentModel().getAnimationData(AnimationActionType.Loop)?.let {
                            data.changeDuration(it.duration)
                        }
                    }
                    AnimationActionType.FrameIn -> {
                        includeIn = true
                        includeOut = false
                        viewModel.currentModel().getAnimationData(AnimationActionType.FrameIn)?.let {
                            data.changeDuration(it.duration)
                        }
                        val otherData = viewModel.currentModel().getAnimationData(AnimationActionType.FrameOut)
                        if (otherData != null) {
                            // The in and out parts share maxDuration. For example, with a max of
                            // 3,000,000, an existing out of 1,500,000 and a new in of 2,000,000,
                            // the total 3,500,000 is too long. The out part then gets max minus
                            // minPossibleDuration, and the new part gets minPossibleDuration.
                            val totalFrame = data.duration + otherData.duration
                            // In and out together must fit into the available length
                            if (totalFrame > maxDuration) {
                                otherData.changeDuration(maxDuration - AnimationData.minPossibleDuration)
                                data.changeDuration(AnimationData.minPossibleDuration)
                                includeOut = false
                            } else {
                                // A part that fits but has no length is not added. The toast is
                                // shown and the model stays unchanged, although the list position
                                // was already selected.
                                if (data.duration <= 0) {
                                    showLengthDisabledToast()
                                    return@doOnSuccess
                                }
                            }
                        }
                    }
                    AnimationActionType.FrameOut -> {
                        includeIn = false
                        includeOut = true
                        viewModel.currentModel().getAnimationData(AnimationActionType.FrameOut)?.let {
                            data.changeDuration(it.duration)
                        }
                        // Mirror of the FrameIn case, with the roles of the in and out parts
                        // swapped.
                        val otherData = viewModel.currentModel().getAnimationData(AnimationActionType.FrameIn)
                        if (otherData != null) {
                            val totalFrame = data.duration + otherData.duration
                            if (totalFrame > maxDuration) {
                                otherData.changeDuration(maxDuration - AnimationData.minPossibleDuration)
                                data.changeDuration(AnimationData.minPossibleDuration)
                                includeIn = false
                            } else {
                                if (data.duration <= 0) {
                                    showLengthDisabledToast()
                                    return@doOnSuccess
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
                // The bar is refreshed only after the part is added, so updateSeekBarForAnimation
                // sees the new duration.
                viewModel.currentModel().addAnimationData(data)
                updateSeekBarForAnimation(viewModel.currentModel(), includeIn, includeOut, type)
                // For an out part, the addable frame is the whole length in frames, maxDuration /
                // millisPerFrame(), minus the part's frame. For any other part it is 0. Only a
                // loop is marked infinite.
                val event = data.frame.toLong().let { createdAt ->
                    AnimationUpdatedData(
                        viewModel.currentModel(), if (type == AnimationActionType.FrameOut) (maxDuration / AnimationModel.millisPerFrame() - createdAt) else 0, createdAt, type == AnimationActionType.Loop
                    )
                }
                editorTextViewModel.mediaEvent.onNext(event)
            }
            .subscribe({}, {})
            .let { it.addTo(disposables) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (savedInstanceState != null) {
            // A restored state wins over the arguments. A missing value counts as text, not
            // sticker.
            isSticker.set(savedInstanceState.getBoolean(ANIMATION_MENU, false))
        } else isSticker.set(arguments?.getBoolean(ANIMATION_MENU, false) == true)
        return inflater.inflate(R.layout.fragment_sticker_animation, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ANIMATION_MENU, isSticker.get())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isSticker.get()) {
            bottomLayout.show()
            baseLayout.setBackgroundColor(Color.BLACK)
        } else {
            bottomLayout.show()
            baseLayout.setBackgroundColor(Color.BLACK)
        }
        seekbar.setHighlighted(isSticker.get())
        // doOnNext runs before observeOn, so maxDuration is set and the view model is bound on the
        // emitting thread, before any list or bar reacts.
        editorTextViewModel.animationEvent
            .doOnNext {
                maxDuration = it.second.toLong()
                viewModel.bindAnimation(it.first, isSticker.get(), stickerDownloader, it.third)
            }.observeOn(AndroidSchedulers.mainThread()).subscribe().let { it.addTo(disposables) }

        menuAdapter = SubjectListAdapter()
        expressionAdapter = ExpressionAdapter(requestManager)
        rc_menu.adapter = menuAdapter
        rc_expression.adapter = expressionAdapter
        rc_menu.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Menu items get 28dp edge spacing and 15dp between items. Expressions get 6dp and 13dp,
        // and their layout manager receives a 13dp scroll margin.
        val menuMargin = 28f.dpToPx(requireContext()).toInt()
        rc_menu.addItemDecoration(
            EdgeSpacingDecoration(
                menuMargin, 15f.dpToPx(requireContext()).toInt(), 0
            )
        )

        val expressionMarginFactor = 13.dpToPxFloat(requireContext()).toInt()
        rc_expression.layoutManager = ScrollMarginLayoutManager(
            requireContext(), LinearLayoutManager.HORIZONTAL, false, expressionMarginFactor
        )
        val expressionMargin = 6f.dpToPx(requireContext()).toInt()
        rc_expression.addItemDecoration(
            EdgeSpacingDecoration(
                expressionMargin, 13f.dpToPx(requireContext()).toInt(), 0
            )
        )

        menuAdapter!!.relay
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.adapterPosition }
            .doOnNext {
                // Menu taps are forwarded by adapter position. The view model then emits the
                // matching expressions through expressionActions.
                viewModel.selectMenuItem(it)
            }.subscribe().let { it.addTo(disposables) }

        expressionAdapter!!.click
            .filter { it.adapterPosition > -1 }
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.adapterPosition }
            .map { expressionAdapter?.currentList()?.get(it) to it }
            .doOnNext {
                applyExpression(it.first, it.second)
            }.subscribe().let { it.addTo(disposables) }

        // Observed with the fragment as lifecycle owner, so updates stop with the fragment.
        viewModel.menuItems().observe(this) {
            menuAdapter?.submitList(it)
        }
        viewModel.expressionActions()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // The second value is the index to select, where -1 means none. The bar refresh is
                // posted so that it runs after the new list is laid out. The null and bounds
                // checks cover a view destroyed in between and an index past the list.
                expressionAdapter?.submitList(it.first)
                if (it.second != -1) {
                    rc_expression.smoothScrollToPosition(it.second)
                    seekbar.post {
                        if (seekbar != null && it.second < it.first.size) {
                            updateSeekBarForAnimation(viewModel.currentModel(), false, false, it.first[it.second].actionType)
                        }
                    }
                }
            }.subscribe()
            .let { it.addTo(disposables) }

        // The confirm button becomes active after the first animation change
        editorTextViewModel.mediaEvent
            .observeOn(AndroidSchedulers.mainThread())
            .take(1)
            .doOnNext {
                ok?.alpha = 1f
            }.subscribe().let { it.addTo(disposables) }

        // Close marks the change as cancelled, then pops the child back stack and the parent's.
        // take(1) ignores repeated taps.
        close.clicks().take(1).observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                confirmed = false
                childFragmentManager.popBackStackImmediate()
                fragmentManager?.popBackStackImmediate()
            }
            .subscribe().let { it.addTo(disposables) }

        // Taps before the first animation change are filtered out by the alpha check. Only one
        // accepted tap is handled.
        ok.clicks().filter { ok.alpha == 1f }.take(1).observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                confirmed = true
                childFragmentManager.popBackStackImmediate()
                fragmentManager?.popBackStackImmediate()
            }
            .subscribe().let { it.addTo(disposables) }

        // Called by the bar when the requested length cannot be applied, which leads to the same
        // toast as a rejected expression.
        seekbar.notAvailableListener = {
            showLengthDisabledToast()
        }
        // Speed changes apply only to an existing loop part. The bar ratio is converted into the
        // loop's speed, and the model is marked updated before the infinite event is sent.
        seekbar.speedChangedListener = {
            val model = viewModel.currentModel().getAnimationData(AnimationActionType.Loop)
            if (model != null) {
                model.calculateSpeedRatioToSpeed(it)
                viewModel.currentModel().updateTimeStamp()
                val event = AnimationUpdatedData(viewModel.currentModel(), 0, 0, true)
                editorTextViewModel.mediaEvent.onNext(event)
            }
        }
        // With a loop present, startFrame becomes its duration. Otherwise the in part takes
        // startFrame and the out part takes endFrame, and either may be missing.
        seekbar.dataChangedListener = { startFrame, endFrame, inBased ->
            val model = viewModel.currentModel().getAnimationData(AnimationActionType.Loop)
            if (model != null) {
                model.duration = startFrame
                viewModel.currentModel().updateTimeStamp()
                val event = AnimationUpdatedData(viewModel.currentModel(), 0, 0, true)
                editorTextViewModel.mediaEvent.onNext(event)
            } else {
                val modelIn = viewModel.currentModel().getAnimationData(AnimationActionType.FrameIn)
                val modelOut = viewModel.currentModel().getAnimationData(AnimationActionType.FrameOut)
                modelIn?.changeDuration(startFrame)
                modelOut?.changeDuration(endFrame)
                viewModel.currentModel().updateTimeStamp()
                // For a drag based on the in handle, the event has addable 0 and the in part's
                // frame. Otherwise it carries the out part's frame, and the addable frame is the
                // length in frames minus that frame. For example, if maxDuration /
                // millisPerFrame() is 90 and the out frame is 30, the addable frame is 60. A
                // missing part counts as 0.
                val event = AnimationUpdatedData(viewModel.currentModel(), if (inBased) 0 else maxDuration / AnimationModel.millisPerFrame() - (modelOut?.frame ?: 0), ((if (inBased) modelIn?.frame else modelOut?.frame) ?: 0).toLong(), false)
                editorTextViewModel.mediaEvent.onNext(event)
            }
        }
    }

    override fun onDestroyView() {
        // A confirmed close sends the current model in stop mode, clears the decoration selection
        // and flushes the kept analytics events. It also records an animation step on the editor
        // stack.
        if (confirmed) {
            // apply change
            editorTextViewModel.mediaEvent.onNext(AnimationUpdatedData(viewModel.currentModel(), 0, 0, stopAndNoneEditMode = true))
            editorTextViewModel.decorationSelectEvent.onNext(null to null)
            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)
            mediaViewModel.onStackChanged(EditorLabel.StickerLabel.AnimationStickerLabel)
        } else {
            // cancel
            editorTextViewModel.mediaEvent.onNext(AnimationUpdatedData(viewModel.initialModel(), 0, 0, stopAndNoneEditMode = true))
            val type = if (isSticker.get()) DecorationType.IMAGE else DecorationType.TEXT
            val data = if (isSticker.get()) editorTextViewModel.editingImageItem else editorTextViewModel.selectedTextItem
            editorTextViewModel.decorationSelectEvent.onNext(type to data)
            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
            mediaViewModel.setEditingFlags(false)
        }
        // The bar may already be null here. Subscriptions are disposed before super so no stream
        // touches the destroyed views.
        seekbar?.cancelAnimations()
        disposables.dispose()
        super.onDestroyView()
    }

    /**
     * Event sent to the editor: the model to show, how many frames remain addable after an out
     * part, the frame to seek to, whether the animation loops, and whether to stop and leave edit
     * mode.
     */
    data class AnimationUpdatedData(val animationModel: AnimationModel, val animationAddableFrame: Long, val animationFrame: Long, val infinite: Boolean = false, val stopAndNoneEditMode: Boolean = false)
}

/**
 * Start padding of the animation menu's seek bar when it shows a selectable range (the loop and
 * in parts, with the rate label) and when it shows none; both are the bar's default padding.
 */
private fun RangeSeekBar.Companion.fullRange(): Float = defaultPadding

private fun RangeSeekBar.Companion.noRange(): Float = defaultPadding
