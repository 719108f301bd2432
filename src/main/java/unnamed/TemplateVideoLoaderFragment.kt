/*
 * A media picker for template editing. It ties filter tabs, a paged media view, a folder list and
 * a title bar to MediaPickerViewModel, and reacts to TemplateEditViewModel streams for toasts,
 * track readiness and the selected track. All wiring happens in onViewCreated. Rx subscriptions go
 * into disposables, which onDestroyView clears, while toast animations use a separate
 * toastDisposables that each new toast resets. A filter can be chosen by a tab click, a page swipe
 * or the selected track, and each path goes through applyFilter; filterSubject then syncs the tab
 * selection and pager page back. Both back presses and the navigate button exit through
 * backCallback.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.content.ContentResolver
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.common.component.StoragePermissionManager
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplatePickerImageBanner
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateToastDisplay
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.loader.MediaPagerAdapter
import com.quavetia.stuckyi.presentation.loader.VideoFilterTab
import com.quavetia.stuckyi.presentation.loader.VideoFolderAdapter
import com.quavetia.stuckyi.presentation.loader.VideoFolderViewItem
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class TemplateVideoLoaderFragment : BindingFragment<MediaLoaderBinding>(MediaLoaderBinding::inflate), BackPressHandler {
    companion object {
        private val LOG_TAG = "TemplateVideoLoaderFragment"

        fun getLogTag(): String = LOG_TAG

        fun newInstance(): TemplateVideoLoaderFragment = TemplateVideoLoaderFragment()
    }

    /**
     * pagerAdapter outlives the view because onDestroyView nulls only folderAdapter, so a
     * recreated view reuses it and keeps the bannerHeight it was built with.
     */
    private var pagerAdapter: MediaPagerAdapter? = null
    private var folderAdapter: VideoFolderAdapter? = null

    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so showToast can cancel a running toast animation without
     * dropping the other subscriptions.
     */
    private var toastDisposables: CompositeDisposable = CompositeDisposable()

    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var templateEditViewModel: TemplateEditViewModel

    @Inject
    lateinit var permissionMediator: StoragePermissionManager

    @Inject
    lateinit var scheme: SchemeRouter2

    /**
     * Set only through setPhotoMediaCallback; while it is null, back presses and the navigate
     * click do nothing.
     */
    var backCallback: (() -> Unit)? = null
        private set

    fun setPhotoMediaCallback(action: (() -> Unit)?) {
        backCallback = action
    }

    override fun onBackPressed(): Boolean {
        backCallback?.invoke()
        // Returns true even when backCallback is null, so the back press is always consumed here.
        return true
    }

    /**
     * Set to true after the first media filter emission, so the filter stream shows the ad banner
     * at most that once; later page changes show it through onPageSelected.
     */
    private var tabsInitialized = false

    private fun showToast(toast: TemplateToastDisplay) {
        // Clearing cancels any earlier fade-in, pending delay or fade-out, so a new toast restarts
        // the timer. For example, a toast with duration 3 fades in, stays 3 seconds and then fades
        // out.
        toastDisposables.clear()
        binding.toastText.setText(toast.desc)
        binding.toastLayout.setBackgroundColor(toast.background)
        val toastSubscription = binding.toastLayout.fadeIn()
            .delay(toast.duration, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnComplete { (binding.toastLayout.fadeOut().subscribe()).addTo(toastDisposables) }
            .subscribe()
        toastSubscription.addTo(toastDisposables)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lambda given here routes to backCallback, so whatever outcome requestPermission
        // reports through it leaves the picker the same way a back press does.
        permissionMediator.requestPermission(requireActivity(), viewLifecycleOwner.lifecycle, { backCallback?.invoke() }, null)

        binding.videoCompositionFragmentLayout.show()

        videoLoaderViewModel.logMediaPickerEnter()
        videoLoaderViewModel.changeMode(MediaLoaderMode.Template)
        this.templateEditViewModel.reloadSubject.onNext(Unit)

        val toastSubscription = templateEditViewModel.toastSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showToast) { e -> e.printStackTrace() }
        toastSubscription.addTo(disposables)

        updatePickerBanner()

        // Read once from the current meta value; a null meta, missing info or missing banner gives
        // 0, so the pager reserves no banner space.
        val bannerHeight: Int = computeBannerHeight(templateEditViewModel.templateMetaSubject.getValue())

        val allTab = VideoFilterTab.create(binding.videoListFilterList, getString(R.string.all_btn), true)
        val videoTab = VideoFilterTab.create(binding.videoListFilterList, getString(R.string.video_btn))
        val imageTab = VideoFilterTab.create(binding.videoListFilterList, getString(R.string.image_btn))

        (allTab.clicks()
                .subscribe({
                    val allowedFilterType = MediaPickerViewModel.FilterType2.ALL
                    // A click on a tab the template disallows is ignored, and tab selection only
                    // changes later through filterSubject.
                    if (templateEditViewModel.isFilterAllowed(allowedFilterType)) {
                        videoLoaderViewModel.applyFilter(allowedFilterType)
                    }
                }) { t -> t.printStackTrace() }).addTo(disposables)
        (videoTab.clicks()
                .subscribe({
                    val allowedFilterType = MediaPickerViewModel.FilterType2.VIDEO
                    if (templateEditViewModel.isFilterAllowed(allowedFilterType)) {
                        videoLoaderViewModel.applyFilter(allowedFilterType)
                    }
                }) { t -> t.printStackTrace() }).addTo(disposables)
        (imageTab.clicks()
                .subscribe({
                    val allowedFilterType = MediaPickerViewModel.FilterType2.IMAGE
                    if (templateEditViewModel.isFilterAllowed(allowedFilterType)) {
                        videoLoaderViewModel.applyFilter(allowedFilterType)
                    }
                }) { t -> t.printStackTrace() }).addTo(disposables)

        (this.binding.compositeButton.clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ videoLoaderViewModel.emitCurrentMode() }, { t -> t.printStackTrace() })).addTo(this.disposables)

        // Add the composition fragment only if it is not attached yet
        val videoCompositionTag = FolderListFragment::class.java.simpleName
        // Looking the child up by tag avoids adding a second FolderListFragment when the view is
        // recreated; commitNow attaches it synchronously.
        val fragment = this.childFragmentManager.findFragmentByTag(videoCompositionTag)
        if (fragment !is FolderListFragment) {
            val compositionFragment = FolderListFragment.create()
            this.childFragmentManager.beginTransaction()
                .replace(R.id.video_composition_fragment_layout, compositionFragment, videoCompositionTag)
                .setPrimaryNavigationFragment(compositionFragment)
                .commitNow()
        }

        if (pagerAdapter == null) {

            pagerAdapter = MediaPagerAdapter(
                requireContext(), childFragmentManager, MediaLoaderMode.Template, bannerHeight
            )

        }
        binding.mediaPager.setAdapter(pagerAdapter)

        // Leaves a 3dp gap between pages, converted to whole pixels.
        binding.mediaPager.pageMargin = 3.dpToPxFloat(requireContext()).toInt()
        binding.mediaPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Swiping changes the filter by mapping page position to a filter type, the
                // inverse of the filterType.index used in the filter stream below.
                videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.of(position))

                showAdBanner()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        this.binding.videoFolderList.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)

        // folderAdapter is null on first creation and after each onDestroyView, so each new view
        // gets a fresh adapter and click subscription.
        if (folderAdapter == null) {
            folderAdapter = VideoFolderAdapter(requestManager)

            val folderClickSubscription =
                this.folderAdapter!!.clickSubject.filter { this.folderAdapter?.items != null }
                    .filter { holder -> holder.adapterPosition >= 0 }
                    .map { holder -> this.folderAdapter?.items!![holder.adapterPosition] as VideoFolderViewItem }
                    .doOnNext { item -> videoLoaderViewModel.selectFolder(item) }
                    .doOnNext { item -> videoLoaderViewModel.setLoading(false) }
                    .subscribe({ item -> }, { t -> t.printStackTrace() })

            folderClickSubscription.addTo(disposables)

            this.binding.videoFolderList.adapter = folderAdapter
        }
        // Observed with viewLifecycleOwner so these observers stop when the view is destroyed.
        this.videoLoaderViewModel.folderListFlow.observe(viewLifecycleOwner, { videoFolderViewItems ->
            this.folderAdapter?.items = videoFolderViewItems
        })
        this.videoLoaderViewModel.currentFolder.observe(viewLifecycleOwner, { folder ->
            this.binding.titleBar.setTitleText(folder.data.title)
        })

        // Each emission is destructured into filterType and isMedia; an emission with isMedia
        // false changes nothing.
        val filterSubscription = videoLoaderViewModel.filterSubject.observeOn(AndroidSchedulers.mainThread())
            .doOnNext { (filterType, isMedia) ->
                if (isMedia) {
                    this.binding.videoListFilterList.show()
                    this.binding.mediaPager.show()

                    allTab.isSelected = MediaPickerViewModel.FilterType2.ALL == filterType
                    videoTab.isSelected = MediaPickerViewModel.FilterType2.VIDEO == filterType
                    imageTab.isSelected = MediaPickerViewModel.FilterType2.IMAGE == filterType

                    // If the pager is already on the filter's page, onPageSelected will not fire,
                    // so the banner is shown here. For example, ALL arrives while the pager sits
                    // on page 0.
                    if (!tabsInitialized && binding.mediaPager.currentItem == filterType.index) {
                        showAdBanner()
                    }

                    // setCurrentItem triggers onPageSelected, which applies the same type again;
                    // because the page then matches, this branch does not call setCurrentItem a
                    // second time.
                    if (binding.mediaPager.currentItem != filterType.index) {
                        binding.mediaPager.setCurrentItem(filterType.index, true)
                    }
                    tabsInitialized = true
                }
            }

        // The work runs in doOnNext, so an empty subscribe is enough to start it.
        filterSubscription.subscribe().addTo(disposables)

        // A true value shows the folder list and puts the title bar in import state; false hides
        // the list and leaves that state.
        this.videoLoaderViewModel.loadingStateFlow.observe(this.viewLifecycleOwner, { isLoading: Boolean ->
            if (isLoading) {
                this.binding.videoFolderList.show()
                this.binding.titleBar.setImportState(true)
            } else {
                this.binding.videoFolderList.setGone()
                this.binding.titleBar.setImportState(false)
            }
        })

        (this.binding.titleBar.titleClick
                .subscribe({
                    // Clicking the title toggles the folder list by asking for the opposite of its
                    // current visibility.
                    if (this.binding.videoFolderList.visibility == View.GONE) {
                        this.videoLoaderViewModel.setLoading(true)
                    } else {
                        this.videoLoaderViewModel.setLoading(false)
                    }
                }) { throwable -> throwable.printStackTrace() }).addTo(this.disposables)

        (this.binding.titleBar.navigateClick
                .take(1)
                .subscribe({ backCallback?.invoke() }, { throwable -> throwable.printStackTrace() })).addTo(this.disposables)


        (templateEditViewModel.trackReadySubject
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .doOnNext { b ->

                    if (b) {
                        // When the track is ready the banner gives way to the composite button.
                        // Otherwise the button hides and the banner image shows, provided template
                        // meta exists.
                        this.hideBannerView()
                        binding.compositeButton.fadeIn().subscribe()
                    } else {
                        binding.compositeButton.fadeOut().subscribe()
                        val templateMeta = templateEditViewModel.templateMetaSubject.getValue()

                        if (templateMeta != null) {
                            showBannerImage(templateMeta)
                        }
                    }
                }
                .subscribe()).addTo(disposables)

        (templateEditViewModel.selectedTrackSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // Cut-off and image-segment tracks lock the pager to the IMAGE page.
                    // Voice-change tracks lock it to VIDEO. These checks run in that order, so a
                    // track matching both goes to IMAGE. Any other track re-enables swiping.
                    if (templateEditViewModel.isCutOffTrack(it) || templateEditViewModel.isImageSegTrack(it)) {
                        binding.mediaPager.disableSwipe = true
                        binding.mediaPager.setCurrentItem(MediaPickerViewModel.FilterType2.IMAGE.index, true)
                        videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.IMAGE)

                    } else if (templateEditViewModel.hasVoiceChange(it)) {
                        binding.mediaPager.disableSwipe = true
                        binding.mediaPager.setCurrentItem(MediaPickerViewModel.FilterType2.VIDEO.index, true)
                        videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.VIDEO)
                    } else {
                        binding.mediaPager.disableSwipe = false
                    }


                }, { e ->
                    e.printStackTrace()
                    // An error ends this subscription, and swiping is left enabled.
                    binding.mediaPager.disableSwipe = false
                })).addTo(disposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops any toast animation, resets the picker selection and drops every view
        // subscription. folderAdapter is then nulled so the next onViewCreated rebuilds it with a
        // new click subscription.
        this.toastDisposables.clear()
        this.videoLoaderViewModel.resetSelection()
        this.disposables.clear()
        this.folderAdapter = null

        // Releases the shared ad banner shown by showAdBanner.
        AdBannerManager.sharedInstance.release()
    }

    private fun hideBannerView() {
        binding.banner.fadeOut().subscribe()
    }

    private fun showBannerImage(templateMeta: TemplateMeta) {
        // A banner that is already visible is not reloaded or faded in again.
        if (binding.banner.visibility == View.VISIBLE) {
            return
        }

        val metaInfo = templateMeta.templateMetaInfo ?: return

        // Picks the banner for the device locale, while computeBannerHeight measures the
        // default-country banner.
        val bannerMetaInfo = metaInfo.findBanner(DeviceDetails.instance.getLocaleTag()) ?: return

        val layoutParams = binding.banner.layoutParams as ConstraintLayout.LayoutParams
        // "H,w:h" makes ConstraintLayout derive the height from the width. For example, a 1080x360
        // banner gives "H,1080:360", so the height is a third of the width.
        layoutParams.dimensionRatio = "H,${bannerMetaInfo.width}:${bannerMetaInfo.height}"

        val filepath = FileUri.getOrCreate(bannerMetaInfo.file.absolutePath).uri

        requestManager.load(filepath)
            .fitCenter()
            .into(binding.bannerImage)

        binding.banner.fadeIn().subscribe()
    }

    private fun computeBannerHeight(templateMeta: TemplateMeta?): Int {
        if (templateMeta == null) {
            return 0
        }

        val metaInfo = templateMeta.templateMetaInfo ?: return 0

        val bannerMetaInfo = metaInfo.findBanner(TemplatePickerImageBanner.Countries.DEFAULT.countryCode) ?: return 0

        val ratio: Float = bannerMetaInfo.height.toFloat() / bannerMetaInfo.width.toFloat()

        // Scales the screen width by the banner's aspect ratio and adds 6dp. For example, with a
        // 1080x360 banner and a 1440px wide screen, this is 1440 × 0.333 = 480px plus 6dp in
        // pixels.
        return (DisplayUtil.getScreenSize().x * ratio).toInt() + DensityUtils.dpToPx(6f).toInt()
    }

    private fun updatePickerBanner() {
        val templateInfo = templateEditViewModel.findSelectedTemplateView()
        val pickerText = templateInfo?.pickerBanner

        // Only non-empty picker text is pushed; null or empty text leaves the view model's banner
        // text as it was.
        if (!pickerText.isNullOrEmpty()) {
            videoLoaderViewModel.setTextPickerBanner(pickerText)
        }
    }

    private fun showAdBanner() {
        // When the ad banner is disabled, both callers, onPageSelected and the filter stream, do
        // nothing here.
        if (!AdBannerManager.Companion.isEnabled) {
            return
        }

        val activity = requireActivity()

        // If bindingOrZero or its adBannerContainer is null, no banner is shown; the listener
        // overrides nothing.
        this.bindingOrZero?.adBannerContainer?.let {
            AdBannerManager.sharedInstance.showBanner(it, activity, object : AdBannerManager.Listener {})
        }
    }
}
