package unnamed

import android.os.Bundle
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.extension.gone
import com.quavetia.stuckyi.extension.hide
import com.quavetia.stuckyi.extension.visible
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PreviewGroupTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModelHelper
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.stack.EditorLabel
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicLong

class EffectTrimFragment : BaseViewBindingFragment<TrimEditorBinding>(), FrameListener {

    companion object {
        /**
         * Lives in the companion object, so every EffectTrimFragment instance shares this one
         * preview and its analyticsItemId until the class is unloaded.
         */
        private val previewGroupTrim: PreviewGroupTrim by lazy { PreviewGroupTrim() }

        fun newInstance(focusTrimId: Int?, isFromTimelineLayer: Boolean, isLandingMode: Boolean): EffectTrimFragment {
            val fragment = EffectTrimFragment()
            val bundle = Bundle()
            // A Bundle cannot hold a null Int, so a missing focus trim is stored as -1.
            bundle.putInt("focusTrimId", focusTrimId ?: -1)
            bundle.putBoolean("isFromTimelineLayer", isFromTimelineLayer)
            bundle.putBoolean("isLandingMode", isLandingMode)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var isTimelineLayerFocused = false
    private var isActive = false
    private var selectedTrim: GroupTrim? = null
    private var isLayerChooserShown = false
    private var pendingSeekTime: Long? = null
    private var pendingDisposable: SubscriptionHandle? = null
    private var effectSubscription: SubscriptionHandle? = null
    private var drawController: FavoriteCallback? = null
    private var adjustController: FavoriteUpdater? = null
    private var previewController: VibrationHelper? = null
    private var hasPendingSeek = false
    private var onDismiss: (() -> Unit)? = null

    lateinit var adjustViewModel: EffectAdjustViewModel

    lateinit var downloader: StickerDownloadManager

    lateinit var navigationViewModel: StickerTrimViewModel

    lateinit var chooserViewModel: StickerViewModel2

    lateinit var editorStateHolder: LazyFragmentProvider<EditorComponent>

    private var subscription: SubscriptionHandle? = null

    private val menuType = EditorMenuType.EFFECT

    private val itemHeight = DisplayUtil.dipToPx(70f).toInt()
    private val itemPadding = DisplayUtil.dipToPx(15f).toInt()

    private var analyticsTrimIds = HashMap<Long, MutableList<Int>>()

    /**
     * -1 means no play time has been recorded yet.
     */
    private val lastPlayTime = AtomicLong(-1L)

    private var currentPresentationTime = -1L

    /**
     * Single calls are synchronized, but iterating still needs a synchronized block on the list.
     */
    private val trimList: MutableList<Trim<*>> = Collections.synchronizedList(ArrayList<Trim<*>>())

    private var stackChangeDispatcher = BiCallback<EditorLabel, Boolean, Unit>({ stackType, show ->
        if (show) {
            editorViewModel().showStack(stackType)
        } else {
            // On hide the label is not used; any shown stack is hidden.
            editorViewModel().hideStack(false)
        }
    })

    private val leftInset = DisplayUtil.dipToPx(112f).toInt()
    private val rightInset = DisplayUtil.dipToPx(71f).toInt()
    /**
     * Screen width minus both side insets, e.g. a 1080 px screen at density 3 gives 1080 - 336 -
     * 213 = 531 px.
     */
    private val availableWidth by lazy { DisplayUtil.getScreenSize().x - leftInset - rightInset }

    private val bottomInset = DisplayUtil.dipToPx(71f).toInt()
    /**
     * Screen width minus 71 dp on each side, e.g. 1080 - 213 - 213 = 654 px at density 3.
     */
    private val maxWidth by lazy {
        DisplayUtil.getScreenSize().x - bottomInset - bottomInset
    }

    private val bannerSubscriptions = SubscriptionGroup()

    private val modeListener = object : StickerTrimViewModel.TrimCompletionListener {
        override fun onComplete() {
            navigator()?.onTrimCompleted()
        }
    }

    /**
     * Applies the edited effect to the timeline and leaves the adjust mode.
     */
    private val confirmAction: () -> Unit = {
        previewGroupTrim.analyticsItemId = null
        isLayerChooserShown = false
        getLayerController().hide()
        getAdjustController().clear()
        resetToDefault(false, !previewGroupTrim.equalKuruSceneTrims(selectedTrim))
        if (selectedTrim == null) {
            // With no selected trim there is nothing to apply, so the preview is only re-seeked to
            // the current play time.
            seekTo(editorViewModel().playTime().get())
        } else {
            // Slider values are copied into the trim before applyTrim so the applied trim carries
            // them; a null result leaves the trim's existing values untouched.
            val adjustItems = adjustViewModel.currentAdjustItems()
            if (adjustItems != null) {
                selectedTrim!!.updateStickerSliderValueHashMap(adjustItems)
            }
            EditorViewModelHelper.applyTrim(editorViewModel(), selectedTrim!!, TrimType.Effect)
            stackChangeDispatcher.dispatch(false)
            // -1 is the same "no presentation time" value the field starts with.
            currentPresentationTime = -1L
            seekTo(editorViewModel().playTime().get())
        }
    }

    private fun closeFrameLayoutFragment() {
        resetChildState()
        childFragmentManager.c1()
        binding.frameLayout.hide()
    }

    private fun onSubscriptionError(e: Throwable) {
        e.printStackTrace()
    }

    private fun closeOthersFragment() {
        resetChildState()
        childFragmentManager.c1()
        binding.fragmentOthers.hide()
    }

    private fun onAdjustApplied(applied: Boolean) {
        if (applied) {
            analyticsLogger().logEvent(
                AnalyticsEvent.AnalyticsEventType.EFFECT_ADJUST_APPLY,
                AnalyticsParams(
                    itemId = previewGroupTrim.analyticsItemId,
                    adjustValue = adjustViewModel.toAnalyticsValue(previewGroupTrim.groupTrim)
                )
            )
        }
        // Adjust mode is left whether or not the adjustment was applied; only an applied one is
        // logged.
        chooserViewModel.adjustModeEvent().post(false)
    }

    private fun clearMediaLayerSelection(unit: Unit) {
        if (navigator() is MediaLayerNavigatorBridge) {
            (navigator() as MediaLayerNavigatorBridge).setFocusedTrimId(null)
        }
    }

    private fun onAdjustApplyError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onFavoriteStateChanged(state: FavoriteUpdater.FavoriteState) {
        if (state.isFavoriteVisible) {
            binding.favoriteView.setFavorite(state.isFavorite)
            binding.favoriteView.visible()
        } else {
            binding.favoriteView.gone()
        }
        val changedItemId = state.changedItemId
        if (changedItemId != null) {
            // The chooser is told about a favorite change only when an item id actually changed; a
            // reload is requested separately.
            chooserViewModel.notifyFavoriteChanged(FavoriteCategory.EFFECT.code, getAdjustController().currentItem(), changedItemId)
        }
        if (state.needsReload) {
            chooserViewModel.reloadFavorites(FavoriteCategory.EFFECT.code)
        }
    }

    private fun requestChooserRefresh(unit: Unit) {
        chooserViewModel.refreshEvent().post(Unit)
    }

    private fun onRefreshError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onFavoriteBannerClosed(unit: Unit) {
        // Banner subscriptions are dropped first so no banner event arrives after it is hidden.
        bannerSubscriptions.clear()
        binding.favoriteBannerLayout.gone()
        chooserViewModel.dismissFavoriteBanner()
    }

    private fun onDisplayChanged(display: ProgressDisplay) {
        // The host is attached on every change; a display that should not show hides it instead of
        // binding.
        val host = editorStateHolder.attach(childFragmentManager)
        if (display.shouldShow()) {
            host.show { it.bind(display) }
        } else {
            host.hide()
        }
    }

    private fun onConfirmClicked(unit: Unit) {
        confirmAction.invoke()
    }

    private fun onDisplayError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onFocusTrimRequested(trimId: Int) {
        focusTrim(trimId)
    }

    /**
     * The emitted value is ignored; events pass only while this fragment is active.
     */
    private fun filterWhileActive(value: Boolean): Boolean {
        return isActive
    }

    private fun onProgressChanged(progress: Float) {
        editorStateHolder.attach(childFragmentManager).current()?.setProgress(progress)
    }

    /**
     * Restores the draw layer of the selected trim when the media layer still focuses it,
     * and returns to the default menu once no child fragment is left.
     */
    private fun onBackStackChanged() {
        if (isBackStackEmpty()) {
            val bridge = navigator() as? MediaLayerNavigatorBridge
            if (bridge != null && !bridge.isLayerLocked()) {
                val focusedTrimId = (navigator() as? MediaLayerNavigatorBridge)?.focusedTrimId()
                // Restores the draw layer only when the media layer still focuses the trim being
                // edited.
                if (focusedTrimId == selectedTrim?.id) {
                    val trim = selectedTrim
                    if (trim != null) {
                        val helper = stackHelper()
                        // Without an anchor layer type, the default depends on whether the trim
                        // needs detection.
                        val layerType = trim.source.effectDrawAnchor?.effectDrawLayerType
                            ?: EffectDrawAnchor.defaultLayerType(trim.needDetection())
                        helper.setLayerType(layerType, trim.needDetection())
                    }
                }
            }
        }
        if (childFragmentManager.p0() == 0) {
            editorViewModel().dispatchMenu(MenuItem2.ShowDefault())
        }
    }
}
