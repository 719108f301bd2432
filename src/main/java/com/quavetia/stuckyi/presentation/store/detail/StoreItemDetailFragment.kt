/*
 * Shows one store package at a fixed pager position: it reads the package list and the selected
 * index from StoreDetailViewModel, then builds video, image, comparison and recommendation views
 * from the item list the view model loads. The position comes from the saved bundle or the
 * arguments. Every Rx subscription goes into one CompositeDisposable that is cleared in
 * onDestroyView, while the progress-state subscription is also kept alone, so it is live only
 * while this page is the selected one and resumed. A use tap takes one of two paths. Outside a
 * project it finishes with a result or routes a scheme right away. From a project it downloads
 * through ContentsDownloadMediator, feeds progress through progressSubject into the progress bar,
 * and navigates once the download finishes. Preview views are created once, reused on each rebind,
 * and released when the view is destroyed.
 */
package com.quavetia.stuckyi.presentation.store.detail

import android.app.Activity
import com.quavetia.stuckyi.extension.setGone
import io.reactivex.rxkotlin.addTo
import android.content.Intent
import android.graphics.Color
import android.opengl.EGLContext
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.downloader.ContentsDownloadMediator
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.detail.filter.view.FilterCompareView
import com.quavetia.stuckyi.presentation.store.detail.filter.view.FilterPackageView
import com.quavetia.stuckyi.presentation.store.detail.filter.view.FilterTitleView
import com.quavetia.stuckyi.presentation.store.detail.filter.view.ImageFilterPreview
import com.quavetia.stuckyi.presentation.store.detail.filter.view.VideoFilterPreview
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListActivity
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import unnamed.EventTracker
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.EventBus
import unnamed.EventFinishStoreItemList
import unnamed.TrimPreviewManager
import unnamed.ListItem
import unnamed.Outcome
import unnamed.StickerSource
import unnamed.StoreItemDetailBinding
import unnamed.StoreEditorState
import com.quavetia.stuckyi.data.local.model.favorite.StoreFavoriteResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.Disposable
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Field injection must finish before onViewCreated, because bindEvents reads the injected view
 * model right away.
 */
