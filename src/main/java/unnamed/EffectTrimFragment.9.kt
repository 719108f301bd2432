package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.LiveDataReactiveStreams
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PreviewGroupTrim
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.stack.EditorLabel
import java.util.HashMap
import java.util.concurrent.TimeUnit
import io.reactivex.rxkotlin.Flowables
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo

class EffectTrimFragment : BaseFragment<TrimEditorBinding>(), EditorCallbacks {

    lateinit var effectAdjustViewModel: EffectAdjustViewModel

    lateinit var chooserViewModel: StickerViewModel2

    lateinit var stickerDownloadTaskLoader: StickerDownloadManager

    lateinit var stickerViewModel: StickerTrimViewModel

    private val disposables = CompositeDisposable()
    private var effectSubscription: Disposable? = null

    private lateinit var previewController: LoadingDialog

    private var isTimelineLayerFocused = false

    private var isPrepared = false

    private var groupTrim: GroupTrim? = null

    private var isDirty = false

    private val onApplyAction: () -> Unit = {

    }
    private var analyticsTrimIds = HashMap<Long, List<Int>>()

    private var currentPresentationTime: Long = -1L

    lateinit var progressDialogFragmentController: LazyFragmentProvider<EditorComponent>

    private lateinit var onTrimChanged: LayoutStateHolder<EditorLabel, Boolean, Unit>

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): TrimEditorBinding {
        return TrimEditorBinding.inflate(inflater, container, false)
    }

    override fun createCommonBinding(rootView: View): TimelineEditorBinding {
        return TimelineEditorBinding.bind(rootView)
    }

    override fun bindViewModels() {
        super.bindViewModels()

        mediaViewModel.timelineChanged
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ trims ->
                this.onTrimsUpdated(trims)
            }, { error ->
                this.logTrimUpdateError(error)
            }).addTo(viewDisposables)

        mediaViewModel.mediaPlayList
            .i0(AndroidSchedulers.mainThread())
            .E { trims ->
                this.onMediaPlayListChanged(trims)
            }
            .x0({ trims ->
                this.ignoreMediaPlayList(trims)
            }, { error ->
                this.logAdjustError2(error)
            }).addTo(viewDisposables)

        stickerDownloadTaskLoader.observeTasks()
            .K { isFrameVisible(it) }
            .K { hasStickerName(it) }
            .K { isSelectedSticker(it) }
            .g0 { applyDownloadedSticker(it) }
            .S { observeTransitionTrims(it) }
            .i0(AndroidSchedulers.mainThread())
            .x0({ trimId ->
                this.onDurationChanged(trimId)
            }, { error ->
                this.ignoreDownloadError(error)
            }).addTo(viewDisposables)

        chooserViewModel.onItemSelectedEvent
            .K { isStickerItem(it) }
            .g0 { castToStickerItem(it) }
            .E { onStickerSelected(it) }
            .v0().addTo(viewDisposables)

        chooserViewModel.onItemUnselectedEvent
            .K { isStickerItem2(it) }
            .g0 { asStickerItem(it) }
            .E { onAdjustDismissed(it) }
            .i0(AndroidSchedulers.mainThread())
            .x0({ item ->
                this.onHideAdjustLayer(item)
            }, { error ->
                error.printStackTrace()
            }).addTo(viewDisposables)

        chooserViewModel.onItemLongClickEvent
            .K { isStickerItemView(it) }
            .g0 { castToStickerItem2(it) }
            .i0(AndroidSchedulers.mainThread())
            .x0({ item ->
                this.onStoreItemClicked(item)
            }, { error ->
                error.printStackTrace()
            }).addTo(viewDisposables)

        chooserViewModel.onAdjustClickEvent
            .K { isStickerItemTap(it) }
            .g0 { castToStickerTap(it) }
            .i0(AndroidSchedulers.mainThread())
            .x0({ item ->
                this.updateAdjustLayoutVisibility(item)
            }, { error ->
                error.printStackTrace()
            }).addTo(viewDisposables)

        effectAdjustViewModel.effectValueChanged
            .i0(AndroidSchedulers.mainThread())
            .x0({ values ->
                this.onSliderValuesChanged(values)
            }, { error ->
                this.logAdjustError3(error)
            }).addTo(viewDisposables)

        effectAdjustViewModel.effectResetClicked
            .i0(AndroidSchedulers.mainThread())
            .x0({ items ->
                this.onAdjustItemsChanged(items)
            }, { error ->
                this.logTimelineError(error)
            }).addTo(viewDisposables)

        effectAdjustViewModel.effectApplyClicked
            .i0(AndroidSchedulers.mainThread())
            .x0({ action ->
                this.onPreviewUpdated(action)
            }, { error ->
                this.logSaveError(error)
            }).addTo(viewDisposables)

        effectAdjustViewModel.effectCloseClicked
            .i0(AndroidSchedulers.mainThread())
            .x0({ action ->
                this.onPlaybackRangeChanged(action)
            }, { error ->
                this.logPreviewError(error)
            }).addTo(viewDisposables)

        effectAdjustViewModel.effectToggleChanged
            .i0(AndroidSchedulers.mainThread())
            .x0({ isChecked ->
                this.onApplyEffectAdjust(isChecked)
            }, { error ->
                this.logNavigationError(error)
            }).addTo(viewDisposables)

        effectAdjustViewModel.effectRemoveClicked
            .i0(AndroidSchedulers.mainThread())
            .x0({ action ->
                this.onEditorRefresh(action)
            }, { error ->
                this.logFavoriteError(error)
            }).addTo(viewDisposables)

        mediaViewModel.captureFrame.frameResults()
            .i0(AndroidSchedulers.mainThread())
            .x0({ displayState ->
                this.onDisplayUpdated(displayState)
            }, { error ->
                this.logApplyError(error)
            }).addTo(viewDisposables)

        mediaViewModel.captureFrame.progressUpdates()
            .i0(AndroidSchedulers.mainThread())
            .x0({ progress ->
                this.onProgressChanged(progress)
            }, { error ->
                this.logEffectError(error)
            }).addTo(viewDisposables)

        // isChooserVisible is read through viewLifecycleOwner, so this source follows the view's
        // lifecycle, not the fragment's.
        Flowable.combineLatest(
            chooserViewModel.selectedItem.N0(BackpressureStrategy.LATEST),
            LiveDataReactiveStreams.toPublisher(viewLifecycleOwner, chooserViewModel.isChooserVisible),
            { isDragging, isVisible -> canShowEffectChooser(isDragging, isVisible) }
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isVisible ->
                this.onDisableToastChanged(isVisible)
            }, { error ->
                this.logDismissError(error)
            }).addTo(viewDisposables)

        // Uses the same visibility source as above, but pairs it with the selected sub item
        // instead of the selected item.
        Flowable.combineLatest(
            chooserViewModel.selectedSubItem.N0(BackpressureStrategy.LATEST),
            LiveDataReactiveStreams.toPublisher(viewLifecycleOwner, chooserViewModel.isChooserVisible),
            { isVisible, isLandingMode -> shouldShowChooser(isVisible, isLandingMode) }
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { isVisible ->
                this.onAdjustmentFragmentChanged(isVisible)
            }
            .subscribe({ isVisible ->
                this.onDisableToastChanged2(isVisible)
            }, { error ->
                this.logLayerError(error)
            }).addTo(viewDisposables)

        mediaViewModel.requestRefresh
            .i0(AndroidSchedulers.mainThread())
            .x0({ action ->
                this.onChooserDismissed(action)
            }, { error ->
                error.printStackTrace()
            }).addTo(viewDisposables)

        mediaViewModel.eventStack.observeChanges()
            .l0(AndroidSchedulers.mainThread())
            .H0({ arrow ->
                this.onStackChanged(arrow)
            }, { error ->
                error.printStackTrace()
            }).addTo(viewDisposables)

        Flowables.combineLatest(
            chooserViewModel.getSubject(EffectCategory.EFFECT.value)
                .filter { containsFavoritePack(it) }
                .take(1L)
                .toFlowable(BackpressureStrategy.LATEST),
            schemeDispatcher.schemeAction.I { flag -> showLoading(flag) }
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ either ->
                this.handleSchemeAction(either)
            }, { error ->
                this.printError(error)
            }).addTo(viewDisposables)

        chooserViewModel.onStoreEvent
            .E0(500L, TimeUnit.MILLISECONDS)
            .K { isEffectType(it) }
            .i0(AndroidSchedulers.mainThread())
            .x0({ either ->
                this.refreshEffectStore(either)
            }, { error ->
                this.printErrorAgain(error)
            }).addTo(viewDisposables)

        mediaViewModel.submenuSaved
            .x0({ action ->
                this.closeEditor(action)
            }, { error ->
                error.printStackTrace()
            }).addTo(viewDisposables)
    }

    override fun registerSubMenuTags() {
        super.registerSubMenuTags()
    }

    /**
     * Back presses close the innermost open layer first: other fragment, then frame layout, then
     * the layer chooser, then the submenu. Only the first match is handled per press, and only the
     * chooser branch passes on its own result.
     */
    override fun onBackPressed(): Boolean {
        if (binding.fragmentOthers.isVisible) {
            hideOtherFragment()
            return false
        } else if (binding.frameLayout.isVisible) {
            updateFrameVisibility()
            onTrimChanged.emit(false)
            return false
        } else if (childFragmentManager.findFragmentByTag("EffectLayerChooserFragment") != null) {
            // Whatever fragment carries this tag must implement BackPressHandler, or the cast throws
            // ClassCastException.
            val backPressHandler = childFragmentManager.findFragmentByTag("EffectLayerChooserFragment")
            return (backPressHandler as BackPressHandler).onBackPressed()
        } else if (subMenuState.isOpen()) {
            popSubMenu()
            return false
        } else {
            super.onBackPressed()
            return false
        }
    }

    override fun onFrameReady(index: Int, id: Long, isNew: Boolean, label: EditorLabel?) {
        updateLayerSelection(index, id, isNew, notifySelection = true)
    }

    override fun refreshSubMenu() {
        super.refreshSubMenu()

        subMenuState.refresh()

    }

    /**
     * Runs on each view teardown while the fragment instance itself may live on, so per-view state
     * is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        disposables.dispose()

        getAdjustController().release()

        getSliderController().clearEntries()
        effectSubscription?.dispose()
        // Cleared so a later teardown does not dispose the same subscription again.
        effectSubscription = null

        onTrimChanged.cancel()

        // Scheme mode and the dispatcher are reset only when isDirty is set; otherwise they are
        // left as they were.
        if (isDirty) {
            mediaViewModel.schemeModeState.update(false)
            schemeDispatcher.clear()
        }
    }

    /**
     * Both flags are set from arguments before super.onViewCreated, so they are already in place
     * while the base class builds the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setFromTimelineLayer(arguments?.getBoolean("isFromTimelineLayer", false) ?: false)
        // Holds the isLandingMode argument. It is false when arguments are missing.
        isTimelineLayerFocused = arguments?.getBoolean("isLandingMode", false) ?: false

        super.onViewCreated(view, savedInstanceState)

        // -1 is the "no focus" value, matching what newInstance stores for a null focusTrimId.
        val trimId = arguments?.getInt("focusTrimId", -1) ?: -1
        // Posted to the layer list, so the selection runs after the current pass on the main
        // thread rather than before the list has been laid out.
        commonBinding.layerList.post {
            onLayerIndexSelected(trimId)
        }
        // Built in onViewCreated because requireContext needs the fragment to be attached.
        previewController = LoadingDialog(requireContext())

        updateControlAreaHeight2()

        // newInstance never writes "moveSubFragment", so this is null unless the caller adds that
        // key to the bundle.
        setSubFragmentName(arguments?.getString("moveSubFragment"))

        // Opens the effect menu item only when landing mode is on and the requested sub fragment
        // is exactly "StickerChooserFragment".
        if (isTimelineLayerFocused && getSubFragmentName() == "StickerChooserFragment") {
            onItemSelected(EditorMenuItem.EffectButton())
        }
        // Every change to the child back stack, push or pop, triggers a refresh of the effect draw
        // layer.
        childFragmentManager.addOnBackStackChangedListener {
            onEffectDrawLayerRefresh()
        }
    }

    // No-op handlers for streams whose values or errors are ignored
    private fun ignoreError(error: Throwable) {}

    private fun ignoreMediaPlayList(list: List<*>) {}

    private fun ignoreEvent(unit: Unit) {}

    private fun ignoreResult(unit: Unit) {}

    private fun ignoreDownloadError(error: Throwable) {}

    companion object {
        /**
         * Created on first access and shared by every instance of this fragment.
         */
        private val previewGroupTrim: PreviewGroupTrim by lazy { PreviewGroupTrim() }

        /**
         * The bundle keys written here must match the ones read in onViewCreated. A null
         * focusTrimId is stored as -1.
         */
        fun newInstance(
            focusTrimId: Int?,
            isFromTimelineLayer: Boolean,
            isLandingMode: Boolean
        ): EffectTrimFragment {
            val fragment = EffectTrimFragment()
            val bundle = Bundle()
            bundle.putInt("focusTrimId", focusTrimId ?: -1)
            bundle.putBoolean("isFromTimelineLayer", isFromTimelineLayer)
            bundle.putBoolean("isLandingMode", isLandingMode)
            fragment.arguments = bundle
            return fragment
        }
    }
}
