/*
 * A fragment showing a two-page, swipe-disabled pager with a custom title bar, a composite button
 * with its child composition fragment, and a store panel that slides up from the bottom.
 * onViewCreated restores the mode from saved state or arguments, builds the tab list, attaches the
 * adapter, and subscribes to title-bar clicks, view-model streams and scheme actions. All Rx
 * subscriptions share one CompositeDisposable that onDestroyView clears, together with the binding
 * and the view cache. Scheme actions, title-bar clicks and the stock tooltip all end up switching
 * pages by looking up tab indices by type.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.HostSchemeRouter
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel.BridgeEvent
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.loader.VideoLoaderFragment as VideoCompositionFragment
import com.quavetia.stuckyi.presentation.loader.MediaPagerAdapter
import com.quavetia.stuckyi.presentation.loader.VideoFolderViewItem
import com.quavetia.stuckyi.presentation.loader.VideoLoaderTitleBar
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.toast.ToastDisplay.ArrowDirection
import com.quavetia.stuckyi.presentation.toast.ToastDisplay.BottomArrowPosition
import com.quavetia.stuckyi.presentation.toast.ToastDisplay.DisplayType
import com.quavetia.stuckyi.presentation.toast.TooltipView
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Implements OnPageChangeListener only to forward the selected page to the view model; the scroll
 * callbacks are empty.
 */