class StoreItemDetailFragment : DaggerFragment() {
    companion object {
        private const val KEY_POSITION_NAME = "keyPosition"
        /**
         * Background colors that updateFavoriteState gives btnFavorite: COLOR_TRUE while the
         * package is a favorite, COLOR_FALSE otherwise.
         */
        private val COLOR_TRUE = Color.parseColor("#ff1146")
        private val COLOR_FALSE = Color.parseColor("#222222")

        /**
         * The position is an index into the view model's package list. onViewCreated reads it from
         * these arguments only when there is no saved "keyBundle".
         */
        fun newInstance(position: Int): StoreItemDetailFragment {
            val fragment = StoreItemDetailFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_POSITION_NAME, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    @Inject
    lateinit var contentsDownloadMediator: ContentsDownloadMediator

    @Inject
    lateinit var storeItemDetailViewModel: StoreDetailViewModel

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter throws outside that
     * window, so callbacks that can arrive late (posted scrolls, progress values, scroll changes)
     * go through _binding? instead.
     */
    private var _binding: StoreItemDetailBinding? = null


    /**
     * Set in onViewCreated and passed to every view that loads images, so Glide requests follow
     * this fragment's lifecycle.
     */
    private lateinit var requestManager: RequestManager
    /**
     * Kept so onDestroyView can dismiss a download-failure dialog that is still open.
     */
    private var alertDialog: ConfirmDialog? = null

    /**
     * The current download subscription, kept outside disposables so start and downloadItem can
     * cancel an earlier download before they begin a new one.
     */
    private var progressDisposable: Disposable? = null

    /**
     * Index into the getPackageItems list. It is compared with getSelectedIndex to decide whether
     * this page is the visible one.
     */
    private var currentPosition = 0

    /**
     * Mirrors what the favorite button shows. It changes only through updateFavoriteState, and
     * onDownloadEvent copies it into StoreEditorState.usedFavorite.
     */
    private var isFav: Boolean = false

    /**
     * Set by bindPackages. Until the package list has emitted it is null, so favorite taps return
     * early and recommendation taps pass no previous id.
     */
    private var currentPackage: StoreViewItem.Package? = null

    /**
     * Comes from getGlContext and is handed to VideoFilterPreview.onResult for texture results. It
     * stays null until that stream emits.
     */
    private var eglContext: EGLContext? = null

    /**
     * Created lazily by onResultAndFilterThumbnailLoaded and reused on later loads. The three
     * compare views fill comparison slots 0, 1 and 2 in that order.
     */
    private var filterPreview: VideoFilterPreview? = null
    private var preview: ImageFilterPreview? = null
    private var templatePreview: FilterCompareView? = null
    private var template1Preview: FilterCompareView? = null
    private var template2Preview: FilterCompareView? = null

    private val disposables = CompositeDisposable()
    /**
     * Rebuilt on each load. Holds the comparison views in slot order and receives every bitmap
     * result in onResultLoaded.
     */
    private val previewFilterViews = ArrayList<FilterCompareView>()
    /**
     * Recommendation rows and their titles from the last load. They are removed from
     * filterContainer before the next load adds new ones.
     */
    private val packageFilterViews = ArrayList<FilterPackageView>()
    private val recommendTitleViews = ArrayList<FilterTitleView>()
    /**
     * Scroll distance in pixels past which the title becomes fully visible.
     */
    private val scrollOffset = DisplayUtil.dipToPx(42f)

    /**
     * Carries download progress to the progress bar. A negative value, such as the -1f from the
     * failure dialog's back button, hides the progress container.
     */
    private val progressSubject: Subject<Float> = PublishSubject.create()
    /**
     * The getProgressState subscription. It is disposed on pause and when another page is
     * selected, and made again on resume or reselection.
     */
    private var storeResultDisposable: Disposable? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this._binding = StoreItemDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Releases preview resources and dismisses the dialog before the binding is dropped. clear,
     * unlike dispose, leaves the CompositeDisposable usable if a new view is created.
     */
    override fun onDestroyView() {
        alertDialog?.dismiss()
        templatePreview?.recycleResults()
        template1Preview?.recycleResults()
        template2Preview?.recycleResults()
        preview?.release()
        filterPreview?.release()
        disposables.clear()
        progressDisposable?.dispose()
        _binding = null
        super.onDestroyView()
    }

    /**
     * Stops frame results and the video timer while the page is hidden. onResume subscribes again
     * only if this page is still the selected one.
     */
    override fun onPause() {
        storeResultDisposable?.dispose()
        filterPreview?.stopTimer()
        preview?.refresh()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        filterPreview?.refreshIfMissing()
        preview?.refreshIfMissing()
        // Reads the latest selected index right away. A null value means nothing is selected yet,
        // and then no subscription is made.
        val index = storeItemDetailViewModel.getSelectedIndex().getValue()
        if (index != null && index == currentPosition) {
            subscribeResult()
        }
        // Favorites may have changed on another screen while this page was paused, so each
        // recommendation row reloads its icons.
        packageFilterViews.forEach { it.refreshFavoriteIcons() }
    }

    /**
     * The position is nested under "keyBundle", which onViewCreated checks before the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle()
        bundle.putInt(KEY_POSITION_NAME, currentPosition)
        outState.putBundle("keyBundle", bundle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestManager = Glide.with(this)
        val bundle = savedInstanceState?.getBundle("keyBundle")
        // The order is saved bundle, then arguments, then 0. If the saved bundle exists but lacks
        // the key, Bundle.getInt returns 0 and the arguments are never read.
        currentPosition = bundle?.getInt(KEY_POSITION_NAME) ?: run {
            arguments?.getInt(KEY_POSITION_NAME, 0) ?: 0
        }
        // currentPosition must be set before bindEvents, because the package and index streams may
        // deliver at once and both compare against it.
        bindEvents()
    }

    private fun bindEvents() {
        // The cutout mode in window attributes exists only from API 28 (P), so older devices get
        // no insets listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            binding.rootLayout.setOnApplyWindowInsetsListener { v, insets -> onApplyWindowInsets(v, insets) }
        }
        // Returns false, so the scroll view still handles every touch after the nested scroll is
        // stopped.
        val listener =
            View.OnTouchListener { v: View, event: MotionEvent -> this.onTouchStopScroll(v, event) }
        binding.scrollView.setOnTouchListener(listener)
        binding.scrollView.setOnScrollChangeListener { v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            this.updateTitleAlpha(
                v,
                scrollX,
                scrollY,
                oldScrollX,
                oldScrollY
            )
        }

        // Each emitted list binds the package at currentPosition. A list too short for that index
        // binds nothing.
        storeItemDetailViewModel.getPackageItems()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onPackagesLoaded, Throwable::printStackTrace)
            .also { it.addTo(disposables) }
        // distinctUntilChanged keeps a repeated index from subscribing again or showing the
        // tooltip twice.
        storeItemDetailViewModel.getSelectedIndex()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onPositionChanged, Throwable::printStackTrace)
            .also { it.addTo(disposables) }

        // The favorite button is shown unconditionally, and each tap toggles the state through
        // onFavoriteBasePackage.
        with(binding.btnFavorite) {
            show()
            this.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onFavoriteBasePackage, Throwable::printStackTrace)
                .also { it.addTo(disposables) }
        }

        // button click
        val sharedClick = binding.btnUse.clicks()
            .toFlowable(BackpressureStrategy.LATEST)
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .filter(::isIndicatorGone)
            .share()
        // sharedClick passes the first tap in each 500 ms window and drops the rest: taps at 0,
        // 200 and 600 ms let through 0 and 600. It also drops taps while the progress container is
        // visible, and share() lets both branches see each tap. This branch runs when
        // isFromProject is false. withLatestFrom pairs the tap with the latest package list, so a
        // tap before any list has emitted is dropped.
        sharedClick
            .filter(::isFavorited)
            .withLatestFrom(storeItemDetailViewModel.getPackageItems().toFlowable(BackpressureStrategy.LATEST)) { _: Unit, list: List<StoreViewItem.Package> ->
                list
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onUsePackageClicked, Throwable::printStackTrace)
            .also { it.addTo(disposables) }
        // This branch runs when isFromProject is true and goes to the download path in updateItem.
        // Exactly one of the two filters passes any tap.
        sharedClick
            .filter(::isNotFavorited)
            .withLatestFrom(storeItemDetailViewModel.getPackageItems().toFlowable(BackpressureStrategy.LATEST)) { _: Unit, list: List<StoreViewItem.Package> ->
                list
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onPackagesUpdated, Throwable::printStackTrace)
            .also { it.addTo(disposables) }
        // filter runs after observeOn, on the main thread, so a value that arrives after
        // onDestroyView is dropped before updateDownloadProgress touches binding.
        progressSubject
            .observeOn(AndroidSchedulers.mainThread())
            .filter(::hasBinding)
            .subscribe(::updateDownloadProgress, Throwable::printStackTrace)
            .also { it.addTo(disposables) }
    }

    /**
     * Updates the cutout height on each insets pass and returns the insets unchanged, so children
     * still receive them.
     */
    private fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        binding.rootLayout.updateCutoutHeight(requireActivity().window.attributes.layoutInDisplayCutoutMode)
        return insets
    }

    private fun hasBinding(it: Float) = _binding != null

    private fun updateTitleAlpha(
        v: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // The change is a switch, not a fade. If scrollOffset is 126, scrollY 127 shows the title
        // and 126 hides it.
        when {
            scrollY > scrollOffset -> {
                _binding?.title?.alpha = 1f
            }

            else -> {
                _binding?.title?.alpha = 0f
            }
        }
    }

    // Lets the use button through only while no download progress is shown
    private fun isIndicatorGone(it: Unit): Boolean =
        _binding?.progressContainer?.let { container -> container.visibility != View.VISIBLE } ?: false

    /**
     * True when the view model's isFromProject is false. It picks the onUsePackageClicked branch
     * of sharedClick.
     */
    private fun isFavorited(it: Unit): Boolean = storeItemDetailViewModel.isFromProject.not()

    /**
     * The opposite of isFavorited. It picks the branch that goes through updateItem and a
     * download.
     */
    private fun isNotFavorited(it: Unit): Boolean = storeItemDetailViewModel.isFromProject

    /**
     * A null or different index means this page stops taking progress-state results. A matching
     * index subscribes them again and may show the tooltip.
     */
    private fun onPositionChanged(selected: Int?) {
        if (selected == null || selected != currentPosition) {
            storeResultDisposable?.dispose()
        } else {
            showFavoriteTooltipIfNeeded()
        }
    }

    /**
     * Also subscribes to results first, so it runs on every selection of this page. dismissNotice
     * is called before the fade-in, so one notice shows the tooltip only once, and take(1) ends
     * the click subscription after the first tap.
     */
    private fun showFavoriteTooltipIfNeeded() {
        subscribeResult()
        if (storeItemDetailViewModel.hasNotice()) {
            storeItemDetailViewModel.dismissNotice()
            binding.favoriteTooltipLayout.fadeIn().subscribe()
                .also { it.addTo(disposables) }
            binding.favoriteTooltipLayout.clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onFavoriteTooltipClicked, Throwable::printStackTrace)
                .also { it.addTo(disposables) }
        } else {
            binding.favoriteTooltipLayout.setGone()
        }
    }

