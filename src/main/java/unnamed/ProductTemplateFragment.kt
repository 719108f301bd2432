/*
 * Shows a scrollable template list with a collapsing header, rows of tag chips, a like-list
 * tooltip, banner-dependent bottom padding and in-feed ad slots. onViewCreated wires view
 * listeners and launches lifecycle-bound collectors over the view-model flows. UI events go to
 * renderState and navigation events go to handleNavigation. Every screen opened from here returns
 * through one shared result launcher, and an OK result carrying the refresh flag schedules an ad
 * update. Scroll callbacks feed updateAdsOnScroll, which compares the visible range with the range
 * saved on the previous call and reports ad-slot visibility to the view model through
 * notifyItemVisibility.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.local.model.Banner
import com.quavetia.stuckyi.data.local.model.BannerPosition
import com.quavetia.stuckyi.data.scheme.ZepetoLauncher
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.loadImageResource
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.editor.template.list.TemplateListActivity
import com.quavetia.stuckyi.presentation.editor.template.tag.TemplateTagActivity
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import com.fendezo.vitacn.R
import kotlin.math.abs
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.reactive.asFlow
import androidx.lifecycle.asFlow
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Needs its view-model fields injected before onViewCreated runs, because that method reads them
 * right away.
 */
class ProductTemplateFragment : BindingFragment<TemplateChooserBinding>(TemplateChooserBinding::inflate) {
	@Inject
	lateinit var viewModel: TemplateListViewModel

	@Inject
	lateinit var homeViewModel: HomeViewModel

	@Inject
	lateinit var bannerViewModel: BannerViewModel

	/**
	 * Used as a source of consumable scheme data and also passed to the view model whenever
	 * ad-slot visibility is reported.
	 */
	@Inject
	lateinit var schemeDispatcher: SchemeRouter2

	/**
	 * Visible range saved at the end of each updateAdsOnScroll call; comparing against it makes ad
	 * notifications fire only when the first or last visible item changes, not on every pixel of
	 * scrolling.
	 */
	private var lastFirstVisiblePosition: Int = 0
	private var lastLastVisiblePosition: Int = 0
	/**
	 * Disposed in onDestroyView.
	 */
	private val disposables = CompositeDisposable()
	/**
	 * Bound to this fragment and created on first use.
	 */
	private val requestManager: RequestManager by lazy { Glide.with(this) }

	private var adapterHolder: PagedBackgroundAdapter? = null
	/**
	 * Reads viewLifecycleOwner, so it may only be used while a view exists; onDestroyView clears
	 * the holder so the next view gets a fresh adapter tied to its own lifecycle owner.
	 */
	val adapter: PagedBackgroundAdapter
		get() = adapterHolder ?: PagedBackgroundAdapter(viewModel, requestManager, viewLifecycleOwner).also { adapterHolder = it }
	private val resultCallback: (ActivityResult) -> Unit = { result ->
		if (result.resultCode == Activity.RESULT_OK) {
			// A missing intent, missing extras or an absent key all fall back to false, so only an
			// explicit true refreshes ads.
			if (result.data?.extras?.getBoolean("KEY_EXTRA_REFRESH_AD", false) ?: false) {
				scheduleAdUpdate()
			}
		}
	}
	/**
	 * Registered as a field initializer so registration happens during construction, as the
	 * Activity Result API requires; every navigation target shares it.
	 */
	private val activityLauncher: ActivityResultLauncher<Intent> =
		registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { resultCallback.invoke(it) }

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.also { it ->
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				it.cutoutView.setOnApplyWindowInsetsListener { _, insets ->
					it.cutoutView.updateCutoutHeight(requireActivity().window.attributes.layoutInDisplayCutoutMode)
					insets
				}
			}

			// Watches every touch on the list only to dismiss the tooltip; returning false keeps
			// scrolling and item clicks working.
			val onItemTouchListener = object : RecyclerView.OnItemTouchListener {
				override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
					handleTouch(e)
					return false
				}

				override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