class MediaLoaderFragment :
    DaggerFragment(),
    ViewPager.OnPageChangeListener,
    BackPressHandler {

    /**
     * Stays null until onViewCreated, so a scheme action arriving earlier finds no bridge tab and
     * is ignored.
     */
    private var pagerAdapter: MediaPagerAdapter? = null

    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    @Inject
    lateinit var bridgeViewModel: BridgeViewModel

    @Inject
    lateinit var stuckyiPreference: AppPreferences

    @Inject
    lateinit var displayHelper: DimensionConverter

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    /**
     * Invoked from onNavigateClick, which is subscribed with take(1), so only the first navigate
     * click per view reaches it.
     */
    internal var navigateCallback: (() -> Unit)? = null

    /**
     * Non-null only between onCreateView and onDestroyView; requireBinding throws outside that
     * window.
     */
    private var binding: MediaLoaderBinding? = null
    /**
     * Maps view ids to views found under the fragment root; it must be cleared with the view, or
     * lookups would return views from a destroyed hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Replaced in onViewCreated by the saved or argument mode and written back in
     * onSaveInstanceState, so it survives recreation.
     */
    private var mode: MediaLoaderMode = MediaLoaderMode.createDefault()

    /**
     * Cleared, not disposed, in onDestroyView, so the same container accepts new subscriptions
     * when the view is recreated.
     */
    private val disposables = CompositeDisposable()

    /**
     * Runs on both tooltip click and dismiss; once the flag is true, showMediaSourceGuide never
     * shows the tooltip again.
     */
    private val guideDismissAction: () -> Unit = {
        stuckyiPreference.putBoolean(MEDIA_SOURCE_GUIDE_KEY, true)
    }

    /**
     * Rebuilt in onViewCreated and handed to the adapter; selectBridgeTab and toggleVideoTab look
     * up page indices here by tab type.
     */
    private val tabs = mutableListOf<MediaTab>()

    private fun observeSchemeActions() {
        // Each dispatched item is a pair whose first element is invoked with its second element
        // and a handler; the handler returns false for every action.
        val scheme = schemeDispatcher.observeConsumable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { action ->
                    action.first(
                        action.second,
                        { schemeAction ->
                            when (schemeAction) {
                                is CategoryTarget -> {
                                    when (schemeAction) {
                                        is SchemeAction.MoveNewProject -> {
                                            // MoveNewProject is acted on only when
                                            // isDefaultBridgeFlagged is set, while the three
                                            // actions below are acted on only when it is not; any
                                            // other CategoryTarget is ignored.
                                            if (mode.isDefaultBridgeFlagged) {
                                                handleSchemeAction(schemeAction)
                                            }
                                        }
                                        is SchemeAction.MoveBlankProject,
                                        is SchemeAction.MoveSampleLanding,
                                        is SchemeAction.MoveEditProjectMenu -> {
                                            if (!mode.isDefaultBridgeFlagged) {
                                                handleSchemeAction(schemeAction)
                                            }
                                        }
                                        else -> {}
                                    }
                                    false
                                }
                                else -> {
                                    false
                                }
                            }
                        }
                    )
                },
                Throwable::printStackTrace
            )

        scheme.addTo(disposables)
    }

    /**
     * Acts only when the action's landing equals the category landing and the adapter holds a
     * bridge tab; the tab switch itself is posted.
     */
    private fun handleSchemeAction(action: CategoryTarget) {
        val actionLanding = action.landing
        val schemeLanding = HostSchemeRouter.categoryLanding()
        if (actionLanding != schemeLanding) {
            return
        }

        val bridgeTabIndex =
            pagerAdapter?.tabs?.indexOfFirst { it.type == MediaTabType.BRIDGE } ?: -1

        val actionLandingConsumable = action.landing
        val schemeCategoryLanding = HostSchemeRouter.categoryLanding()
        // The landing was already matched above, so in practice this branch depends on the bridge
        // tab being present in the adapter.
        if (actionLandingConsumable == schemeCategoryLanding && bridgeTabIndex != -1) {
            // Posting defers the switch to the pager's message queue, and the safe call skips it
            // entirely if the view is already gone.
            binding?.pager?.post {
                selectBridgeTab()
            }
        }
    }

    /**
     * Throws a NullPointerException when called before onCreateView or after onDestroyView.
     */
    private fun requireBinding(): MediaLoaderBinding = binding!!

    /**
     * While the store panel is present, pops it and returns false; otherwise returns true without
     * touching the back stack.
     */
    override fun onBackPressed(): Boolean {
        if (childFragmentManager.findFragmentByTag(BRIDGE_STORE_FRAGMENT) != null) {
            childFragmentManager.popBackStack()
            return false
        }
        return true
    }

    /**
     * Both mode flags must hold; this gates the composite button wiring, the child fragment and
     * the selected-items subscription.
     */
    private fun shouldShowComposite() = mode.isBridgeActive && mode.isDefaultNotReplace

    override fun onPageSelected(position: Int) {
        videoLoaderViewModel.selectVideoBridgePage(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    fun setNavigateCallback(callback: () -> Unit) {
        navigateCallback = callback
    }

    /**
     * Both tab layouts built in onViewCreated put BRIDGE second, so the index is 1 once the view
     * exists.
     */
    private fun selectBridgeTab() {
        val targetIndex = tabs.indexOfFirst { it.type == MediaTabType.BRIDGE }

        if (binding == null) {
            return
        }

        binding!!.pager.setCurrentItem(targetIndex)

        binding!!.titleBar.highlightStock()

        bridgeViewModel.logTap()
    }

    private fun toggleVideoTab() {
        if (binding == null) {
            return
        }

        // The title container's alpha serves as the indicator of which page is active: below 1.0
        // switches to the video tab, and fully opaque toggles the loading flag instead.
        if ((binding!!.titleBar.findCachedViewById(ViewIds.title_container) as ConstraintLayout).alpha != 1.0f) {
            // 비디오 탭이 활성화되어 있지 않은 경우 탭을 변경하여 비디오 탭을 활성화
            val targetIndex = tabs.indexOfFirst { it.type == MediaTabType.VIDEO }
            binding!!.pager.setCurrentItem(targetIndex)
            binding!!.titleBar.highlightTitle()
        } else {
            // Only an explicit false turns loading on; a true or null value turns it off.
            if (videoLoaderViewModel.loadingStateFlow.value == false) {
                videoLoaderViewModel.setLoading(true)
            } else {
                videoLoaderViewModel.setLoading(false)
            }
        }
    }

    private fun updateCompositeButtonState(list: List<*>) {
        // Running animations are cancelled first so a pending fade cannot overwrite the alpha set
        // below.
        binding?.let { binding ->
            binding.compositeButton.animate().cancel()
            binding.videoCompositionFragmentLayout.animate().cancel()

            if (list.isEmpty()) {
                binding.compositeButton.fadeOut().subscribe()
                binding.videoCompositionFragmentLayout.fadeOut().subscribe()
            } else {
                // In Default mode with a preview, the button needs at least two items. For
                // example, one item fades the button out while the composition layout still shows;
                // without a preview, any non-empty list shows it.
                if ((mode as? MediaLoaderMode.Default)?.hasPreview() == true) {
                    if (list.size >= 2) {
                        binding.compositeButton.alpha = 1f
                        binding.compositeButton.show()
                    } else {
                        binding.compositeButton.fadeOut().subscribe()
                    }
                } else {
                    binding.compositeButton.alpha = 1f
                    binding.compositeButton.show()
                }
                binding.videoCompositionFragmentLayout.alpha = 1f
                binding.videoCompositionFragmentLayout.show()
            }
        }
    }

    private fun showBridgeStore(event: BridgeEvent) {
        // Returns early if the store panel is already attached, so repeated events cannot stack
        // duplicate panels.
        if (childFragmentManager.findFragmentByTag(BRIDGE_STORE_FRAGMENT) != null) {
            return
        }

        // Each event type picks a different flag combination for the store fragment; LazyEvent
        // runs its lazyBlock before the fragment is created.
        val fragment = when (event) {
            is BridgeEvent.LazyEvent -> {
                event.lazyBlock()
                StoreSeeAllFragment.create(true, false, false)
            }
            is BridgeEvent.OpenStoreEvent -> {
                StoreSeeAllFragment.create(false, true, true)
            }
            is BridgeEvent.DismissEvent -> {
                StoreSeeAllFragment.create(true, true, false)
            }
        }

        // The same slide pair is used for enter/exit and pop-enter/pop-exit, so the panel slides
        // up on add and back down on pop.
        val transaction = childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200,
                R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200
            )
        transaction.add(
            requireBinding().fragmentArea.id,
            fragment,
            BRIDGE_STORE_FRAGMENT
        )
        // The back-stack entry is what lets onBackPressed remove the panel with popBackStack.
        transaction.addToBackStack(BRIDGE_STORE_FRAGMENT)
        transaction.commit()
    }

    private fun showMediaSourceGuide() {
        if (!stuckyiPreference.getBoolean(MEDIA_SOURCE_GUIDE_KEY, false)) {
            // Posted so the title bar is laid out before showStockTooltip reads window locations
            // and sizes.
            requireBinding().titleBar.post {
                showStockTooltip()
            }
        }
    }

    /**
     * Places a bubble under the stock button. At 3x density with screen width 1080, description
     * width 600 and stock x 900: descSize = 1080 - (600 + 114 + 48) = 318, arrowMargin = 906,
     * arrowEndMargin = 588. With an empty-title width of 200, that gives arrowPadding = 688.
     */
    private fun showStockTooltip() {
        if (binding == null) {
            return
        }

        val stock = requireBinding().titleBar.findCachedViewById(ViewIds.title_stock) as TextView
        val tooltipView = findCachedViewById(ViewIds.source_tooltipView) as TooltipView

        val verticalStart = getString(R.string.stock_list_empty_title)
        val verticalStartSize = tooltipView.measureTextWidth(verticalStart).div(2)

        val l = IntArray(2)
        stock.getLocationInWindow(l)
        val arrowMargin = l[0] + displayHelper.dpToPx(2f)

        val stuckyiString = getString(R.string.import_stock_tooltip_desc)
        val desTextSize =
            (findCachedViewById(ViewIds.source_tooltipView) as TooltipView).measureTextWidth(
                stuckyiString
            )

        val padding = displayHelper.dpToPx(16F)
        val descSize = DisplayUtil.getScreenSize().x - (desTextSize + displayHelper.dpToPx(38f) + padding)

        val arrowEndMargin = arrowMargin - descSize
        val startMargin = arrowEndMargin + verticalStartSize
        val arrowPosition = BottomArrowPosition.LEFT

        // Sent through the view model's toastEvent; the subscription made in onViewCreated
        // delivers it to handleTooltip before this posted call runs.
        videoLoaderViewModel.toastEvent.onNext(
            ToastDisplay(
                show = true,
                type = DisplayType.BUBBLE,
                desc = stuckyiString,
                x = descSize,
                y = displayHelper.dpToPx(83f),
                displayMills = 1500,
                bottomArrowPosition = arrowPosition,
                arrowPadding = startMargin,
                onClickListener = guideDismissAction,
                onDismiss = guideDismissAction,
                arrowDirection = ArrowDirection.UP,
                clearOnTouchOutside = true,
                isFadeOut = false
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment framework adds the returned root to the
        // container.
        binding = MediaLoaderBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        // Subscriptions are cleared before the binding is nulled, so no subscriber runs against a
        // missing binding afterwards.
        super.onDestroyView()
        disposables.clear()
        binding = null
        clearFindViewByIdCache()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key as the arguments, so onViewCreated prefers this value after
        // recreation.
        outState.putParcelable(MODE_KEY, mode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (savedInstanceState ?: arguments)?.let { bundle ->
            bundle.getParcelable<MediaLoaderMode>(MODE_KEY)?.let {
                // Saved state takes precedence over arguments; if neither holds a mode, the
                // default from the field stays.
                mode = it
            }
        }

        videoLoaderViewModel.logMediaPickerEnter()
        // The mode is pushed to the view model before the tabs and adapter are built from it.
        videoLoaderViewModel.changeMode(mode)

        // Cleared because the view can be recreated on the same fragment instance, which would
        // otherwise duplicate the tabs.
        tabs.clear()
        if (mode.isReplaceModeActive) {
            tabs.add(MediaTab(MediaTabType.REPLACE_VIDEO))
            tabs.add(MediaTab(MediaTabType.BRIDGE))
        } else {
            tabs.add(MediaTab(MediaTabType.VIDEO))
            tabs.add(MediaTab(MediaTabType.BRIDGE))
        }

        pagerAdapter = MediaPagerAdapter(
            requireContext(),
            childFragmentManager,
            mode
        ).apply {
            tabs = this@MediaLoaderFragment.tabs
        }

        requireBinding().run {
            // With swiping disabled, pages change only through setCurrentItem calls from clicks
            // and scheme actions.
            pager.disableSwipe = true
            pager.adapter = pagerAdapter
            pager.addOnPageChangeListener(this@MediaLoaderFragment)
            (titleBar.findCachedViewById(ViewIds.title_layout) as ConstraintLayout).run {
                val cs = ConstraintSet()
                cs.clone(this)

                cs.connect(
                    R.id.title_container,
                    ConstraintSet.START,
                    ((this@MediaLoaderFragment.findCachedViewById(ViewIds.title_bar) as VideoLoaderTitleBar)
                        .findCachedViewById(ViewIds.navigate) as AppCompatImageButton).id,
                    ConstraintSet.END,
                    0
                )

                cs.connect(
                    R.id.title_container,
                    ConstraintSet.END,
                    ((this@MediaLoaderFragment.findCachedViewById(ViewIds.title_bar) as VideoLoaderTitleBar)
                        .findCachedViewById(ViewIds.stock_title_container) as ConstraintLayout).id,
                    ConstraintSet.START,
                    0
                )

                cs.applyTo(this)
            }
            titleBar.applyMargins()

            // 스톡 버튼 클릭 처리
            titleBar.stockClick.subscribe(
                {
                    onStockClick()
                },
                {
                    it.printStackTrace()
                }
            ).addTo(disposables)

            // 타이틀 바 클릭 처리
            titleBar.titleClick.subscribe(
                {
                    onTitleClick()
                },
                {
                    it.printStackTrace()
                }
            ).addTo(disposables)
        }

        // Runs before the selected-items subscription, which uses the same shouldShowComposite
        // gate.
        showCompositionFragment()

        // These LiveData observers are bound to viewLifecycleOwner and are not part of
        // disposables.
        videoLoaderViewModel.currentFolder.observe(viewLifecycleOwner) {
            onLoaderTitleChanged(it)
        }

        videoLoaderViewModel.loadingStateFlow.observe(viewLifecycleOwner) { isLoading ->
            applyTitleBarEnabled(isLoading)
        }

        // When permission is denied the title bar becomes invisible and keeps its layout space
        // rather than collapsing.
        videoLoaderViewModel.permissionGranted
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::updateTitleBarVisibility) { throwable ->
                throwable.printStackTrace()
            }.addTo(disposables)

        videoLoaderViewModel.toastEvent.observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleTooltip, Throwable::printStackTrace)
            .addTo(disposables)

        // The filter reads the current mode on every emission, so nothing is delivered when the
        // composite is disabled.
        videoLoaderViewModel.selectedItemsFlow
            .filter { shouldShowComposite() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { list ->
                    updateCompositeButtonState(list)
                },
                Throwable::printStackTrace
            ).addTo(disposables)

        binding?.let { binding ->
            binding.titleBar.navigateClick.take(1).subscribe(
                {
                    onNavigateClick()
                },
                {
                    it.printStackTrace()
                }
            ).addTo(disposables)
        }

        bridgeViewModel.showStoreEvent
            .subscribe(
                { event ->
                    onBridgeEvent(event)
                },
                Throwable::printStackTrace
            )
            .addTo(disposables)

        // The guide check runs after the toastEvent subscription exists, so its posted tooltip is
        // received.
        showMediaSourceGuide()
        observeSchemeActions()
    }

    /**
     * Returns early when the composite is disabled, so the button click stream and the child
     * fragment are never set up.
     */
    private fun showCompositionFragment() {
        if (!shouldShowComposite()) {
            return
        }

        requireBinding().compositeButton
            .clicks()
            .throttleFirst(1, TimeUnit.SECONDS) // 1초 내 중복 클릭 방지
            .observeOn(AndroidSchedulers.mainThread()) // 메인 스레드에서 처리
            .subscribe(
                {
                    onCompositeClick()
                },
                {
                    logCompositeClickError(it)
                }
            )
            .addTo(disposables)

        // Adds the composition fragment only once, keyed by its class name
        val tag = VideoCompositionFragment::class.java.simpleName
        // After recreation the fragment manager restores the child under this tag, so the lookup
        // finds it and it is not added twice.
        if (childFragmentManager.findFragmentByTag(tag) as? VideoCompositionFragment == null) {
            val fragment = VideoCompositionFragment.newInstance(mode)
            // commitNow runs the transaction synchronously, so a later tag lookup in the same pass
            // already sees the fragment.
            childFragmentManager.beginTransaction()
                .replace(R.id.video_composition_fragment_layout, fragment, tag)
                .show(fragment)
                .commitNow()
        }
    }

    private fun onStockClick() {
        selectBridgeTab()
    }

    private fun onNavigateClick() {
        navigateCallback?.invoke()
    }

    private fun onTitleClick() {
        toggleVideoTab()
    }

    private fun onCompositeClick() {
        // Clicking asks the view model to emit its current mode; the composite button's throttled
        // stream is the only caller.
        videoLoaderViewModel.emitCurrentMode()
    }

    private fun onLoaderTitleChanged(it: VideoFolderViewItem) {
        requireBinding().titleBar.setTitleText(it.item.title)
    }

    private fun applyTitleBarEnabled(isLoading: Boolean) {
        if (isLoading) {
            // The loading value goes straight through: true sets the import state on, false sets
            // it off.
            requireBinding().titleBar.setImportState(true)
        } else {
            requireBinding().titleBar.setImportState(false)
        }
    }

    private fun updateTitleBarVisibility(granted: Boolean) {
        binding?.titleBar?.apply {
            if (granted) {
                this.show()
            } else {
                // setInvisible hides the title bar while still reserving its space in the layout.
                this.setInvisible()
            }
        }
    }

    private fun handleTooltip(it: ToastDisplay) {
        // Only BUBBLE displays are handled here; show=false hides the tooltip with setGone, and
        // other types are ignored.
        when (it.type) {
            DisplayType.BUBBLE -> {
                if (it.show) {
                    binding?.sourceTooltip?.showDisplay(it)
                } else {
                    binding?.sourceTooltip?.setGone()
                }
            }
            else -> {}
        }
    }

    /**
     * Caches only found views; returns null without caching when there is no root view or the id
     * is absent. Entries persist until clearFindViewByIdCache.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    companion object {
        /**
         * MODE_KEY serves both the arguments and the saved state; BRIDGE_STORE_FRAGMENT is both
         * the tag and the back-stack name of the store panel.
         */
        private const val MODE_KEY = "modeKey"
        private const val BRIDGE_STORE_FRAGMENT = "BridgeStoreFragment"
        private const val MEDIA_SOURCE_GUIDE_KEY = "mediaSourceGuide"

        /**
         * The mode goes into the arguments, which onViewCreated reads when there is no saved
         * state.
         */
        fun newInstance(mode: MediaLoaderMode) = MediaLoaderFragment().apply {
            val args = Bundle().apply {
                putParcelable(MODE_KEY, mode)
            }
            arguments = args
        }
    }

    /**
     * Receives errors from the composite button's click stream and only prints the stack trace.
     */
    private fun logCompositeClickError(it: Throwable) {
        it.printStackTrace()
    }

    private fun onBridgeEvent(event: BridgeEvent) {
        // Forwards every store event; showBridgeStore ignores it if the panel is already shown.
        showBridgeStore(event)
    }
}