    private fun onFavoriteTooltipClicked(it: Unit) {
        binding.favoriteTooltipLayout.setGone()
        storeItemDetailViewModel.dismissNotice()
    }

    /**
     * Disposes the earlier subscription so onResume and onPositionChanged can both call this
     * without doubling results. It also joins disposables, so onDestroyView clears it.
     */
    private fun subscribeResult() {
        storeResultDisposable?.dispose()
        storeItemDetailViewModel.getProgressState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onResultLoaded, Throwable::printStackTrace)
            .run {
                this.addTo(disposables)
                storeResultDisposable = this
            }
    }

    /**
     * getOrNull makes an index past the end bind nothing, rather than throw.
     */
    private fun onPackagesLoaded(packages: List<StoreViewItem.Package>) {
        packages.getOrNull(currentPosition)?.let {
            bindPackages(it, currentPosition)
        }
    }

    /**
     * isForResult becomes isFavoritedOnly, which later decides in onDownloadEvent between setting
     * a result and setting a pending scheme.
     */
    private fun onPackagesUpdated(packages: List<StoreViewItem.Package>) {
        packages.getOrNull(currentPosition)?.let {
            updateItem(it, storeItemDetailViewModel.isForResult())
        }
    }

    /**
     * Toggles at once: it removes the favorite if isFav is set, otherwise adds it and requests a
     * refresh. The button flips without waiting for observeFavorites, and onFavoritePackagesLoaded
     * corrects it if the stream disagrees. The same event is logged in both directions, but
     * nothing is logged when currentPackage is null.
     */
    private fun onFavoriteBasePackage(it: Unit) {
        storeItemDetailViewModel.dismissNotice()
        binding.favoriteTooltipLayout.setGone()
        val item = currentPackage ?: return
        if (isFav) {
            storeItemDetailViewModel.removeFromFavorite(item)
        } else {
            storeItemDetailViewModel.addToFavorite(item)
            storeItemDetailViewModel.requestRefresh(true)
        }
        updateFavoriteState(!isFav)

        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_FAVORITE_TAP,
            AnalyticsParam(
                itemIdString = storeItemDetailViewModel.buildTrackingInfo(item.id)
            )
        )
    }

    /**
     * A texture pair goes to the video preview on its own message queue, with eglContext, which
     * may still be null. A bitmap pair goes to every comparison view and to the image preview. A
     * mixed pair is ignored.
     */
    private fun onResultLoaded(result: TrimPreviewManager.FramePair) {
        if (result.originalResult is StickerSource.TextureSource && result.filterResult is StickerSource.TextureSource) {
            filterPreview?.apply {
                post {
                    onResult(result, this@StoreItemDetailFragment.eglContext)
                }
            }
        } else if (result.originalResult is StickerSource.BitmapSource && result.filterResult is StickerSource.BitmapSource) {
            previewFilterViews.forEach { it.bindResult(result) }
            preview?.onResult(result)
        }
    }

    /**
     * With no validator, or a null outcome, the use goes ahead. It then logs, starts a 3-second
     * bar animation and shows the progress container, which blocks further use taps through
     * isIndicatorGone. It then waits for the first sound selection that passes isAnotherItem
     * before calling start.
     */
    private fun updateItem(item: StoreViewItem.Package, isFavoritedOnly: Boolean) {
        val availabilityChecker = StoreEditorState.typeValidator
        if (availabilityChecker != null) {
            val outcome = availabilityChecker.invoke(item.type)
            // A failed outcome (Outcome.Failure) blocks the use: a 3-second
            // toast shows its reason, and nothing is logged or downloaded.
            if (outcome != null && outcome.isFailure) {
                storeItemDetailViewModel.getToastEvent()
                    .onNext(
                        ToastDisplay(
                            show = true,
                            desc = (outcome as Outcome.Failure).reason.labelForStoreItem(item.type),
                            displayMills = 3000L,
                        )
                    )
                return
            }
        }
        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_USE_TAP,
            AnalyticsParam(
                itemIdString = storeItemDetailViewModel.buildTrackingLabel(item.id)
            )
        )
        binding.progressBarLayout.animateProgress(3000L)
        binding.progressContainer.show()
        storeItemDetailViewModel.getSoundSelection()
            .toFlowable(BackpressureStrategy.LATEST)
            .filter { isAnotherItem(item, it) }
            .firstElement()
            .subscribe(
                { status -> start(item, isFavoritedOnly, status) },
                Throwable::printStackTrace
            )
            .also { it.addTo(disposables) }
    }

    /**
     * The status pair is not read here. Any earlier download is disposed, and each event's
     * progress reaches progressSubject before onDownloadEvent sees it, so the bar moves on
     * unfinished events too.
     */
    private fun start(
        item: StoreViewItem.Package,
        isFavoritedOnly: Boolean,
        it: Pair<Long, Boolean>
    ) {
        progressDisposable?.dispose()
        progressDisposable =
            contentsDownloadMediator.download(item, null)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { event -> progressSubject.onNext(event.progress) }
                .subscribe({ event -> onDownloadEvent(item, isFavoritedOnly, event) }, Throwable::printStackTrace)
    }

    private fun onDownloadEvent(
        item: StoreViewItem.Package,
        isFavoritedOnly: Boolean,
        event: ContentsDownloadMediator.DownloadResult
    ) {
        // Only a finished event leads to a dialog or to navigation. Events still in progress have
        // already updated the bar.
        if (!event.isFinished) {
            return
        }
        if (event.status == ContentsDownloadMediator.Status.FAIL) {
            val builder = ConfirmDialog.Builder(
                requireActivity(),
                getString(R.string.store_item_end_use_error_pop_up_desc)
            )
            // The retry uses the mediator's lastPackage, not item, and does nothing if that is
            // null. It runs the whole updateItem path again, validator included.
            builder.setConfirmButton(getString(R.string.try_again_btn)) {
                val downloadTarget =
                    contentsDownloadMediator.lastPackage ?: return@setConfirmButton
                updateItem(downloadTarget, isFavoritedOnly)
            }
            builder.setCancelButton(getString(R.string.go_back_btn)) {
                progressSubject.onNext(-1f)
            }
            showDialog(builder)
            return
        }
        // On success this builds a MoveEditProjectMenu navigation. It goes ahead only if
        // toNavigation returns one that still holds that action type, and a null landingPosition
        // skips everything.
        item.type.landingPosition()?.let { position ->
            val navigation = SchemeAction.MoveEditProjectMenu(
                position,
                null,
                item.getItemId(),
                item.getItemIdList(),
                true
            ).toNavigation()
            if (navigation != null && navigation.action is SchemeAction.MoveEditProjectMenu) {
                // Notifies the callback and records the favorite state before closing, so the
                // editor side can read usedFavorite. Then it finishes the activity and posts an
                // event to close the STORE_FROM_PROJECT item list.
                storeItemDetailViewModel.getCallback()?.onDone()
                StoreEditorState.usedFavorite = isFav
                if (isFavoritedOnly) {
                    val intent = Intent()
                    intent.putExtra("keyUseItemResultData", navigation.action)
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                } else {
                    // Hands the navigation to setPendingScheme rather than routing it now, as
                    // useWithScheme does.
                    schemeDispatcher.setPendingScheme(navigation)
                }
                requireActivity().finish()
                EventBus.post(
                    EventFinishStoreItemList(StoreItemListActivity.Companion.ViewType.STORE_FROM_PROJECT)
                )
            }
        }
    }

    /**
     * Neither back nor an outside touch closes the dialog, so the user must choose retry or go
     * back. The dialog is stored for onDestroyView to dismiss.
     */
    private fun showDialog(builder: ConfirmDialog.Builder) {
        builder.apply {
            isCancelable = false
            canceledOnTouchOutside = false
        }
        val dialog = ConfirmDialog(builder)
        alertDialog = dialog
        dialog.show()
    }

    /**
     * True unless the selection is this item and already downloaded. For item 5, (5, true) is
     * skipped, while (5, false) and (7, true) pass.
     */
    private fun isAnotherItem(item: StoreViewItem.Package, it: Pair<Long, Boolean>): Boolean {
        val (itemId, isDownloaded) = it
        return item.getItemId() != itemId || !isDownloaded
    }

    /**
     * Starts a download that replaces any earlier one and ignores its events. No progress reaches
     * progressSubject and no navigation follows.
     */
    private fun downloadItem(item: StoreViewItem.Package, it: Pair<Long, Boolean>) {
        progressDisposable?.dispose()
        progressDisposable =
            contentsDownloadMediator.download(item, null)
                .subscribe({
                }, Throwable::printStackTrace)
    }

    /**
     * The same test as isAnotherItem: false only for this item's id when it is already downloaded.
     */
    private fun isWantedItem(item: StoreViewItem.Package, it: Pair<Long, Boolean>): Boolean {
        val (itemId, isDownloaded) = it
        return item.getItemId() != itemId || !isDownloaded
    }

    /**
     * Any value of 0 or more shows the container and sets the bar, for example 0.4. A negative
     * value hides it, which lets use taps through isIndicatorGone again.
     */
    private fun updateDownloadProgress(it: Float) {
        if (it >= 0f) {
            binding.progressContainer.show()
            binding.progressBarLayout.progress = it
        } else {
            binding.progressContainer.setGone()
        }
    }

    /**
     * Marks the package seen, then subscribes to its favorite state, the GL context and its detail
     * rows. The rows load on the io scheduler and are delivered on the main thread.
     */
    private fun bindPackages(newPackage: StoreViewItem.Package, position: Int) {
        storeItemDetailViewModel.storeRepository.markPackageSeen(newPackage.id, true)
        currentPackage = newPackage
        // The local copy shadows the field, so the lines below use a non-null snapshot.
        val currentPackage = currentPackage ?: return
        storeItemDetailViewModel
            .observeFavorites(currentPackage.id, currentPackage.type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onFavoritePackagesLoaded, Throwable::printStackTrace)
            .also {
                it.addTo(disposables)
            }
        storeItemDetailViewModel
            .getGlContext()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setEglContext(it)
            }, Throwable::printStackTrace)
            .also {
                it.addTo(disposables)
            }
        storeItemDetailViewModel.loadItemViews(newPackage, position)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onResultAndFilterThumbnailLoaded, Throwable::printStackTrace)
            .also {
                it.addTo(disposables)
            }
        // text bind --------------------------------------------------------------------------------------------
        binding.title.text = newPackage.view.title
        // The title's left padding is 82 dp when getPackageIds is non-empty, and 41 dp otherwise.
        // Top, right and bottom padding are kept.
        if (storeItemDetailViewModel.getPackageIds().isNotEmpty()) {
            binding.title.setPadding(
                82f.dpToPx(requireContext()).toInt(),
                binding.title.paddingTop,
                binding.title.paddingRight,
                binding.title.paddingBottom
            )
        } else {
            binding.title.setPadding(
                41f.dpToPx(requireContext()).toInt(),
                binding.title.paddingTop,
                binding.title.paddingRight,
                binding.title.paddingBottom
            )
        }
    }

    private fun setEglContext(it: EGLContext) {
        eglContext = it
    }

    /**
     * An empty list means the package is not a favorite. The UI changes only when that differs
     * from isFav.
     */
    private fun onFavoritePackagesLoaded(packages: List<StoreFavoriteResult<*, *>>) {
        if (isFav != packages.isNotEmpty()) {
            updateFavoriteState(packages.isNotEmpty())
        }
    }

    /**
     * Each branch sets the icon and the clipped color, then invalidates so the button redraws with
     * the new background.
     */
    private fun updateFavoriteState(newState: Boolean) {
        if (newState) {
            binding.btnFavoriteIcon.setBackgroundResource(R.drawable.btn_store_favorite_on)
            binding.btnFavorite.setClippedBackgroundColor(COLOR_TRUE)
            binding.btnFavorite.invalidate()
        } else {
            binding.btnFavoriteIcon.setBackgroundResource(R.drawable.btn_store_favorite)
            binding.btnFavorite.setClippedBackgroundColor(COLOR_FALSE)
            binding.btnFavorite.invalidate()
        }
        isFav = newState
    }

    /**
     * An index past the end of the list ignores the tap. isForResult picks between returning a
     * result and routing a scheme.
     */
    private fun onUsePackageClicked(packages: List<StoreViewItem.Package>) {
        val item = packages.getOrNull(currentPosition) ?: return
        if (storeItemDetailViewModel.isForResult()) {
            useForResult(item)
        } else {
            useWithScheme(item)
        }
    }

    /**
     * The extra key matches the one in onDownloadEvent, but it holds a raw MoveNewProject action,
     * not a navigation's action. A null landingPosition logs the tap and leaves the activity open.
     */
    private fun useForResult(item: StoreViewItem.Package) {
        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_USE_TAP,
            AnalyticsParam(
                itemIdString = storeItemDetailViewModel.buildTrackingLabel(item.id)
            )
        )
        item.type.landingPosition()?.let { position ->
            val project = SchemeAction.MoveNewProject(
                position,
                null,
                item.getItemId(),
                item.getItemIdList(),
                true
            )
            val intent = Intent()
            intent.putExtra("keyUseItemResultData", project)
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        }
    }

    /**
     * Routes the new-project navigation first. Afterwards it starts a background download once the
     * sound selection passes isWantedItem, without progress or a dialog.
     */
    private fun useWithScheme(item: StoreViewItem.Package) {
        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_USE_TAP,
            AnalyticsParam(
                itemIdString = storeItemDetailViewModel.buildTrackingLabel(item.id)
            )
        )
        item.type.landingPosition()?.let { position ->
            val navigation = SchemeAction.MoveNewProject(
                position,
                null,
                item.getItemId(),
                item.getItemIdList(),
                true
            ).toNavigation()
            if (navigation != null) {
                schemeDispatcher.route(requireActivity(), navigation)
            }
        }

        storeItemDetailViewModel.getSoundSelection()
            .toFlowable(BackpressureStrategy.LATEST)
            .filter { isWantedItem(item, it) }
            .firstElement()
            .subscribe({ status ->
                downloadItem(item, status)
            }, Throwable::printStackTrace)
            .also {
                it.addTo(disposables)
            }
    }

    /**
     * Clears the comparison list and removes old recommendation rows and titles, but keeps preview
     * views in the container for reuse. Each row's top margin is margins[index][0], or 0 if
     * missing: a margins entry of [24, 8] at that index gives 24.
     */
    private fun onResultAndFilterThumbnailLoaded(pair: Pair<List<ListItem>, List<IntArray>>) {
        val (items, margins) = pair

        previewFilterViews.clear()
        recommendTitleViews.forEach { binding.filterContainer.removeView(it) }
        recommendTitleViews.clear()
        packageFilterViews.forEach { binding.filterContainer.removeView(it) }
        packageFilterViews.clear()
        var viewToScroll: FilterPackageView? = null

        items.forEachIndexed { index, it ->
            when (it) {
                is ListItem.FilterTitleItem -> {
                    binding.thumbnailTitle.bind(it, requestManager)
                }

                is ListItem.FilterAnimationPreviewItem -> {
                    // An existing video preview is only rebound. Its layout parameters, margin
                    // included, are set just once, when it is created.
                    val localFilterPreview = filterPreview
                    if (localFilterPreview == null) {
                        val topMargin = margins.getOrNull(index)?.firstOrNull() ?: 0
                        filterPreview = VideoFilterPreview(requireContext())
                            .apply {
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    this.topMargin = topMargin
                                    marginStart = DisplayUtil.dipToPx(16f).toInt()
                                }
                                binding.filterContainer.addView(this)
                                bind(it, this@StoreItemDetailFragment.requestManager)
                            }
                    } else {
                        localFilterPreview.bind(it, requestManager)
                    }
                }

                is ListItem.FilterAnimationImagePreviewItem -> {
                    val localPreview = preview
                    if (localPreview == null) {
                        val topMargin = margins.getOrNull(index)?.firstOrNull() ?: 0
                        preview = ImageFilterPreview(requireContext())
                            .apply {
                                item = it
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    this.topMargin = topMargin
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }
                                binding.filterContainer.addView(this)
                            }
                    } else {
                        localPreview.item = it
                    }
                }

                is ListItem.FilterComparisonPreviewItem -> {
                    // The number of template views already added this pass picks the slot, in
                    // order: templatePreview, then template1Preview, then template2Preview. A
                    // fourth FilterComparisonPreviewItem matches no branch and is skipped.
                    when (previewFilterViews.size) {
                        0 -> {
                            val localTemplatePreview = templatePreview
                            if (localTemplatePreview == null) {
                                val topMargin = margins.getOrNull(index)?.firstOrNull() ?: 0
                                templatePreview = FilterCompareView(requireContext())
                                    .apply {
                                        item = it
                                        layoutParams = LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                        )
                                            .apply {
                                                this.topMargin = topMargin  // margins[index][0]
                                                gravity = Gravity.CENTER_HORIZONTAL
                                            }
                                        binding.filterContainer.addView(this)
                                    }
                            } else {
                                localTemplatePreview.item = it
                            }

                            // The field is non-null here, because this branch has either just
                            // assigned it or found it already set.
                            previewFilterViews.add(templatePreview!!)
                        }

                        1 -> {
                            val localTemplate1Preview = template1Preview
                            if (localTemplate1Preview == null) {
                                val topMargin = margins.getOrNull(index)?.firstOrNull() ?: 0
                                template1Preview = FilterCompareView(requireContext())
                                    .apply {
                                        item = it
                                        layoutParams = LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                        )
                                            .apply {
                                                this.topMargin = topMargin
                                                gravity = Gravity.CENTER_HORIZONTAL
                                            }
                                        binding.filterContainer.addView(this)
                                    }
                            } else {
                                localTemplate1Preview.item = it
                            }

                            previewFilterViews.add(template1Preview!!)
                        }

                        2 -> {
                            val localTemplate2Preview = template2Preview
                            if (localTemplate2Preview == null) {
                                val topMargin = margins.getOrNull(index)?.firstOrNull() ?: 0
                                template2Preview = FilterCompareView(requireContext()).apply {
                                    item = it
                                    layoutParams = LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                    )
                                        .apply {
                                            this.topMargin = topMargin
                                            gravity = Gravity.CENTER_HORIZONTAL
                                        }
                                    binding.filterContainer.addView(this)
                                }
                            } else {
                                localTemplate2Preview.item = it
                            }

                            previewFilterViews.add(template2Preview!!)
                        }
                    }
                }

                is ListItem.RecommendTitleItem -> {
                    val topMargin =  margins.getOrNull(index)?.firstOrNull() ?: 0
                    FilterTitleView(requireContext())
                        .apply {
                            bindTitle(it)
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            ).apply {
                                this.topMargin = topMargin
                            }
                            binding.filterContainer.addView(this)
                            recommendTitleViews.add(this)
                        }
                }

                is ListItem.RecommendItem -> {
                    val topMargin =  margins.getOrNull(index)?.firstOrNull() ?: 0
                    FilterPackageView(requireContext())
                        .apply {
                            bind(it, requestManager)
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            ).apply {
                                this.topMargin = topMargin
                            }
                            binding.filterContainer.addView(this)
                            // Taps on a row are throttled to one per 100 ms and open that
                            // package's own detail page through onMorePackagesClicked.
                            click
                                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(::onFilterPackageClicked, Throwable::printStackTrace)
                                .also { disposable -> disposable.addTo(disposables) }
                        }.also { pkgView ->
                            if (it.packages.any { pkg -> pkg.id == storeItemDetailViewModel.getLastPackageId() }) {
                                // The row holding the view model's last package id is the scroll
                                // target. If several rows hold it, the last one wins.
                                viewToScroll = pkgView
                            }
                            packageFilterViews.add(pkgView)
                        }
                }

                // Rows of the other detail pages (stickers, sounds, videos) never reach a filter
                // page.
                else -> {}
            }
        }
        // The delay gives the newly added rows a layout pass, so top holds a real offset.
        // _binding? covers a view destroyed in those 150 ms.
        viewToScroll?.let {
            binding.scrollView.postDelayed({
                _binding?.scrollView?.scrollTo(0, it.top)
            }, 150L)
        }
    }

    private fun onFilterPackageClicked(it: StoreViewItem.Package) {
        onMorePackagesClicked(it)
    }

    /**
     * Stops any nested scroll on touch down, so a fling halts under the finger. Returning false
     * leaves the touch to the scroll view.
     */
    private fun onTouchStopScroll(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            _binding?.scrollView?.stopNestedScroll()
        }
        return false
    }

    /**
     * Adds the current package id to packageIds and logs the tap with it as the previous id. It
     * then resets the view model's packages and opens a new detail activity for the tapped
     * package, with -1L and this page's flags passed on.
     */
    private fun onMorePackagesClicked(item: StoreViewItem.Package) {
        currentPackage?.let {
            storeItemDetailViewModel.packageIds.add(it.id)
        }
        analyticsExecutor.logEvent(
            EventTracker.EventType.STORE_PACKAGE_END_RECOMMEND_TAP,
            AnalyticsParam(
                packageId = item.id,
                from = storeItemDetailViewModel.getFromScreen(),
                prevId = currentPackage?.id
            )
        )
        storeItemDetailViewModel.resetPackages()
        StoreItemDetailActivity.start(
            requireContext(),
            storeItemDetailViewModel.isFromProject,
            -1L,
            item.id,
            item.type,
            fromScreen = storeItemDetailViewModel.getFromScreen(),
            prevStoreItemId = currentPackage?.id,
            isFromFavorite = storeItemDetailViewModel.isPreviewOnly(),
            useItemSetResultCallable = storeItemDetailViewModel.isForResult(),
            isFromCreateProject = storeItemDetailViewModel.isRefreshing
        )
    }
}
