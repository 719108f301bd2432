/*
 * Shows stock packs grouped by category in a pager with a horizontal category menu, and replaces
 * the editor's current clip, or the selected picture-in-picture clip, with the pack item the user
 * picks. onViewCreated wires RxJava streams: the bridge view model's pack list drives the menu,
 * the pager and the error and placeholder views. A picked item passes through a chain of Maybe
 * steps (set transform or copy settings, encode images, reverse video) before it is applied to the
 * editor or PiP view model. Scheme links are handled only after the first category bind, and all
 * subscriptions are cleared in onDestroyView.
 */
package com.quavetia.stuckyi.presentation.bridge

import android.graphics.Color
import io.reactivex.rxkotlin.addTo
import android.media.MediaCodec
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.stuckyi.common.component.CenterLayoutManager
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.SwipeViewPager
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.api.model.bridge.BridgeCategory
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.HostSchemeRouter
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.getPipTrim
import com.quavetia.stuckyi.presentation.viewmodel.replaceMedia
import com.quavetia.stuckyi.presentation.viewmodel.encodeMedia
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.fendezo.vitacn.R
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import unnamed.AnalyticsDispatcher
import unnamed.BackPressHandler
import unnamed.BindingFragment
import unnamed.StoreRepository
import unnamed.Defaults
import unnamed.EventBus
import unnamed.EventFinishStoreItemList
import unnamed.FragmentBridgeChooserBinding
import unnamed.ProgressDisplay
import unnamed.ReverseVideoTranscoder
import unnamed.StoreViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.Disposable
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.Flowables
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.jvm.internal.Ref

/**
 * Registers itself as the pager's page change listener in onViewCreated, and answers back presses
 * by popping a store fragment shown in its child fragment manager.
 */