				override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
			}
			val onScrollListener = object : RecyclerView.OnScrollListener() {
				override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
					super.onScrollStateChanged(recyclerView, newState)
					// Emits the secondary signal once the list settles with no more room to scroll
					// toward its end.
					if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
						bannerViewModel.secondaryEventSignal.onNext(Unit)
					}
				}

				override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
					super.onScrolled(recyclerView, dx, dy)
					// Runs before the jitter filter below, so even 1px moves can update ad
					// visibility.
					updateAdsOnScroll(recyclerView, dy > 0)
					// Moves under 2px either way send no banner signal.
					if (abs(dy) < 2) {
						return
					}
					// A positive dy with room left emits the primary signal, and anything else
					// emits the secondary one; for example, dy = 5 at the very bottom takes the
					// secondary path.
					if (dy > 0 && recyclerView.canScrollVertically(1)) {
						bannerViewModel.eventSignal.onNext(Unit)
					}
					else {
						bannerViewModel.secondaryEventSignal.onNext(Unit)
					}
				}
			}

			it.templateList.adapter = adapter
			it.templateList.addOnItemTouchListener(onItemTouchListener)
			it.templateList.addOnScrollListener(onScrollListener)
			// Returns false so the toolbar still handles the touch after the tooltip check.
			it.toolbar.setOnTouchListener { _, event ->
				handleTouch(event)
				false
			}

			it.appBarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
				val offset = viewModel.resolvePageSize(verticalOffset, appBarLayout.totalScrollRange)
				// Half of (expanded title height − collapsed title height − favourite top margin +
				// 3dp); the favourite icon and badge slide by extendY × offset, so a value of 20px
				// at offset 0.5 moves them 10px.
				val extendY = (resources.getDimension(R.dimen.template_title_height_expand) -
						resources.getDimension(R.dimen.template_title_height_collapse) -
						resources.getDimension(R.dimen.template_favorite_margin_top) +
						DensityUtils.dpToPx(3f)) / 2
				if (offset >= 1f) {
					it.hsvTagCloudArea.setGone()
				}
				else {
					it.hsvTagCloudArea.show()
					it.hsvTagCloudArea.alpha = 1 - offset
				}

				it.titleText.alpha = 1 - offset
				it.collapseTitle.alpha = offset
				it.ivFavorite.translationY = extendY * offset
				it.newLikeBadge.translationY = extendY * offset
			}

			// Opens the like list and also dismisses the tooltip when it is currently visible.
			it.ivFavorite.clicks()
				.throttleFirst(200L)
				.onEach {
					viewModel.onLikeListTapped()
					if (binding.cvLikeTooltip.visibility == View.VISIBLE) {
						viewModel.onTooltipDismissed()
					}
				}.launchIn(viewLifecycleOwner.lifecycleScope)
			it.rclRetry.clicks()
				.throttleFirst(200L)
				.onEach { viewModel.observeRequests() }
				.launchIn(viewLifecycleOwner.lifecycleScope)
			viewModel.observeTemplateData()
		}

		// flowWithLifecycle collects only while the view lifecycle is at least STARTED and
		// restarts collection when it comes back, so no UI updates hit a stopped view.
		viewLifecycleOwner.lifecycleScope.launch {
			viewModel.uiEventState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect { action ->
					renderState(action)
				}
		}

		viewLifecycleOwner.lifecycleScope.launch {
			viewModel.templateListState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect(TemplateListCollector(this@ProductTemplateFragment)::consume)
		}

		viewLifecycleOwner.lifecycleScope.launch {
			viewModel.uiEventFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect { navigation ->
					handleNavigation(navigation)
				}
		}

		// debounce keeps only the last item of a burst that arrives within 200ms before handing it
		// to the view model.
		viewLifecycleOwner.lifecycleScope.launch {
			schemeDispatcher.observableConsumable
				.asFlow()
				.debounce(200L)
				.flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect { consumableData ->
					viewModel.handleScheme(consumableData)
				}
		}

		viewLifecycleOwner.lifecycleScope.launch {
			// While loading, the list and empty view become transparent instead of gone, so their
			// layout is kept; the top spinner is hidden in both states.
			viewModel.loadingState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect { isLoading ->
					binding.templateList.alpha = if (isLoading) 0f else 1f
					binding.emptyList.alpha = if (isLoading) 0f else 1f
					binding.defaultLoading.isVisible = isLoading
					binding.topLoading.isVisible = false
				}
		}

		viewLifecycleOwner.lifecycleScope.launch {
			viewModel.showStatusState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect { isShow ->
					if (isShow) {
						binding.newLikeBadge.visibility = View.VISIBLE
						binding.newLikeBadge.setTextColor(Color.RED)
					}
					else {
						binding.newLikeBadge.visibility = View.GONE
					}
				}
		}

		// Each of these two collectors subscribes to tabFlow on its own, so both see every tab
		// emission.
		viewLifecycleOwner.lifecycleScope.launch {
			homeViewModel.tabFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect(TemplateExpandCollector(this@ProductTemplateFragment)::consume)
		}

		viewLifecycleOwner.lifecycleScope.launch {
			homeViewModel.tabFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect(TabTooltipCollector(this@ProductTemplateFragment)::consume)
		}

		viewLifecycleOwner.lifecycleScope.launch {
			homeViewModel.refreshRequest.asFlow().flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect(UnitTooltipCollector(this@ProductTemplateFragment)::consume)
		}

		viewLifecycleOwner.lifecycleScope.launch {
			// combine waits for one value from each source and then emits on every later change of
			// either. Non-template banners are filtered out, and repeated nav positions are
			// dropped.
			combine(
				bannerViewModel.selectedBanner.filter { isTemplateBanner(it) }.asFlow(),
				bannerViewModel.positionObservable.distinctUntilChanged().asFlow()
			) { selectedBanner, selectedBottomNavigationPosition ->
				selectedBanner to selectedBottomNavigationPosition
			}.flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect { (selectedBanner, selectedBottomNavigationPosition) ->
					val (banner, id) = selectedBanner
					// Bottom padding in dp = base (350 when the banner is EMPTY, else 72) + extra
					// (0 when position < 0, 16 when a banner exists, else 72). So EMPTY at
					// position 2 gives 422dp, and a real banner at position 0 gives 88dp.
					binding.templateList.setPadding(0, 0, 0, DensityUtils.dpToPx((if (banner == Banner.EMPTY) {
						350f
					} else {
						72f
					}) + if (selectedBottomNavigationPosition < 0) {
						0f
					} else if (banner != Banner.EMPTY) {
						16f
					} else {
						72f
					}).toInt())
				}
		}

		// On refresh, smooth-scrolls to the list index equal to the bottom navigation's
		// selectedPosition, found in the host activity by id.
		bannerViewModel.refreshFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle)
			.onEach { binding.templateList.smoothScrollToPosition((requireActivity().findViewById<BottomNavigationLayout>(R.id.bottom_navigation)).selectedPosition) }
			.launchIn(viewLifecycleOwner.lifecycleScope)

		// drop(1) skips the first value so only later tab changes act; if the tooltip is not
		// showing, every item is rebound and the tooltip is marked dismissed.
		homeViewModel.tabState.asFlow()
			.drop(1)
			.flowWithLifecycle(viewLifecycleOwner.lifecycle)
			.onEach {
				if (binding.cvLikeTooltip.visibility != View.VISIBLE) {
					adapter.notifyDataSetChanged()
					viewModel.onTooltipDismissed()
				}
			}
			.launchIn(viewLifecycleOwner.lifecycleScope)

		observeViewModels()
	}

	/**
	 * Releases view-bound state: Rx subscriptions, Defaults.cache and the adapter, which holds the
	 * old viewLifecycleOwner.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		disposables.dispose()
		Defaults.cache.clear()
		adapterHolder = null
	}

	/**
	 * An empty list hides the whole tag area. Otherwise both rows are cleared, so rebinding never
	 * duplicates chips, and the tags are spread alternately: with 5 tags, indices 0, 2 and 4 go to
	 * the first row and 1 and 3 to the second. A single tag hides the second row.
	 */
	fun bindTags(tagList: List<TemplateTagModel>) {
		binding.also {
			if (tagList.isEmpty()) {
				binding.hsvTagCloudArea.setGone()
			}
			else {
				if (tagList.size == 1) {
					binding.llSecondTagRow.setGone()
				}
				else {
					binding.llSecondTagRow.show()
				}
				binding.firstTagRow.removeAllViews()
				binding.llSecondTagRow.removeAllViews()
				tagList.forEachIndexed { index, tag ->
					val tagItemView: TagItemBinding = TagItemBinding.inflate(LayoutInflater.from(context))
					tagItemView.tagText.text = "#${tag.title}"
					// The click flow runs in the view lifecycle scope, so it stops when the view
					// is destroyed.
					tagItemView.root.clicks()
						.throttleFirst(200L)
						.onEach {
							viewModel.openTemplateList(tag, true)
							if (binding.cvLikeTooltip.visibility == View.VISIBLE) {
								viewModel.onTooltipDismissed()
							}
						}.launchIn(viewLifecycleOwner.lifecycleScope)

					if (index % 2 == 0) {
						it.firstTagRow.addView(tagItemView.root)
					}
					else {
						it.llSecondTagRow.addView(tagItemView.root)
					}
				}
				it.hsvTagCloudArea.show()
			}
		}
	}

	/**
	 * Gives null when the debug search layout is not in the hierarchy, and runCatching also turns
	 * any exception from binding access into null.
	 */
	fun findDebugSearchView(): ConstraintLayout? {
		return runCatching {
			binding.root.findViewById<ConstraintLayout>(R.id.inflated_contents_debug_search)
		}.getOrNull()
	}

	/**
	 * Switches between content, error group and placeholder image; hidden placeholders also get
	 * their drawable cleared. Only LoadingState starts like-list observation, and the two tooltip
	 * cases show or hide the overlay.
	 */
	private fun renderState(uiEvent: TemplateListViewModel.UiEvent) {
		if (uiEvent is TemplateListViewModel.UiEvent.LoadingState) {
			binding.also {
				binding.clContentArea.show()
				binding.groupError.setGone()
				binding.ivDummy.setGone()
				binding.ivDummy.setImageDrawable(null)
				viewModel.observeLikeList()
			}
		}
		else if (uiEvent is TemplateListViewModel.UiEvent.EmptyState) {
			binding.also {
				it.ivDummy.loadImageResource(R.drawable.img_template_dummy_3)
				it.groupError.setGone()
				it.clContentArea.setGone()
			}
		}
		else if (uiEvent is TemplateListViewModel.UiEvent.ReadyState) {
			binding.also {
				it.groupError.show()
				it.clContentArea.setGone()
				it.ivDummy.setGone()
				it.ivDummy.setImageDrawable(null)
			}
		}
		else if (uiEvent is TemplateListViewModel.UiEvent.LikeListTooltip) {
			binding.cvLikeTooltip.also {
				if (uiEvent.isShow) {
					// A display time of Long.MAX_VALUE keeps the tooltip up until a
					// LikeListTooltip event with isShow false hides it; bringToFront keeps it
					// above the list.
					it.showDisplay(ToastDisplay(show = true,
						type = ToastDisplay.DisplayType.TOP,
						desc = StuckyiApplication.instance.getString(R.string.template_like_list_tooltip_desc),
						textColor = Color.parseColor("#000000"),
						displayMills = Long.MAX_VALUE,
						arrowDirection = ToastDisplay.ArrowDirection.UP,
						bottomArrowPosition = ToastDisplay.BottomArrowPosition.RIGHT,
						arrowPadding = DensityUtils.dipToPxInt(13f),
						background = Color.parseColor("#FFEA25"),
						paddingLeft = DensityUtils.dipToPxInt(14f),
						paddingRight = DensityUtils.dipToPxInt(14f)))
					it.bringToFront()
				}
				else {
					it.showDisplay(ToastDisplay(show = false))
				}
			}
		}
		else if (uiEvent is TemplateListViewModel.UiEvent.TemplateNotAvailableDialog) {
			// The dialog cannot be cancelled by back or by an outside tap, so the confirm button,
			// which opens a scheme for uiEvent.from, is the only way out.
			val activity = requireActivity()
			val message = getString(R.string.template_select_error_desc)
			val builder = ConfirmDialog.Builder(activity, message)
			builder.setConfirmButton(getString(R.string.ok_btn), Color.BLACK) {
				val from = uiEvent.from
				ZepetoLauncher.openZepetoScheme(from, requireActivity())
			}
			builder.isCancelable = false
			builder.canceledOnTouchOutside = false
			showDialog(builder)
		}
	}

	/**
	 * Every branch passes activityLauncher, so any of these screens can trigger scheduleAdUpdate
	 * when it returns.
	 */
	private fun handleNavigation(navigation: TemplateListViewModel.NavigationEvent) {
		when (navigation) {
			is TemplateListViewModel.NavigationEvent.Idle -> {
				TemplateListActivity.launch(requireActivity(), 999, activityLauncher)
			}

			is TemplateListViewModel.NavigationEvent.GoToTemplateList -> {
				TemplateTagActivity.start(requireActivity(),
					navigation.tagId,
					navigation.title,
					navigation.templateIdList,
					navigation.totalUseCount,
					navigation.tagDesc,
					navigation.from,
					activityLauncher)
			}

			is TemplateListViewModel.NavigationEvent.GoToTemplatePreview -> {
				// The onboarding-popup path passes the category id, while the normal path passes
				// the template id list and tag id instead.
				if (navigation.isFromOnBoardingPopup) {
					EditorTemplateActivity.startFromFragment(this,
						navigation.templateId,
						navigation.categoryId,
						isFromOnboardingPopup = navigation.isFromOnBoardingPopup,
						launcher = activityLauncher)
				}
				else {
					EditorTemplateActivity.startWithTemplateIds(this,
						navigation.templateId,
						navigation.templateIdList,
						navigation.tagId,
						launcher = activityLauncher)
				}
			}
		}
	}

	/**
	 * Null positions count as false.
	 */
	private fun isTemplateBanner(pair: Pair<Banner, String>): Boolean {
		return pair.first.positions?.any { it == BannerPosition.TEMPLATE } ?: false
	}

	/**
	 * With ads disabled, none of these three collectors start. The last one uses take(1), so the
	 * list scrolls to the selected index once and ignores later changes.
	 */
	private fun observeViewModels() {
		if (!Defaults.isEnabled) {
			return
		}
		viewLifecycleOwner.lifecycleScope.launch {
			TemplateTabFlow(homeViewModel.refreshAdBanner.asFlow())
				.flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect(TemplateTabCollector(this@ProductTemplateFragment)::consume)
		}

		viewLifecycleOwner.lifecycleScope.launch {
			IntFlowMapper(viewModel.selectedIndexState).flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.collect(IntEventCollector(this@ProductTemplateFragment)::consume)
		}

		viewLifecycleOwner.lifecycleScope.launch {
			viewModel.selectedIndexState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
				.take(1)
				.collect { selectedInFeedIndex ->
					binding.templateList.scrollToPosition(selectedInFeedIndex)
				}
		}
	}

	/**
	 * Posting defers the work until after the list's pending layout, so visible positions are
	 * current; it is skipped when the fragment is detached or has no binding.
	 */
	fun scheduleAdUpdate() {
		if (!Defaults.isEnabled) {
			return
		}
		if (isAdded && bindingOrZero != null) {
			bindingOrZero?.templateList?.post { updateVisibleAds() }
		}
	}

	/**
	 * Every ad in the visible range is reported as not requesting, and then the slot after the
	 * last visible ad is requested if it was never requested. With ads at adPosition 1 and 2 on
	 * screen, slots 1 and 2 are reported and slot 3 is requested.
	 */
	private fun updateVisibleAds() {
		val lpm = (bindingOrZero)?.templateList?.layoutManager as? LinearLayoutManager ?: return
		val firstVisiblePos = lpm.findFirstVisibleItemPosition()
		val lastVisiblePos = lpm.findLastVisibleItemPosition()
		var previousAdPos = -1

		for (i in firstVisiblePos..lastVisiblePos) {
			val model = adapter.getItemAt(i)
			if (model is TemplateListItem.TemplateListAdModel) {
				notifyItemVisibility(model.adPosition, false)
				previousAdPos = model.adPosition
			}
		}

		if (previousAdPos >= 0) {
			adapter.findInFeedAd(previousAdPos + 1)?.let { item ->
				if (!item.hasRequestedAtLeastOnce) {
					notifyItemVisibility(item.adPosition, true)
				}
			}
		}
	}

	/**
	 * Returns early when ads are disabled, there is no adapter, the list is empty, or no position
	 * has the InFeedAd view type; that check scans every position on each scroll callback.
	 */
	private fun updateAdsOnScroll(view: RecyclerView, isUp: Boolean) {
		if (!Defaults.isEnabled) {
			return
		}
		val recyclerView = view.adapter ?: return
		val size = recyclerView.itemCount
		if (size < 1) {
			return
		}

		if ((0 until size).toList().count {
				view.adapter?.getItemViewType(it) == TagType.InFeedAd.ordinal
			} < 1) {
			return
		}

		val lpm = view.layoutManager as? LinearLayoutManager ?: return
		val firstVisiblePos = lpm.findFirstVisibleItemPosition()
		val second = firstVisiblePos + 1
		val lastVisiblePos = lpm.findLastVisibleItemPosition()
		val last = lastVisiblePos - 1
		val afterLast = lastVisiblePos + 1
		val firstVisibleModel = adapter.getItemAt(firstVisiblePos) as? TemplateListItem.TemplateListAdModel
		val secondVisibleModel = adapter.getItemAt(second) as? TemplateListItem.TemplateListAdModel
		val lastVisibleModel = adapter.getItemAt(lastVisiblePos) as? TemplateListItem.TemplateListAdModel
		val prevVisibleModel = adapter.getItemAt(last) as? TemplateListItem.TemplateListAdModel
		val afterVisibleModel = adapter.getItemAt(afterLast) as? TemplateListItem.TemplateListAdModel

		// isUp is true when dy > 0. This branch acts only when the last visible index has changed.
		if (isUp) {
			if (this.lastLastVisiblePosition != lastVisiblePos) {
				// Ad position whose loading may be requested next, or -1
				val nextAdPos: Int
				// An unloaded ad just before the last visible item takes priority. Otherwise a
				// null or unloaded last item leaves nextAdPos at -1, so nothing is requested.
				if (prevVisibleModel != null && prevVisibleModel.adView == null) {
					notifyItemVisibility(prevVisibleModel.adPosition, false)
					nextAdPos = prevVisibleModel.adPosition + 1
				}
				else if (lastVisibleModel?.adView == null) {
					nextAdPos = -1
				}
				else {
					// A preloaded ad only has its flag cleared on first sight, with no
					// notification. For example, a loaded, non-preloaded ad at adPosition 4 is
					// reported and then slot 5 is requested if it was never requested.
					if (!lastVisibleModel.isPreload) {
						notifyItemVisibility(lastVisibleModel.adPosition, false)
					}
					else {
						lastVisibleModel.isPreload = false
					}
					nextAdPos = lastVisibleModel.adPosition + 1
				}
				if (nextAdPos != -1) {
					val nextModel = adapter.findInFeedAd(nextAdPos)
					if (nextModel != null && !nextModel.hasRequestedAtLeastOnce) {
						notifyItemVisibility(nextAdPos, true)
					}
				}
			}
		}
		else {
			// When the first visible item changes while scrolling the other way, an unloaded ad in
			// second place is reported; failing that, a loaded ad in first place is.
			if (this.lastFirstVisiblePosition != firstVisiblePos) {
				if (secondVisibleModel != null && secondVisibleModel.adView == null) {
					notifyItemVisibility(secondVisibleModel.adPosition, false)
				}
				else if (firstVisibleModel?.adView != null) {
					notifyItemVisibility(firstVisibleModel.adPosition, false)
				}
			}
			// The preload flag of an ad just past the bottom edge is cleared without any
			// notification.
			if (this.lastLastVisiblePosition != lastVisiblePos && afterVisibleModel != null) {
				if (afterVisibleModel.isPreload) {
					afterVisibleModel.isPreload = false
				}
			}
		}
		// Saved after either branch, even when neither branch acted.
		lastFirstVisiblePosition = firstVisiblePos
		lastLastVisiblePosition = lastVisiblePos
	}

	private fun notifyItemVisibility(adPos: Int, isRequesting: Boolean) {
		if (!Defaults.isEnabled) {
			return
		}
		// requireActivity throws if the fragment is detached, so callers must run while attached.
		viewModel.dispatchScheme(requireActivity(), schemeDispatcher, adPos, isRequesting)
	}

	private fun handleTouch(event: MotionEvent) {
		// Only ACTION_DOWN counts, so each gesture dismisses the tooltip at most once, at its
		// start.
		if (event.action == MotionEvent.ACTION_DOWN) {
			if (binding.cvLikeTooltip.visibility == View.VISIBLE) {
				viewModel.onTooltipDismissed()
			}
		}
	}

	companion object {
		/**
		 * Takes no arguments and sets no bundle; the injected fields supply all dependencies.
		 */
		@JvmStatic
		fun newInstance(): ProductTemplateFragment = ProductTemplateFragment()
	}
}
