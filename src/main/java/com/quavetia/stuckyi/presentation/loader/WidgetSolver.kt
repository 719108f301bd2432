/*
 * Shows one media picker page with three filter tabs (all, video, image) kept in step with a
 * ViewPager of media pages, a folder list opened from the title bar, a composition area with its
 * button, a top banner and a short-lived toast. Most state lives in the injected
 * MediaPickerViewModel: the fragment turns its streams and LiveData into view changes and sends
 * tab, page, folder, title and button clicks back to it. The mode comes from saved state or
 * arguments. It decides whether the title bar and composition area appear (isBridgeActive) and
 * which banner is posted. Rx subscriptions are collected in disposables and cleared in
 * onDestroyView, together with the view model selection and the shared ad banner.
 */
package com.quavetia.stuckyi.presentation.loader

import android.content.ContentResolver
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.StoragePermissionManager
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.BindingFragment
import unnamed.AdBannerManager
import unnamed.DisposableUtils
import unnamed.MediaLoaderBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks

/**
 * Instances come from newInstance, which puts the mode and page position into arguments;
 * onViewCreated reads them back before building any view.
 */
class WidgetSolver : BindingFragment<MediaLoaderBinding>(
    inflate = MediaLoaderBinding::inflate
) {

    @Inject
    lateinit var permissionMediator: StoragePermissionManager

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var scheme: SchemeRouter2

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    /**
     * Holds every long-lived subscription made in onViewCreated and its helpers; onDestroyView
     * clears it so a recreated view subscribes afresh.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so showToast can cancel only the pending toast fade and delay
     * without touching other subscriptions.
     */
    private val toastDisposables = CompositeDisposable()

    /**
     * Replaced in onViewCreated from saved state or arguments, and written back in
     * onSaveInstanceState so it survives recreation.
     */
    private var mode: MediaLoaderMode = MediaLoaderMode.createDefault()

    private var folderAdapter: VideoFolderAdapter? = null

    /**
     * Unlike folderAdapter, this is not nulled in onDestroyView, so a later view of the same
     * instance reuses it and skips the banner setup guarded by it.
     */
    private var pagerAdapter: MediaPagerAdapter? = null

    /**
     * Stays false until the first filter emission with shouldUpdate; only that first emission may
     * show the tooltip without a page change.
     */
    private var initialFilterApplied: Boolean = false

    /**
     * -1 means no page position; observeVideoIds compares it with videoBridgeSelected values.
     */
    private var pagePosition: Int = -1

    /**
     * Set from the parent in onViewCreated; called on a denied permission and on the first
     * navigate click.
     */
    var onDismissCallback: (() -> Unit)? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the contents but keeps each composite usable, which the next
        // onViewCreated needs.
        disposables.clear()
        toastDisposables.clear()
        folderAdapter = null
        videoLoaderViewModel.resetSelection()
        AdBannerManager.sharedInstance.release()
    }

    // Everything is released in onDestroyView above.
    override fun cleanUp() = Unit

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Same key as in arguments, so onViewCreated reads either source with a single lookup.
        outState.putParcelable(BUNDLE_KEY_MODE, mode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // As a page of the media loader, the page closes the picker as the loader's navigate does.
        (parentFragment as? unnamed.MediaLoaderFragment)?.let { host -> onDismissCallback = { host.navigateCallback?.invoke() } }
        // Without a dismiss callback, a denied permission closes the activity
        permissionMediator.requestPermission(requireActivity(), viewLifecycleOwner.lifecycle, {
            onDismissCallback?.invoke() ?: requireActivity().finish()
        }, null)

        (savedInstanceState ?: arguments)?.getParcelable<MediaLoaderMode>(BUNDLE_KEY_MODE)?.let { mode = it }
        // getInt returns 0 when the key is absent; newInstance always writes it.
        arguments?.let { pagePosition = it.getInt(BUNDLE_KEY_PAGE_POSITION) }

        // All three flags apply only to the Default mode; any other mode gives false for each, so
        // only the final else branch posts a banner.
        val hasCover = (mode as? MediaLoaderMode.Default)?.hasCover() ?: false
        val hasPreview = (mode as? MediaLoaderMode.Default)?.hasPreview() ?: false
        val isLoading = (mode as? MediaLoaderMode.Default)?.isLoading() ?: false

        // Bridge mode hides the title bar and skips both the entry log and changeMode.
        if (mode.isBridgeActive) {
            binding.titleBar.setGone()
        } else {
            videoLoaderViewModel.logMediaPickerEnter()
            videoLoaderViewModel.changeMode(mode)
            binding.titleBar.show()
        }

        // allTab starts highlighted; after that, highlights change only through filterSubject.
        val filterTabFactory = VideoFilterTab
        val allTab = filterTabFactory.create(
            parent = binding.videoListFilterList,
            title = getString(R.string.all_btn),
            selected = true
        )
        val videoTab = filterTabFactory.create(
            parent = binding.videoListFilterList,
            title = getString(R.string.video_btn)
        )
        val imageTab = filterTabFactory.create(
            parent = binding.videoListFilterList,
            title = getString(R.string.image_btn)
        )

        // A tab click only informs the view model; the tab highlight and pager page change when
        // filterSubject emits back.
        DisposableUtils.addDisposable(
            allTab.clicks()
                .doOnNext { videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.ALL) }
                .subscribe(),
            disposables
        )
        DisposableUtils.addDisposable(
            videoTab.clicks()
                .doOnNext { videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.VIDEO) }
                .subscribe(),
            disposables
        )
        DisposableUtils.addDisposable(
            imageTab.clicks()
                .doOnNext { videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.IMAGE) }
                .subscribe(),
            disposables
        )

        showCompositionFragment()
        // Null only on the first view of this instance. Branch order sets priority: a Default mode
        // with both cover and preview gets the cover text.
        if (pagerAdapter == null) {
            if (hasCover) {
                videoLoaderViewModel.showBanner(
                    MediaPickerViewModel.TopBannerInfo(
                        show = true,
                        desc = getString(R.string.style_video_add_popup_desc),
                        bgColor = "#ffea25".toColorInt(),
                        onClickClose = {
                            videoLoaderViewModel.showBanner(
                                MediaPickerViewModel.TopBannerInfo(
                                    show = false
                                )
                            )
                        }
                    )
                )
            } else if (hasPreview) {
                videoLoaderViewModel.showBanner(
                    MediaPickerViewModel.TopBannerInfo(
                        show = true,
                        desc = getString(R.string.project_transition_main_shortcut_import_tooltip),
                        bgColor = "#ffea25".toColorInt(),
                        onClickClose = {
                            videoLoaderViewModel.showBanner(
                                MediaPickerViewModel.TopBannerInfo(
                                    show = false
                                )
                            )
                        }
                    )
                )
            } else if (isLoading) {
                // The loading banner depends on shouldShowNotice; its close action hides the
                // banner and calls setNoticeShown(false).
                if (videoLoaderViewModel.shouldShowNotice()) {
                    videoLoaderViewModel.showBanner(
                        MediaPickerViewModel.TopBannerInfo(
                            show = true,
                            desc = getString(R.string.voicechanger_shortcut_import_tooltip_desc),
                            bgColor = "#ffea25".toColorInt(),
                            onClickClose = {
                                videoLoaderViewModel.showBanner(
                                    MediaPickerViewModel.TopBannerInfo(
                                        show = false
                                    )
                                )
                                videoLoaderViewModel.setNoticeShown(false)
                            }
                        )
                    )
                }
            } else {
                videoLoaderViewModel.showBanner(MediaPickerViewModel.TopBannerInfo(show = false))
            }
            // Built on childFragmentManager, so its pages belong to this fragment.
            pagerAdapter = MediaPagerAdapter(requireContext(), childFragmentManager, mode)
        }
        binding.mediaPager.adapter = pagerAdapter
        // 3 dp is converted to pixels and truncated to an Int.
        binding.mediaPager.pageMargin = 3.dpToPxFloat(requireContext()).toInt()
        // Added to the pager of the current view on each onViewCreated.
        binding.mediaPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
            override fun onPageSelected(position: Int) {
                // Page index maps to a filter via FilterType2.of, and filterSubject maps back via
                // filter.index. A swipe calls applyFilter, filterSubject emits, and setCurrentItem
                // is skipped because the pager is already on that index.
                videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.of(position))
                showFilterTooltip()
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
        })

        // Span count 1 in vertical orientation gives a single-column list.
        binding.videoFolderList.setLayoutManager(
            GridLayoutManager(
                context,
                1,
                RecyclerView.VERTICAL,
                false
            )
        )
        if (folderAdapter == null) {
            // The filters drop clicks made while items is null or the holder has no adapter
            // position, before the lookup runs.
            folderAdapter = VideoFolderAdapter(requestManager)
            // The checks on items and on it.bindingAdapterPosition come before the items!! lookup, so a null list or
            // a negative index never reaches it.
            DisposableUtils.addDisposable(
                folderAdapter!!.clickSubject
                    .filter { folderAdapter?.items != null }
                    .filter { it.bindingAdapterPosition >= 0 }
                    .map { folderAdapter?.items!![it.bindingAdapterPosition] }
                    .doOnNext { videoLoaderViewModel.selectFolder(it) }
                    .doOnNext { videoLoaderViewModel.setLoading(isLoading = false) }
                    .subscribe({ }) { it.printStackTrace() },
                disposables
            )
            binding.videoFolderList.adapter = folderAdapter
        }

        // LiveData observers stop with viewLifecycleOwner, so they need no entry in disposables.
        videoLoaderViewModel.folderListFlow.observe(viewLifecycleOwner) {
            folderAdapter?.items = it
        }

        videoLoaderViewModel.currentFolder.observe(viewLifecycleOwner) {
            binding.titleBar.setTitleText(it.item.title)
        }

        DisposableUtils.addDisposable(
            videoLoaderViewModel.filterSubject
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // An emission with shouldUpdate false is ignored entirely and leaves
                    // initialFilterApplied unchanged.
                    val (filter, shouldUpdate) = it
                    if (!shouldUpdate) return@doOnNext
                    binding.videoListFilterList.show()
                    binding.mediaPager.show()
                    allTab.setTabSelected(filter == MediaPickerViewModel.FilterType2.ALL)
                    videoTab.setTabSelected(filter == MediaPickerViewModel.FilterType2.VIDEO)
                    imageTab.setTabSelected(filter == MediaPickerViewModel.FilterType2.IMAGE)
                    // Example: the first emission is ALL (index 0) while the pager shows page 0.
                    // setCurrentItem would not fire onPageSelected, so the tooltip is shown here.
                    // If the pager were on page 1, setCurrentItem(0) fires onPageSelected, and
                    // that shows the tooltip instead.
                    if (!initialFilterApplied
                        && binding.mediaPager.currentItem == filter.index
                    ) {
                        showFilterTooltip()
                    }
                    if (binding.mediaPager.currentItem != filter.index) {
                        binding.mediaPager.setCurrentItem(filter.index, true)
                    }
                    initialFilterApplied = true
                }
                .subscribe(),
            disposables
        )

        DisposableUtils.addDisposable(
            videoLoaderViewModel.selectedItemsFlow
                .filter {
                    // In bridge mode, selections are dropped here, so the composite views stay
                    // gone as showCompositionFragment left them.
                    !mode.isBridgeActive
                }.observeOn(AndroidSchedulers.mainThread())
                .doOnNext { items ->
                    with(binding) {
                        // Stops any fade from an earlier emission, so it cannot undo the alpha and
                        // visibility set below.
                        compositeButton.animate().cancel()
                        videoCompositionFragmentLayout.animate().cancel()

                        when {
                            items.isEmpty() -> {
                                compositeButton.fadeOut().subscribe()
                                videoCompositionFragmentLayout.fadeOut().subscribe()
                            }

                            items.isNotEmpty() -> {
                                // Example with preview mode: one item fades the button out but
                                // shows the composition layout, and two items show both. Without
                                // preview, one item already shows the button.
                                val isMoreThanTwo = items.size >= 2
                                if (items.isNotEmpty()) {
                                    if (hasPreview) {
                                        if (isMoreThanTwo) {
                                            compositeButton.alpha = 1f
                                            compositeButton.show()
                                        } else {
                                            compositeButton.fadeOut().subscribe()
                                        }
                                    } else {
                                        compositeButton.alpha = 1f
                                        compositeButton.show()
                                    }

                                    videoCompositionFragmentLayout.alpha = 1f
                                    videoCompositionFragmentLayout.show()
                                }
                            }
                        }
                    }
                }
                .subscribe(),
            disposables
        )

        // True shows the folder list and sets the title bar's import state; false hides the list
        // and clears that state.
        videoLoaderViewModel.loadingStateFlow.observe(viewLifecycleOwner) { isLoading ->
            with(binding.videoFolderList) {
                if (isLoading) {
                    this.show()
                    binding.titleBar.setImportState(true)
                } else {
                    this.setGone()
                    binding.titleBar.setImportState(false)
                }
            }
        }

        DisposableUtils.addDisposable(
            binding.titleBar.titleClick
                .subscribe({
                    // Toggles the list: while it is GONE this sends true, and the loading observer
                    // then shows it; while it is visible this sends false, which hides it.
                    videoLoaderViewModel.setLoading(binding.videoFolderList.visibility == View.GONE)
                }, {
                    it.printStackTrace()
                }),
            disposables
        )

        DisposableUtils.addDisposable(
            binding.titleBar.navigateClick
                .take(1)
                .subscribe({
                    onDismissCallback?.invoke()
                }, {
                    it.printStackTrace()
                }),
            disposables
        )

        DisposableUtils.addDisposable(
            videoLoaderViewModel.importErrorEvent
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The event value is passed to getString, so it must be a string resource id;
                    // the toast is red and 53 dp tall.
                    showToast(
                        TemplateToastDisplay(
                            background = "#ff1146".toColorInt(),
                            desc = getString(it),
                            heightDp = 53f
                        )
                    )
                }, {
                    it.printStackTrace()
                }),
            disposables
        )

        observeVideoIds()
    }

    private fun showToast(toast: TemplateToastDisplay) {
        // Cancels the previous toast's pending delay and fades, so its hideToast cannot cut the
        // new toast short.
        toastDisposables.clear()

        binding.toastText.setText(toast.desc)
        val params = binding.toastLayout.layoutParams as ConstraintLayout.LayoutParams
        // The height in dp is converted to pixels through the application instance and truncated
        // to an Int.
        val additionalHeight = toast.heightDp.dpToPx(StuckyiApplication.instance).toInt()
        params.height = additionalHeight
        binding.toastLayout.setBackgroundColor(toast.background)

        // Fades in, waits toast.duration seconds on the main thread, then hides; disposing
        // toastDisposables stops any step of this chain.
        binding.toastLayout.fadeIn()
            .delay(toast.duration, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnComplete {
                hideToast()
            }
            .subscribe()
            .let {
                DisposableUtils.addDisposable(it, toastDisposables)
            }
    }

    private fun hideToast() {
        // The fade-out goes into the same composite, so a following showToast cancels it as well.
        binding.toastLayout.fadeOut()
            .subscribe()
            .let {
                DisposableUtils.addDisposable(it, toastDisposables)
            }
    }

    private fun observeVideoIds() {
        // Without AdBannerManager.isEnabled nothing subscribes, so page-position events never show the
        // tooltip.
        if (AdBannerManager.isEnabled) {
            DisposableUtils.addDisposable(
                videoLoaderViewModel.videoBridgeSelected
                    .skip(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ videoId ->
                        // Only reacts when the emitted position is this page's position
                        if (pagePosition != -1 && videoId != null && pagePosition == videoId) {
                            showFilterTooltip()
                        }
                    }, Throwable::printStackTrace),
                disposables
            )
        }
    }

    private fun showCompositionFragment() {
        // Bridge mode hides both views and sets up no button click or child fragment.
        if (mode.isBridgeActive) {
            binding.videoCompositionFragmentLayout.setGone()
            binding.compositeButton.setGone()
        } else {
            DisposableUtils.addDisposable(
                binding.compositeButton.clicks()
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        videoLoaderViewModel.emitCurrentMode()
                    }, {
                        it.printStackTrace()
                    }),
                disposables
            )
            // Adds the composition fragment only if it is not attached yet
            val tag = VideoLoaderFragment::class.java.simpleName
            // After recreation, childFragmentManager may already hold the tagged fragment.
            // commitNow attaches a new one synchronously, before onViewCreated goes on.
            if (childFragmentManager.findFragmentByTag(tag) as? VideoLoaderFragment == null) {
                val fragment = VideoLoaderFragment.newInstance(mode)
                childFragmentManager.beginTransaction()
                    .apply { replace(R.id.video_composition_fragment_layout, fragment, tag) }
                    .setPrimaryNavigationFragment(fragment)
                    .commitNow()
            }
        }
    }

    private fun showFilterTooltip() {
        // bindingOrZero is nullable; when it is null, or the feature is disabled, no banner is
        // shown.
        if (AdBannerManager.isEnabled) {
            val activity = requireActivity()
            bindingOrZero?.adBannerContainer?.let {
                AdBannerManager.sharedInstance.showBanner(it, activity, object : AdBannerManager.Listener {})
            }
        }
    }

    companion object {
        private const val BUNDLE_KEY_MODE = "modeKey"
        private const val BUNDLE_KEY_PAGE_POSITION = "BUNDLE_KEY_PAGE_POSITION"

        /**
         * Defaults give a Default mode with both flags false and no page position (-1).
         */
        fun newInstance(
            mode: MediaLoaderMode = MediaLoaderMode.Default(false, false),
            pagePosition: Int = -1
        ) = WidgetSolver()
            .apply {
                val args = Bundle()
                args.putParcelable(BUNDLE_KEY_MODE, mode)
                args.putInt(BUNDLE_KEY_PAGE_POSITION, pagePosition)
                arguments = args
            }
    }
}