class BridgeChooserFragment :
    BindingFragment<FragmentBridgeChooserBinding>(FragmentBridgeChooserBinding::inflate),
    BackPressHandler, ViewPager.OnPageChangeListener {

    /**
     * Source of pending scheme actions, read in observeSchemeActions once the categories are
     * bound.
     */
    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    /**
     * Holds the pack list, progress, toast and message subjects this fragment observes, and
     * receives category clicks, usage logs and editor-open requests.
     */
    @Inject
    lateinit var bridgeViewModel: BridgeViewModel

    /**
     * Supplies the picker's current selection, which feeds the replacement pipeline, and receives
     * bottom menu visibility and store selections.
     */
    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    /**
     * Editor state: the clip being replaced, PiP trims, the player, and the progress and toast
     * outputs that bridge events are relayed into.
     */
    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var pipViewModel: PipTrimViewModel

    @Inject
    lateinit var bridgeStoreViewModel: StoreViewModel

    /**
     * Gives the cache path where reversed videos are stored and reused.
     */
    @Inject
    lateinit var internalFileProvider: FileCachePaths

    @Inject
    lateinit var analyticsDispatcher: AnalyticsDispatcher

    @Inject
    lateinit var storeRepository: StoreRepository

    /**
     * Both adapters stay null until the first non-empty pack list reaches bindCategories, which
     * creates each of them once.
     */
    private var menuAdapter: BridgeCategoryAdapter? = null
    private var pagerAdapter: BridgePagerAdapter? = null
    private var loaderDisposable: Disposable? = null
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so that showing a new top toast cancels only the pending hide of
     * the previous toast.
     */
    private var toastDisposables: CompositeDisposable = CompositeDisposable()
    /**
     * False until bindCategories has run once; bindCategories uses it to decide whether it must
     * show the promotion tooltip itself on the first bind.
     */
    private var isInitialized = false
    /**
     * Emits true after every category bind; observeSchemeActions waits for its first value, so
     * links are not acted on before the pager has pages.
     */
    private val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Taken from the saved state when present, otherwise from the arguments, otherwise the default
     * mode.
     */
    private var loaderMode: MediaLoaderMode = MediaLoaderMode.createDefault()
    /**
     * This fragment's page index among the picker's pages; -1 means unknown and disables the
     * tooltip check in observeVideoIndex.
     */
    private var pagePosition: Int = -1
    /**
     * Invoked on close taps, after a replacement finishes and on the finish-store-list event; each
     * call is null-safe, so nothing happens while it is unset.
     */
    private var onCancel: (() -> Unit)? = null
    /**
     * Recomputes bottom menu visibility whenever the child back stack changes; added in
     * onViewCreated and removed in onDestroyView.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { syncStoreFragmentState() }

    companion object {
        private const val BUNDLE_KEY_MODE = "modeKey"
        private const val BUNDLE_KEY_PAGE_POSITION = "BUNDLE_KEY_PAGE_POSITION"

        /**
         * The mode is stored as a parcelable and also written to saved state; the page position is
         * read back only from these arguments.
         */
        fun newInstance(loaderMode: MediaLoaderMode, pagePosition: Int): BridgeChooserFragment {
            val fragment = BridgeChooserFragment()
            val args = Bundle().apply {
                putParcelable(BUNDLE_KEY_MODE, loaderMode)
                putInt(BUNDLE_KEY_PAGE_POSITION, pagePosition)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (savedInstanceState ?: arguments)
            ?.getParcelable<MediaLoaderMode>(BUNDLE_KEY_MODE)
            ?.let { loaderMode = it }

        // Bundle.getInt returns 0 for a missing key, so -1 is kept only when there are no
        // arguments at all.
        pagePosition = arguments?.getInt(BUNDLE_KEY_PAGE_POSITION)
            ?: pagePosition
        // Called again by both retry handlers below.
        bridgeViewModel.initialize()
        if (loaderMode.isStorePage()) {
            binding.topLayout.setGone()
        } else {
            binding.topLayout.show()
        }
        // Holds the clip that a picked item will replace; the stream lambdas below read it.
        // Outside PiP mode this is the editor's current clip.
        val currentMediaPlayInfo = Ref.ObjectRef<MediaPlayInfo?>()
        currentMediaPlayInfo.element = mediaViewModel.currentPlayInfo
        if (loaderMode.isPip) {
            // In PiP mode the target is the source of the selected PiP trim; it is null when
            // nothing is selected or no trim has that id, and then the hasPlayInfo filter blocks
            // every selection.
            currentMediaPlayInfo.element = pipViewModel.selectedId?.let { mediaViewModel.getPipTrim(it) }?.source?.mediaPlayInfo
        }
        binding.btnClose.clicks()
            .subscribe { unit -> invokeCancelCallback(unit) }
            .also { it.addTo(disposables) }
        binding.retryLayout.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { unit -> retryLoad(unit) }
            .subscribe()
            .also { it.addTo(disposables) }
        childFragmentManager.addOnBackStackChangedListener(backStackListener)
        // Bridge progress values, including error and completion, are relayed into the editor's
        // reverse progress subject.
        val reverseProgress = mediaViewModel.reverseProgress()
        bridgeViewModel.progressSubject
            .subscribe({ reverseProgress.onNext(it) }, { reverseProgress.onError(it) }, { reverseProgress.onComplete() })
            .also { it.addTo(disposables) }
        // Bridge toasts are relayed to the editor's toast subject in the same way, terminal events
        // included.
        val toastTarget = mediaViewModel.toastSubject
        bridgeViewModel.toastSubject
            .subscribe({ toastTarget.onNext(it) }, { toastTarget.onError(it) }, { toastTarget.onComplete() })
            .also { it.addTo(disposables) }
        bridgeViewModel.messageSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { message -> showTopToast(message) },
                { throwable -> throwable.printStackTrace() }
            )
            .also { it.addTo(disposables) }
        bridgeViewModel.showProgress
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { displayState -> showProgress(displayState) },
                { error -> printError(error) }
            )
            .also { it.addTo(disposables) }
        // Replacement pipeline. Example: in replace mode with a current clip, a selection whose
        // first item is a BridgeEntry passes both filters; that entry's play info gets a transform
        // or copied settings, images are encoded, videos are reversed when the original plays
        // reversed, and the result is applied on the main thread before the picker is closed. An
        // empty selection fails isStoreSelected, so firstCategory never sees an empty list.
        videoLoaderViewModel.selectedItemsFlow
            .filter { items -> isStoreSelected(items) }
            .filter { items -> hasPlayInfo(currentMediaPlayInfo, items) }
            .map { items -> firstCategory(items) }
            .flatMapMaybe { item -> resolveSelectedInfo(this, currentMediaPlayInfo, item) }
            .flatMapMaybe { playInfo -> resolveImageInfo(this, playInfo) }
            .flatMapMaybe { playInfo -> resolveReversePlayInfo(currentMediaPlayInfo, this, playInfo) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { playInfo -> onPlayInfoSelected(playInfo, currentMediaPlayInfo) }
            .subscribe(
                { playInfo -> onPlayInfoCompleted(playInfo) },
                { error -> error.printStackTrace() }
            )
            .also { it.addTo(disposables) }
        // A failed pack download only shows an error dialog; the selection is left as it is.
        bridgeViewModel.errorDownload
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { item -> onErrorDownloaded(item) }
            .subscribe()
            .also { it.addTo(disposables) }

        // combineLatest emits only after both the error flag and the pack list have emitted once,
        // then on every change of either, keeping the latest value under backpressure.
        Flowables.combineLatest(
            bridgeViewModel.bridgeRepository.shouldShowError.toFlowable(BackpressureStrategy.LATEST),
            bridgeViewModel.bridgePackListSubject.toFlowable(BackpressureStrategy.LATEST)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { (showError, categories) -> updateErrorState(showError, categories) }
            .subscribe()
            .also { it.addTo(disposables) }
        // Empty lists are skipped so the adapters are built only with data; throttleLatest binds
        // at most once per 200 ms and keeps the newest list, which absorbs the re-emission from
        // selectCategory.
        bridgeViewModel.bridgePackListSubject
            .filter { categories -> categories.isNotEmpty() }
            .throttleLatest(200L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { categories -> bindCategories(categories) }
            .subscribe()
            .also { it.addTo(disposables) }
        binding.pagerBridgeList.addOnPageChangeListener(this)
        binding.retryLayout.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { unit -> retryLoadFromButton(unit) }
            .subscribe()
            .also { it.addTo(disposables) }
        // A finish-store-list event anywhere in the app closes this picker through the cancel
        // callback.
        EventBus.observe(EventFinishStoreItemList::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { event -> invokeCancelOnEvent(event) },
                { error -> error.printStackTrace() }
            )
            .also { it.addTo(disposables) }
        observeStoreEvents()
        observeSchemeActions()
        observeVideoIndex()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(BUNDLE_KEY_MODE, loaderMode)
    }

    /**
     * Only videos can be reversed; images and other types pass through unchanged. The !! holds
     * because hasPlayInfo already required a clip earlier in the chain. The new clip always takes
     * the original's speed, and is reversed only when the original plays reversed.
     */
    private fun resolveReversePlayInfo(
        currentMediaPlayInfo: Ref.ObjectRef<MediaPlayInfo?>,
        bridgeChooserFragment: BridgeChooserFragment,
        playInfo: MediaPlayInfo
    ): Maybe<MediaPlayInfo> =
        if (playInfo.videoResolution.mediaType == MediaItemType.VIDEO) {
            val originPlayInfo = currentMediaPlayInfo.element!!
            playInfo.speed = originPlayInfo.speed
            if (originPlayInfo.videoResolution.reverse) {
                bridgeChooserFragment.reverseVideo(playInfo)
                    .doOnComplete { hideReverseProgress() }
                    .doOnError { error -> hideReverseProgressOnError(error) }
                    .map { path -> applyReversePath(playInfo, path) }
            } else {
                Maybe.just(playInfo)
            }
        } else {
            Maybe.just(playInfo)
        }

    /**
     * Runs when the reverse Maybe completes without a path; applyReversePath hides the dialog on
     * the success path.
     */
    private fun hideReverseProgress() {
        bridgeViewModel.showProgress
            .onNext(
                ProgressDisplay(show = false)
            )
    }

    private fun hideReverseProgressOnError(error: Throwable) {
        bridgeViewModel.showProgress
            .onNext(
                ProgressDisplay(show = false)
            )
    }

    /**
     * reverseVideo returns an empty path when transcoding fails, is cancelled or cannot start; the
     * clip is then set to play forward with no reverse file. Any other path becomes the reverse
     * source and marks the clip reversed. The progress dialog is hidden in both cases.
     */
    private fun applyReversePath(playInfo: MediaPlayInfo, path: String): MediaPlayInfo {
        bridgeViewModel.showProgress
            .onNext(
                ProgressDisplay(show = false)
            )
        if (path.isEmpty()) {
            playInfo.videoResolution.reverseFilePath = null
            playInfo.unReversePlay()
        } else {
            playInfo.reversePlay(path)
            playInfo.videoResolution.reverse = true
        }
        return playInfo
    }

    private fun invokeCancelCallback(unit: Unit) {
        onCancel?.invoke()
    }

    private fun onPlayInfoSelected(
        playInfo: MediaPlayInfo,
        currentMediaPlayInfo: Ref.ObjectRef<MediaPlayInfo?>
    ) {
        // An empty play info comes from image encoding that returned no result; nothing is
        // replaced, but onPlayInfoCompleted still runs after this.
        if (playInfo.isEmpty()) {
            return
        }
        if (loaderMode.isPip) {
            pipViewModel.publishMediaPlayInfo(playInfo)
        } else {
            // Without an original clip there is nothing to swap, so the replacement and the usage
            // log are skipped.
            val originPlayInfo = currentMediaPlayInfo.element ?: return
            mediaViewModel.replaceMedia(playInfo, originPlayInfo)
            mediaViewModel.stack.replaceMedia(listOf(playInfo))
            // Reloads the player at the current frame with a forced seek so the new clip is shown
            // at once.
            mediaViewModel.refreshPlayer(mediaViewModel.frameCounter.get(), forceSeek = true)
        }
        // Usage is logged for the first BridgeEntry in the picker's current selection, with the
        // PiP flag.
        val firstItems = videoLoaderViewModel.selectedItemsValue
            .filterIsInstance<LoaderItem.BridgeEntry>()
            .firstOrNull()
        if (firstItems != null) {
            bridgeViewModel.logUse(firstItems, loaderMode.isPip)
        }
    }

    /**
     * Runs for every item that reaches the subscriber, empty ones included, so the picker closes
     * and the composition end is signalled even when nothing was replaced.
     */
    private fun onPlayInfoCompleted(playInfo: MediaPlayInfo) {
        onCancel?.invoke()
        bridgeViewModel.notifyCompositionEnd()
    }

    private fun onErrorDownloaded(item: LoaderItem.BridgeEntry) {
        showSelectError()
    }

    /**
     * Three cases. Empty list with the error flag: show the error layout and remove the
     * placeholder image. Empty list without the flag: hide the error layout and keep the
     * placeholder, still loading. Non-empty list: hide the error layout and remove the
     * placeholder. The placeholder fades out only when visible; otherwise it is hidden at once.
     */
    private fun updateErrorState(showError: Boolean, categories: List<BridgePack>) {
        if (categories.isEmpty() && showError) {
            binding.errorLayout.show()
            if (binding.ivDummy.visibility == View.VISIBLE) {
                binding.ivDummy.fadeOut()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { hideDummyImage() },
                        { error -> ignoreDummyError(error) }
                    ).also { it.addTo(disposables) }
            } else {
                binding.ivDummy.setGone()
            }
        } else if (categories.isEmpty()) {
            binding.errorLayout.setGone()
        } else {
            binding.errorLayout.setGone()
            if (binding.ivDummy.visibility == View.VISIBLE) {
                binding.ivDummy.fadeOut()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { hideDummyImageOnEnd() },
                        { error -> ignoreDummyEndError(error) }
                    ).also { it.addTo(disposables) }
            } else {
                binding.ivDummy.setGone()
            }
        }
    }

    private fun hideDummyImage() {
        binding.ivDummy.setGone()
    }

    private fun ignoreDummyError(error: Throwable) {}

    private fun hideDummyImageOnEnd() {
        binding.ivDummy.setGone()
    }

    private fun ignoreDummyEndError(error: Throwable) {}

    private fun retryLoad(unit: Unit) {
        bridgeViewModel.initialize()
    }

    /**
     * Picks the first category flagged selected, or 0 when none is. Example: [A, B(selected), C]
     * gives 1; [A, B, C] gives 0. The pager and menu then move to that index.
     */
    private fun bindCategories(categories: List<BridgePack>) {
        var selectedCategoryIndex = categories.indexOfFirst { it.selected }
        if (selectedCategoryIndex < 0) {
            selectedCategoryIndex = 0
        }

        // The pager adapter needs a context and the child fragment manager, so it is created only
        // while the fragment is attached.
        if (pagerAdapter == null) {
            val child = this.context
            if (child != null) {
                val slice = childFragmentManager
                pagerAdapter = BridgePagerAdapter(child, slice, loaderMode)
                binding.pagerBridgeList.adapter = pagerAdapter
            }
        }
        if (menuAdapter == null) {
            menuAdapter = BridgeCategoryAdapter()
            binding.rcCategoryMenu.adapter = menuAdapter
            this.binding.rcCategoryMenu.layoutManager = CenterLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false
            )
            binding.rcCategoryMenu.addItemDecoration(
                EdgeSpacingDecoration(
                    28f.dpToPx(requireContext()).toInt(),
                    13f.dpToPx(requireContext()).toInt()
                )
            )
            // When the store category comes first, the menu's left padding shrinks to 3dp.
            if (categories.isNotEmpty() && categories[0].category.id == BridgeCategory.storeCategoryId) {
                val menu = binding.rcCategoryMenu
                menu.setPadding(
                    3f.dpToPx(requireContext()).toInt(),
                    menu.paddingTop,
                    menu.paddingRight,
                    menu.paddingBottom
                )
            }
            val adapter = menuAdapter!!
            // Clicks map to adapter positions and are handled in onCategoryClicked; the subscriber
            // itself does nothing.
            adapter.clickRelay
                .map { holder -> categoryIdOf(holder) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { index -> onCategoryClicked(index) }
                .subscribe { index -> ignoreCategoryClick(index) }
                .also { it.addTo(disposables) }
            // On the first bind with index 0, the first category's new mark is cleared here;
            // selectCategory clears it for later page selections.
            if (selectedCategoryIndex == 0) {
                categories[selectedCategoryIndex]
                    .category
                    .isNew = false
            }
        }
        menuAdapter!!.setItems(categories)
        pagerAdapter!!.setItems(categories)
        val index = Ref.IntRef()
        index.element = selectedCategoryIndex
        // Scrolls after the menu has laid out the new items; bindingOrZero skips the scroll if the
        // view is gone by then.
        bindingOrZero?.rcCategoryMenu?.post {
            scrollToPosition(index)
        }
        // onPageSelected shows the tooltip on page changes; this covers the first bind when the
        // pager already sits on the target page.
        if (!isInitialized && binding.pagerBridgeList.currentItem == index.element) {
            showPromotionTooltip()
        }
        binding.pagerBridgeList.currentItem = index.element
        readySubject.onNext(true)
        isInitialized = true
    }

    /**
     * Can be RecyclerView.NO_POSITION (-1) when the holder is not bound; onCategoryClicked ignores
     * that value.
     */
    private fun categoryIdOf(holder: RecyclerView.ViewHolder): Int = holder.bindingAdapterPosition

    /**
     * Selecting the store category does not page the pager: it opens the editor with the current
     * trim and logs -2. Any other index pages with a smooth scroll.
     */
    private fun onCategoryClicked(index: Int) {
        if (index == -1) {
            return
        }
        val isStoreCategory =
            menuAdapter?.items?.get(index)?.category?.id == BridgeCategory.storeCategoryId
        if (isStoreCategory) {
            applyTrimSelection()
            // -2 stands for the store category
            bridgeViewModel.logCategoryClick(-2)
            return
        }
        binding.pagerBridgeList.setCurrentItem(index, true)
    }

    private fun ignoreCategoryClick(index: Int) {}

    private fun scrollToPosition(index: Ref.IntRef) {
        bindingOrZero?.rcCategoryMenu?.smoothScrollToPosition(index.element)
    }

    private fun retryLoadFromButton(unit: Unit) {
        bridgeViewModel.initialize()
    }

    /**
     * Only in store page mode: hides the picker's bottom menu while the top child back stack entry
     * is named "BridgeStoreFragment", and shows it in every other case, including an empty back
     * stack.
     */
    private fun syncStoreFragmentState() {
        if (!loaderMode.isStorePage()) {
            return
        }
        val childCount = childFragmentManager.backStackEntryCount
        if (childCount > 0) {
            val topEntry = childFragmentManager.getBackStackEntryAt(childCount - 1)
            if (topEntry.name == "BridgeStoreFragment") {
                videoLoaderViewModel.bottomMenuVisible.onNext(false)
                return
            }
        }
        videoLoaderViewModel.bottomMenuVisible.onNext(true)
    }

    private fun invokeCancelOnEvent(event: EventFinishStoreItemList) {
        // An exception thrown by the callback is printed and swallowed, so the event subscription
        // stays alive.
        try {
            onCancel?.invoke()
        } catch (error: Throwable) {
            error.printStackTrace()
        }
    }

    /**
     * Returns false after popping the back stack while a "BridgeStoreFragment" is present, and
     * true when there is none.
     */
    override fun onBackPressed(): Boolean = if (childFragmentManager.findFragmentByTag(
            "BridgeStoreFragment"
        ) != null
    ) {
        childFragmentManager.popBackStack()
        false
    } else {
        true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Syncs the selection for the new page, then locks swipes in the LEFT direction when the page
     * before it is the store category. Example: categories [Store, A, B], position 1 locks;
     * position 2 unlocks. When the list is not yet available, the swipe state is left unchanged.
     */
    override fun onPageSelected(position: Int) {
        selectCategory(position)
        val categories = bridgeViewModel.bridgePackListSubject.getValue() as List<BridgePack>?
        if (categories != null) {
            if (position > 0 && categories[position - 1].category.id == BridgeCategory.storeCategoryId) {
                binding.pagerBridgeList.disableDirection = SwipeViewPager.SwipeDirection.LEFT
                binding.pagerBridgeList.disableSwipe = true
            } else {
                binding.pagerBridgeList.disableSwipe = false
            }
        }
        showPromotionTooltip()
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Clearing first cancels a previous toast's delayed hide. The toast fades in, waits 2 seconds
     * on the main thread, then fades out.
     */
    private fun showTopToast(message: String) {
        toastDisposables.clear()
        binding.topToast.text = message
        binding.topToast.fadeIn()
            .delay(2L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnComplete { hideTopToast() }
            .subscribe()
            .also { it.addTo(toastDisposables) }
    }

    private fun hideTopToast() {
        binding.topToast.fadeOut()
            .subscribe()
            .also { it.addTo(toastDisposables) }
    }

    private fun showProgress(displayState: ProgressDisplay) {
        mediaViewModel
            .showProgressDialog(
                displayState.show,
                displayState.title,
                displayState.desc,
                displayState.progress,
                cancelInvoke = displayState.cancelInvoke
            )
    }

    private fun printError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * True only in replace mode when the first picked item is a BridgeEntry; an empty list gives
     * false.
     */
    private fun isStoreSelected(items: List<LoaderItem>): Boolean =
        loaderMode.isReplaceModeActive && items.firstOrNull() is LoaderItem.BridgeEntry

    /**
     * Passes only while there is a clip to replace.
     */
    private fun hasPlayInfo(
        currentMediaPlayInfo: Ref.ObjectRef<MediaPlayInfo?>,
        items: List<LoaderItem>
    ): Boolean = currentMediaPlayInfo.element != null

    /**
     * The cast holds because isStoreSelected already checked the first item.
     */
    private fun firstCategory(items: List<LoaderItem>): LoaderItem.BridgeEntry =
        items.first() as LoaderItem.BridgeEntry

    /**
     * In PiP mode the item gets a transform built from the selected PiP trim; otherwise it copies
     * settings from the clip it replaces, when one exists. The play info is changed in place and
     * emitted as a single value.
     */
    private fun resolveSelectedInfo(
        bridgeChooserFragment: BridgeChooserFragment,
        currentMediaPlayInfo: Ref.ObjectRef<MediaPlayInfo?>,
        selected: LoaderItem.BridgeEntry
    ): Maybe<MediaPlayInfo> {
        val playInfo = selected.playInfo
        if (bridgeChooserFragment.loaderMode.isPip) {
            playInfo.transform = this.buildVideoTransform()
        } else {
            val originPlayInfo = currentMediaPlayInfo.element
            if (originPlayInfo != null) {
                playInfo.copyOnReplaceToStock(originPlayInfo)
            }
        }
        return Maybe.just(playInfo)
    }

    /**
     * Images are run through encodeMedia, and the first encoded item is kept, or
     * MediaPlayInfo.empty when none comes back; other media pass unchanged.
     */
    private fun resolveImageInfo(
        bridgeChooserFragment: BridgeChooserFragment,
        playInfo: MediaPlayInfo
    ): Maybe<MediaPlayInfo> = if (playInfo.videoResolution.isImage) {
        bridgeChooserFragment.mediaViewModel
            .encodeMedia(listOf(playInfo))
            .map { encoded -> firstPlayInfoOrEmpty(encoded) }
    } else {
        Maybe.just(playInfo)
    }

    private fun firstPlayInfoOrEmpty(encoded: List<MediaPlayInfo>): MediaPlayInfo =
        encoded.firstOrNull() ?: MediaPlayInfo.empty

    /**
     * Trim ids are compared after toInt, so ids equal in their low 32 bits match.
     */
    private fun findPipTrim(itemId: Int): PipTrim? =
        mediaViewModel.pipTrims
            .firstOrNull {
                it.id
                    .toInt() == itemId
            }

    /**
     * Does nothing when Defaults is disabled or the view is gone; the tooltip is anchored on
     * llAdContainer. requireActivity throws if the fragment is detached.
     */
    private fun showPromotionTooltip() {
        if (!Defaults.isEnabled) return
        val activity = requireActivity()
        bindingOrZero?.llAdContainer?.let { anchor ->
            Defaults.show(anchor, activity, object : Defaults.Listener {})
        }
    }

    /**
     * Reversed files are cached under a path derived from a hash of the source path. An existing
     * file is reused and its modified time refreshed, unless MediaCodecHelper reports its video
     * size invalid; then it is deleted and rebuilt. On a rebuild, a cancellable progress dialog is
     * shown and the path from the first transcoder result is returned.
     */
    private fun reverseVideo(playInfo: MediaPlayInfo): Maybe<String> {
        val resultSubject: PublishSubject<Triple<Int, String, Boolean>> = PublishSubject.create()
        val cachePath = internalFileProvider.getReversePath(
            HashUtils.hashString(playInfo.videoResolution.srcFilePath)
        )
        val reverseFile = File(cachePath)
        // Stays true until the transcoder's start callback runs, or an unexpected exception
        // occurs; while true, the dialog's cancel request is refused.
        var isPrePThreadRunning = true
        var needsReverse = true
        if (reverseFile.exists()) {
            needsReverse = MediaCodecHelper.isVideoSizeInvalid(cachePath)
            if (needsReverse) {
                reverseFile.delete()
            }
        }
        if (!needsReverse) {
            reverseFile.setLastModified(System.currentTimeMillis())
            return Maybe.just(cachePath)
        }

        val reverseVideoTranscoder = Ref.ObjectRef<ReverseVideoTranscoder?>()
        val progressDisplay = ProgressDisplay(
            title = getString(R.string.reverse_loading_title),
            desc = getString(R.string.reverse_loading_desc),
            show = true,
            cancelInvoke = {
                // cancelling is refused until the transcoder has started
                if (isPrePThreadRunning) {
                    false
                } else {
                    // Once started, cancelling asks the transcoder to cancel; when none exists, it
                    // emits an empty-path result so the Maybe still finishes.
                    reverseVideoTranscoder.element?.cancel() ?: resultSubject.onNext(
                        Triple(
                            playInfo.hash,
                            "",
                            true
                        )
                    )
                    true
                }
            }
        )
        bridgeViewModel.showProgress
            .onNext(
                progressDisplay
            )
        try {
            val reverseVideo = ReverseVideoTranscoder(
                hash = playInfo.hash,
                srcFilePath = playInfo.filepath,
                dstFilePath = cachePath,
                width = playInfo.videoResolution.resolution.width,
                height = playInfo.videoResolution.resolution.height,
                avgIntervalUs = playInfo.videoResolution.avgFrameIntervalUs,
                internalFileProvider = internalFileProvider
            )
            // The local subject is subscribed as an observer of the transcoder's results, so the
            // cancel path above and the transcoder feed the same stream.
            reverseVideo.resultSubject.subscribe(resultSubject)
            // Transcoder progress is pushed into the bridge progress subject, which onViewCreated
            // relays to the editor's reverse progress.
            reverseVideo.progressSubject.subscribe(
                { progress ->
                    bridgeViewModel.progressSubject
                        .onNext(progress)
                },
                { error ->
                    error.printStackTrace()
                }
            ).also { it.addTo(disposables) }
            reverseVideoTranscoder.element = reverseVideo
            reverseVideoTranscoder.element?.process {
                isPrePThreadRunning = false
            }
        } catch (error: MediaCodec.CodecException) {
            error.printStackTrace()
            return Maybe.just("")
        } catch (error: IllegalArgumentException) {
            error.printStackTrace()
            reverseVideoTranscoder.element?.cancel()
            bridgeViewModel.toastSubject
                .onNext(
                    ToastDisplay(true, ToastDisplay.DisplayType.TOP, "This video can not reverse")
                )
            return Maybe.just("")
        } catch (error: Exception) {
            isPrePThreadRunning = false
            error.printStackTrace()
            return Maybe.just("")
        }
        // Only the path part of the first result is used; firstElement completes the Maybe after
        // it.
        return resultSubject
            .map { result -> result.second }
            .firstElement()
    }

    /**
     * The dialog can be closed only with its OK button: back presses and outside touches are
     * disabled.
     */
    private fun showSelectError() {
        val activity = this.requireActivity()
        val builder = ConfirmDialog.Builder(
            activity,
            getString(R.string.stock_list_select_error_desc)
        )
        builder.setConfirmButton(getString(R.string.ok_btn), Color.BLACK) { view ->
            onConfirmClick(view)
        }
        builder.isCancelable = false
        builder.canceledOnTouchOutside = false
        showDialog(builder)
    }

    private fun onConfirmClick(view: View) {}

    /**
     * Outside PiP mode no trim is passed. In PiP mode the selected trim is looked up by id; it is
     * null when nothing is selected or no trim matches.
     */
    private fun applyTrimSelection() {
        val trim: PipTrim? = if (!loaderMode.isPip) {
            null
        } else {
            val selectedId = pipViewModel.selectedId
            selectedId?.let { id ->
                val index = id.toInt()
                findPipTrim(index)
            }
        }
        bridgeViewModel.openEditor(trim, loaderMode)
    }

    /**
     * Copies scale and rotation from the selected trim's PiP transform, scales translateX by the
     * width/height ratio and negates translateY. Example: original size 1920x1080 gives a ratio of
     * about 1.778, so translateX 0.5 becomes about 0.889 and translateY 0.2 becomes -0.2. Without
     * a trim the defaults of VideoTransform are returned.
     */
    private fun buildVideoTransform(): VideoTransform {
        val selectedId = pipViewModel.selectedId
        var trim: PipTrim? = null
        if (selectedId != null) {
            trim = findPipTrim(selectedId.toInt())
        }
        val transform = VideoTransform()
        val resolution = mediaViewModel.originalSize
        val ratio = resolution.width.toFloat() / resolution.height
        if (trim != null) {
            transform.scale = trim.source.pipTransform.scaleX
            transform.translateX = trim.source.pipTransform.translateX * ratio
            transform.translateY = -trim.source.pipTransform.translateY
            transform.userRotationF = trim.source.pipTransform.userRotationF
        }
        return transform
    }

    private fun selectCategory(position: Int) {
        // Returns early when the list has no value yet.
        val categories = bridgeViewModel.bridgePackListSubject.getValue() as List<BridgePack>? ?: return
        val current = categories.indexOfFirst { it.selected }
        // Only a real change rewrites the flags, stores the position and id pair, and re-emits the
        // list, which feeds the error state and, after throttling, bindCategories.
        if (current != position) {
            categories.forEach { it.selected = false }
            categories[position].selected = true
            categories[position].category.isNew = false
            bridgeViewModel.selectedCategory =
                position to categories[position].category.id.toLong()
            bridgeViewModel.bridgePackListSubject.onNext(categories)
        }

        // the recent category is sent as -1, the store category as -2
        val categoryId = when (categories[position].category.id) {
            BridgeCategory.recentCategoryId -> -1
            BridgeCategory.storeCategoryId -> -2
            else -> categories[position].category.id
        }
        // The click is logged even when the page was already selected. Example: [recent, store, id
        // 7] at position 2 logs 7.
        bridgeViewModel.logCategoryClick(categoryId.toInt())
    }

    /**
     * clear rather than dispose keeps the composites usable if the fragment later gets a new view.
     * The selection is reset and the tooltip is destroyed along with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bridgeViewModel.resetSelection()
        loaderDisposable?.dispose()
        childFragmentManager.removeOnBackStackChangedListener(backStackListener)
        disposables.clear()
        toastDisposables.clear()
        Defaults.destroy()
    }

    private fun observeStoreEvents() {
        val lifecycleOwner = viewLifecycleOwner
        // Collects store results only while the view lifecycle is at least STARTED, and stops when
        // the view is destroyed; each value gets a new handler.
        lifecycleOwner.lifecycleScope.launch {
            bridgeStoreViewModel.getResults()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect { StoreSelectionHandler(this@BridgeChooserFragment).emit(it) }
        }
    }

    /**
     * Applies a store result to the picker's selection. Null results and ids that findItem cannot
     * resolve are ignored.
     */
    private class StoreSelectionHandler(
        private val c: BridgeChooserFragment
    ) : FlowCollector<StoreViewModel.StoreItemResult?> {

        override suspend fun emit(value: StoreViewModel.StoreItemResult?) {
            val result = value ?: return
            val selectedItem = c.bridgeViewModel.findItem(
                result
                    .itemId
            ) ?: return

            // In replace mode the item is selected with callbacks that add it to or remove it from
            // the recent list, and nothing is confirmed here.
            if (c.loaderMode.isReplaceModeActive) {
                c.videoLoaderViewModel.selectItem(
                    item = selectedItem,
                    removeCallback = {
                        c.bridgeViewModel
                            .removeFromRecent(selectedItem)
                    },
                    addCallback = {
                        c.bridgeViewModel
                            .addToRecent(selectedItem)
                    }
                )
            } else {
                // Outside replace mode the previous selection is cleared, each BridgeEntry in it
                // is removed from the recent list, and then the new item is selected and confirmed
                // at once.
                c.videoLoaderViewModel
                    .clearSelection { items ->
                        items
                            .filterIsInstance<LoaderItem.BridgeEntry>()
                            .forEach { entry ->
                                c.bridgeViewModel
                                    .removeFromRecent(entry)
                            }
                    }
                c.videoLoaderViewModel.selectItem(
                    item = selectedItem,
                    removeCallback = {
                        c.bridgeViewModel
                            .removeFromRecent(selectedItem)
                    },
                    addCallback = {
                        c.bridgeViewModel
                            .addToRecent(selectedItem)
                    }
                )
                c.videoLoaderViewModel.confirmSelection()
            }
        }
    }

    /**
     * Only when Defaults is enabled. skip(1) drops the first emitted index; later indices equal to
     * this fragment's known page position show the tooltip.
     */
    private fun observeVideoIndex() {
        if (!Defaults.isEnabled) return
        videoLoaderViewModel.videoBridgeSelected
            .skip(1L)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { index ->
                    if (pagePosition != -1 && index != null && pagePosition == index) {
                        showPromotionTooltip()
                    }
                },
                { error ->
                    error.printStackTrace()
                }
            ).also { it.addTo(disposables) }
    }

    /**
     * Each consumable pair carries a function and the argument it is called with, along with a
     * handler that returns a Boolean. The handler result goes back to that function. readySubject
     * gates the stream so handling starts only after the first bind.
     */
    private fun observeSchemeActions() {
        Flowable.combineLatest(
            readySubject.distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST),
            schemeDispatcher.observableConsumable
        ) { _, pair -> pair.first to pair.second }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { action ->
                    action.first(action.second, object : (SchemeAction) -> Boolean {
                        // MoveNewProject goes to the bridge view model in trim mode, and to the
                        // store view model otherwise. MoveBlankProject, MoveSampleLanding and
                        // MoveEditProjectMenu are handled only outside trim mode. Every other
                        // action gives false.
                        override fun invoke(schemeAction: SchemeAction): Boolean = when (schemeAction) {
                            is CategoryTarget -> when (schemeAction) {
                                is SchemeAction.MoveNewProject -> if (loaderMode.isTrim()) {
                                    bridgeViewModel.handleScheme(schemeAction)
                                } else {
                                    // A stock pack used on its store page (landing stock, its clip the content) is
                                    // taken as one used on the picker's own store page: the clip is picked (the link used up).
                                    bridgeStoreViewModel.handleSchemeAction(schemeAction)
                                    // True only when the action's landing equals the BRIDGE router
                                    // id.
                                    schemeAction.landing == HostSchemeRouter.BRIDGE.id
                                }

                                is SchemeAction.MoveBlankProject,
                                is SchemeAction.MoveSampleLanding,
                                is SchemeAction.MoveEditProjectMenu -> if (!loaderMode.isTrim()) {
                                    bridgeViewModel.handleScheme(schemeAction)
                                } else {
                                    false
                                }

                                else -> false
                            }

                            else -> false
                        }
                    })
                },
                { error -> error.printStackTrace() }
            )
            .also { it.addTo(disposables) }
    }

}
