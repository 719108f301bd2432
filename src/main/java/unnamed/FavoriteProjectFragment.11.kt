package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.common.component.CenterLayoutManager
import com.quavetia.stuckyi.common.component.LambdaSpacingDecoration
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.common.view.cutout.CutoutHelper
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject

// Editor screen for the favorite menu.
class FavoriteProjectFragment :
    DaggerFragment(),
    KeyboardHeightPopup.KeyboardHeightListener {
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var stickerDecoProvider: StickerViewModel2

    @Inject
    lateinit var audioRepository: AudioRepository

    private val disposables = ci5()
    private var loadSubscription: ei5? = null

    @Inject
    lateinit var filterViewModel: FilterViewModel

    @Inject
    lateinit var decorationViewModel: TextEditorViewModel

    private var menuListAdapter: StoreItemAdapter? = null
    private var previewController: ClipPageAdapter? = null
    private var keyboardPopup: KeyboardHeightPopup? = null

    override fun onPause() {
        super.onPause()
        // The keyboard is hidden only while the keyboard layout is shown, so the pause leaves no
        // soft keyboard up over other screens.
        if (binding.keyboardLayout.visibility == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(binding.editText)
        }

        keyboardPopup?.dismissPopup()

        favoriteViewModel.refreshSignal.d(Unit)
    }

    override fun onResume() {
        super.onResume()
        // This mirrors onPause: if the text layout is still visible, focus and the keyboard come
        // back on resume.
        if (binding.keyboardLayout.visibility == View.VISIBLE) {
            binding.editText.requestFocus()
            KeyboardUtils.showKeyboard(requireContext(), binding.editText)
        }
        // The popup is dismissed in onPause and attached again here, so keyboard height events
        // arrive only while resumed.
        keyboardPopup?.attach()
    }

    override fun onStart() {
        super.onStart()
        // Any earlier scheme subscription is disposed first, so a restart never leaves two
        // handlers for the same landing scheme.
        loadSubscription?.dispose()
        val subscription =
            schemeDispatcher
                .schemeActionSubject
                .Q { isFilterScheme(it) }
                .l0(ch5.d())
                .H0({ onLandingScheme(this, it) }, Throwable::printStackTrace)
        // It is also added to the shared set, while onStop disposes it alone so landing schemes
        // are handled only between start and stop.
        is5.a(subscription, disposables)
        loadSubscription = subscription
    }

    override fun onStop() {
        super.onStop()

        loadSubscription?.dispose()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setPhaseAndMenu(ProjectPhase.EDITOR, EditorMenuType.FAVORITE)
        viewModel.snackbarEvents.d(VisibilityMode.GONE)
        viewModel.logMenuType(EditorMenuType.FAVORITE)
        // The pending sync range starts at the current frame and runs to the project duration.
        favoriteViewModel.setPendingSyncRange(
            viewModel.frameCounter.get(),
            viewModel.projectDurationUs,
        )
        favoriteViewModel.setProcessingState(SingleStateObject(true))
        keyboardPopup =
            KeyboardHeightPopup(activity as Activity).also {
                it.addListener(this)
            }

        (schemeDispatcher.getLatestSchemeAction() as? CategoryTarget)?.let {
            // Only a CategoryTarget scheme preselects a store type; any other latest action leaves
            // the type unset here.
            favoriteViewModel.setPendingStoreType(
                SingleStateObject(
                    StoreItemType.typeByLandingPosition(it.landing),
                ),
            )
        }

        menuListAdapter =
            StoreItemAdapter().also {
                binding.menuItemList.adapter = it
            }
        binding.menuItemList.layoutManager =
            CenterLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false,
            )
        binding.menuItemList.h(
            LambdaSpacingDecoration(
                orientation = { RecyclerView.HORIZONTAL },
                spacing = { _, _, _ -> 12.dp },
            ),
        )
        // Keeps five off-screen item views cached so they are not rebound while scrolling the row.
        binding.menuItemList.setItemViewCacheSize(5)
        val clickSubscription =
            menuListAdapter!!
                .click
                .g0 { getAdapterPosition(it) }
                .i0(ch5.d())
                .x0(
                    { onIndexSelected(this, it) },
                    Throwable::printStackTrace,
                )
        is5.a(clickSubscription, disposables)
        val favoriteMenuItems = favoriteViewModel.menuItemSubject.Y0()
        previewController = ClipPageAdapter(this, favoriteMenuItems)
        binding.menuItemViewPager.registerOnPageChangeCallback(lifecycleObserver)
        binding.menuItemViewPager.adapter = previewController
        // Progress 0..100 maps to a 0.0..1.0 ratio; for example 80 becomes 0.8.
        binding.filterStrengthSlider.max = 100
        binding.filterStrengthSlider.setOnSeekBarChangeListener(
            object : TextBubbleSeekBar.ProgressListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    val ratio = progress / 100.0f
                    // The ratio is emitted before the layer check, so it goes out even when no
                    // layer is selected.
                    viewModel.speedSubject.d(ratio)

                    val filterContainer = filterViewModel.filterValueContainer
                    // With no selected layer the strength is not stored.
                    val layer = viewModel.strategyIndex ?: return
                    val stickerId = filterContainer.getStickerId(layer)
                    // The strength is written both per sticker and for the whole group of the
                    // layer.
                    filterContainer.putStrength(stickerId, ratio, layer)
                    filterContainer.setGroupStrength(layer, ratio)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Playback is locked only once the player is ready.
                    if (viewModel.isPlayerReady2()) {
                        viewModel.setPlaybackLocked()
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val filterContainer = filterViewModel.filterValueContainer
                    val layer = viewModel.strategyIndex ?: return
                    filterContainer.getStickerId(layer)
                    // Returns quietly when there is no layer or that layer has no trim.
                    val trim = filterContainer.getTrim(layer) ?: return
                    viewModel.removeTrim(trim)
                }
            },
        )
        // Group trims are indexed by their anchor's media key; when two share a key, the later one
        // replaces the earlier.
        viewModel
            .filterTrims(FilterTrimPredicate)
            .filterIsInstance<GroupTrim>()
            .forEach { favoriteViewModel.groupTrimsById.put(it.anchor.mediaKey, it) }

        binding.applyAllView.setDisableAnimation(true)
        binding.applyAllView.setStrengthToggle(0.8f, callback = {
            if (favoriteViewModel.currentStoreType == StoreItemType.FILTER) {
                viewModel.currentPlayInfo?.let { info ->
                    favoriteViewModel.setSessionActive(!favoriteViewModel.isSessionActive())

                    // The view expands or collapses to match the state just toggled, then that
                    // same state is applied.
                    if (favoriteViewModel.isSessionActive()) {
                        binding.applyAllView.expand()
                    } else {
                        binding.applyAllView.collapse()
                    }

                    applyPlayInfo(
                        info,
                        favoriteViewModel.isSessionActive(),
                        true,
                    )
                }
            }
        })

        binding.layoutDeco.let { layoutDeco ->
            val containerLayoutParams = layoutDeco.layoutParams as ConstraintLayout.LayoutParams
            // The top margin equals the notch height so the decoration area sits below the display
            // cutout.
            containerLayoutParams.topMargin = CutoutHelper.notchHeight

            // Posted so the size is computed after the view has been laid out.
            layoutDeco.post {
                updateLayoutSize(this, layoutDeco)
            }

            layoutDeco.show()
            layoutDeco.setSurfaceWidth(viewModel.originalSize.width)
            layoutDeco.setSurfaceHeight(viewModel.originalSize.height)
            // The params are set again so the changed margin takes effect.
            layoutDeco.layoutParams = containerLayoutParams
            // Only the trim being edited or one already queued is returned.
            layoutDeco.findTrimCallback = { tag ->
                viewModel.findDecorationByTag2(tag)?.takeIf { trim ->
                    !(
                        favoriteViewModel.decorationTrim?.viewTag != trim.viewTag &&
                            favoriteViewModel.decorationTrimQueue.find { it.viewTag == trim.viewTag } == null
                    )
                }
            }
            layoutDeco.findCurrentTrimCallback = {
                val frame = viewModel.frameCounter.get()
                viewModel
                    .findDecorationsAt(frame)
                    .filter { trim ->
                        !(
                            favoriteViewModel.decorationTrim?.viewTag != trim.viewTag &&
                                favoriteViewModel.decorationTrimQueue.find { it.viewTag == trim.viewTag } == null
                        )
                    } to frame
            }
            layoutDeco.setTouchable(true)
            layoutDeco.trimListener = { viewTag ->
                viewModel.findDecorationByTag2(viewTag)
            }
            val hitSubscription =
                layoutDeco.hitEvent
                    .i0(ch5.d())
                    .x0({ }, Throwable::printStackTrace)
            is5.a(hitSubscription, disposables)
        }

        val cancelSubscription =
            fo.a(binding.selectCancelBtn)
                .K { isSoundAlphaFull(this, it) }
                .E { onRefreshRequested(this, it) }
                .M()
                .J({ onPlayFinished(this, it) }, Throwable::printStackTrace)
        is5.a(cancelSubscription, disposables)
        val okSubscription =
            fo.a(binding.selectOKBtn)
                .E0(300L, TimeUnit.MILLISECONDS)
                .i0(ch5.d())
                .E { showEnterTextToast(this, it) }
                .E { refreshAll(this, it) }
                .K { isFilterAlphaFull(this, it) }
                .M()
                .J(
                    { popBackStackOnDone(this, it) },
                    Throwable::printStackTrace,
                )
        is5.a(okSubscription, disposables)
        val storeSubscription =
            fo.a(binding.storeLayout)
                .E0(300L, TimeUnit.MILLISECONDS)
                .i0(ch5.d())
                .x0(
                    { resetDecorationSelection(this, it) },
                    Throwable::printStackTrace,
                )
        is5.a(storeSubscription, disposables)
        val keyboardSubscription =
            keyboardVisibleChanged
                .w()
                .i0(ch5.d())
                .K { hasBindingForBoolean(this, it) }
                .x0({ onVisibilityChanged(this, it) }, Throwable::printStackTrace)
        is5.a(keyboardSubscription, disposables)

        bindPreviewObservers()
        observeTextChanges()
        bindColorPicker()
        subscribeViewModels()
        bindFavoriteObservers()
        subscribeEffectEvents()
    }

    /**
     * Returns 0.4 when true and 1.0 otherwise.
     */
    private fun dimAlpha(z1: Boolean): Float = if (z1) 0.4f else 1.0f

    /**
     * Full alpha only when the first flag is set and the second is not; every other combination
     * gives 0.4.
     */
    private fun alphaFor(z1: Boolean, z2: Boolean): Float = if (z1 && !z2) 1.0f else 0.4f

    companion object {
        fun newInstance(): FavoriteProjectFragment = FavoriteProjectFragment()
    }
}
