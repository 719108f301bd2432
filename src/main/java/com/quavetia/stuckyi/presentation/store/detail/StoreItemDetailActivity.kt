/*
 * Shows store packages in a full-screen ViewPager2, driven by StoreDetailViewModel streams:
 * packageItems fills the pager adapter and selectedIndex moves the page. handleIntent reads the
 * launch extras, initializes the view model, wires the views and toasts, and for filter items
 * creates a TrimPreviewManager. That manager turns each (packages, index) change into a download
 * of preview files plus the filter spec, zipped together and applied once the engine exists and
 * the lifecycle is RESUMED. The activity observes its own lifecycle into a BehaviorSubject for
 * that wait. Three CompositeDisposables separate lifetimes: the filter pipeline (released once),
 * view wiring (cleared on each new intent) and tooltip animations.
 */
package com.quavetia.stuckyi.presentation.store.detail

import android.animation.Animator
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.opengl.EGLContext
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.linecorp.kuru.KuruEngineWrapper
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.observeData
import com.quavetia.stuckyi.extension.scaleScrollOffset
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.home.HomeViewModel.HomeTab
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.itemlist.EditFavoriteCategoryType
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListActivity
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import unnamed.ActivityStoreDetailBinding
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.BackpressureStrategy
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.CompositeDisposable
import unnamed.DeviceDetails
import io.reactivex.disposables.Disposable
import unnamed.EventBus
import unnamed.EventTracker
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import unnamed.FullscreenActivity
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import unnamed.ProjectRepository
import io.reactivex.schedulers.Schedulers
import android.animation.AnimatorListenerAdapter
import unnamed.StoreSeeAllScrollRequest
import unnamed.StoreRepository
import unnamed.TrimPreviewManager
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks
import hu.akarnokd.rxjava3.bridge.RxJavaBridge

/**
 * Registers itself as a lifecycle observer in onCreate, so lifecycleChanged receives this
 * activity's own events.
 */
class StoreItemDetailActivity : FullscreenActivity(), LifecycleObserver {

    @Inject
    lateinit var internalFileProvider: FileCachePaths

    @Inject
    lateinit var storeItemDetailViewModel: StoreDetailViewModel

    @Inject
    lateinit var projectRepository: ProjectRepository

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Assigned in onCreate before handleIntent runs, because resolveFilePath passes it to every
     * image download.
     */
    lateinit var requestManager: RequestManager

    /**
     * Null until onCreate inflates the layout; the handler, the fade-out listener and the delayed
     * tooltip code read this nullable form so they can skip work when no views exist.
     */
    private var bindingOrNull: ActivityStoreDetailBinding? = null

    /**
     * Replaced by a new adapter on every setupViews call, so a new intent starts with an empty
     * package list until packageItems emits.
     */
    private var pagerAdapter: StoreDetailPagerAdapter? = null

    /**
     * Created at most once by setupFilterProvider and never set back to null here, so later calls
     * to setupFilterProvider return early once it exists.
     */
    private var filterProvider: TrimPreviewManager? = null
    /**
     * The zipped download for the currently selected filter package; loadFilterPackage disposes it
     * first, so only the latest selection can reach onFilterDownloaded.
     */
    private var downloadDisposable: Disposable? = null

    /**
     * Holds only the fade-out that follows the two-second hold in showFavoriteTooltip; it is
     * disposed before each new show and in onDestroy.
     */
    private var favoriteTooltipDisposable: Disposable? = null
    /**
     * The running top-toast animation; each new toast disposes it first so two fades never run on
     * the view at once.
     */
    private var topToastDisposable: Disposable? = null

    /**
     * Armed in onPause only when a filter page is current, run in onResume to restore playback,
     * and cleared on a new intent and in onDestroy.
     */
    private var pendingResumeAction: Runnable? = null

    /**
     * Guards the touch listener and scaleScrollOffset so repeated setupViews calls from
     * onNewIntent add them only once.
     */
    private var recyclerDecorated = false
    /**
     * True when at least one preview URL of the selected filter is not an image file; onResume
     * passes it to setPlaying.
     */
    private var hasPendingFilter = false
    /**
     * Set only by the back-to-store button; when true, onDestroy skips posting the scroll request.
     */
    private var finishedByUser = false

    /**
     * Filter pipeline subscriptions; releaseResources disposes this container, after which
     * anything added to it is disposed at once.
     */
    private val disposables = CompositeDisposable()
    /**
     * View wiring subscriptions; onNewIntent clears it and keeps it usable, onDestroy disposes it.
     */
    private val viewDisposables = CompositeDisposable()
    private val tooltipDisposables = CompositeDisposable()
    /**
     * Makes releaseResources run once, whether the view model's DoneCallback or onDestroy calls it
     * first; setupFilterProvider sets it back to false for a new provider.
     */
    private val isReleased = AtomicBoolean(false)
    /**
     * Being a BehaviorSubject, it replays the latest state to new subscribers, so
     * onFilterDownloaded sees RESUMED even when it subscribes after that event.
     */
    private val lifecycleEvents = BehaviorSubject.create<Lifecycle.State>()

    /**
     * Called when a scroll goes idle, with the item recorded during the scroll and the item shown
     * now; a toast appears only when the two match at an edge. Example with five packages: (4, 4)
     * shows the last-item toast, (0, 0) the first-item toast, (2, 3) nothing.
     */
    private fun showEdgeToast(pos: Int, currentPos: Int) {
        // 현재 리스트가 없다면 리턴
        if (storeItemDetailViewModel.packageIds.size < 1) return
        // With no adapter or packages size is 0, so size - 1 is -1 and the last-item branch cannot
        // match a page index.
        val size = pagerAdapter?.packages?.size ?: 0

        if (size - 1 == pos && pos == currentPos) {
            // Dropping a pending fade-out makes a repeated edge swipe restart the 1500 ms timer
            // instead of fading the new toast early.
            handler.removeMessages(TOAST_FADE_OUT)
            binding.centerToast.clearAnimation()
            binding.centerToast.text = StuckyiApplication.getInstance().getString(R.string.store_item_recommend_last_toast_desc)
            // Starts from transparent so the following animate() call fades the toast in.
            binding.centerToast.alpha = 0f
            binding.centerToast.visibility = View.VISIBLE

            // The view's animator keeps its listener between animations, so setListener(null)
            // removes the FadeOutEndListener left by an earlier fade-out, which would otherwise
            // hide the toast at the end of this fade-in.
            binding.centerToast.animate()
                    .alpha(1f)
                    .setListener(null)

            // After 1500 ms the handler receives TOAST_FADE_OUT and starts the fade-out.
            handler.sendEmptyMessageDelayed(TOAST_FADE_OUT, 1500)

        } else if (pos == FIRST_ITEM && pos == currentPos) {
            handler.removeMessages(TOAST_FADE_OUT)
            binding.centerToast.clearAnimation()
            binding.centerToast.text = StuckyiApplication.getInstance().getString(R.string.store_item_recommend_first_toast_desc)
            binding.centerToast.alpha = 0f
            binding.centerToast.visibility = View.VISIBLE

            binding.centerToast.animate()
                    .alpha(1f)
                    .setListener(null)

            handler.sendEmptyMessageDelayed(TOAST_FADE_OUT, 1500)
        }
    }

    /**
     * Ends the toast fade-out by hiding the view; it reads bindingOrNull, so it does nothing once
     * no binding exists.
     */
    internal class FadeOutEndListener(
        private val activity: StoreItemDetailActivity
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            activity.bindingOrNull?.centerToast?.run {
                setGone()
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may touch views.
     */
    private val handler = object : Handler() {
        // One listener instance is reused for every fade-out.
        private val fadeOutListener = FadeOutEndListener(this@StoreItemDetailActivity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                TOAST_FADE_OUT -> {
                    bindingOrNull?.centerToast?.animate()
                            ?.alpha(0f)
                            ?.setListener(fadeOutListener)
                }
            }
        }
    }

    /**
     * Throws if read before onCreate assigns the binding; code that can run later uses
     * bindingOrNull instead.
     */
    private val binding: ActivityStoreDetailBinding
        get() = bindingOrNull!!

    /**
     * Separates user swipes from programmatic page changes: the selectedIndex subscription calls
     * setCurrentItem, which also fires onPageSelected, but only a selection that follows a
     * DRAGGING state is pushed back to selectedIndex and logged, so the two never feed each other.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        private var dragged = false

        // 스크롤이 시작되기 전의 포지션
        private var currentPosition = -1

        // ViewPager2 reports DRAGGING before the resulting onPageSelected, so dragged is already
        // set here; it is reset at once so the next programmatic change is ignored.
        override fun onPageSelected(position: Int) {
            if (dragged) {
                dragged = false
                with(storeItemDetailViewModel) {
                    selectedIndex.onNext(position)
                    pagerAdapter?.packages?.getOrNull(position)?.let {
                        // 이전 패키지가 쌓여 있으면 이전 패키지 id 와 함께 추천 탭 로그를 남긴다
                        if (packageIds.isNotEmpty()) {
                            if (currentPosition >= 0 && currentPosition < (pagerAdapter!!.packages?.size
                                    ?: 0)) {
                                val previousRecommendId: Long? = pagerAdapter!!.packages?.get(currentPosition)?.id
                                analyticsExecutor.logEvent(
                                    EventTracker.EventType.STORE_PACKAGE_END_RECOMMEND_TAP,
                                    AnalyticsParam(packageId = it.id, from = fromScreen, prevId = previousRecommendId)
                                )
                            }
                        } else {
                            analyticsExecutor.logEvent(
                                EventTracker.EventType.STORE_MAIN_PACKAGE_TAP,
                                AnalyticsParam(packageId = it.id, from = fromScreen, groupId = getGroupId())
                            )
                        }
                    }
                }
            }
        }

        // Records the current item on every non-idle state, so at IDLE currentPosition holds the
        // item seen during the latest dragging or settling callback and showEdgeToast compares it
        // with where the pager came to rest.
        override fun onPageScrollStateChanged(state: Int) {
            if (state != ViewPager2.SCROLL_STATE_IDLE) {
                currentPosition = binding.viewPager.currentItem
            } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                showEdgeToast(currentPosition, binding.viewPager.currentItem)
            }
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) dragged = true
        }
    }

    /**
     * Runs only for FILTER items and only while no provider exists; it is called from handleIntent
     * and again whenever packageItems first contains a filter. The preview is square, screen width
     * on both sides. All three subscriptions go into disposables, so releaseResources ends them
     * together.
     */
    private fun setupFilterProvider(itemType: StoreItemType) {
        if (itemType != StoreItemType.FILTER) return
        if (filterProvider != null) return

        val filterWidth = DisplayUtil.getScreenSize().x

        isReleased.set(false)
        filterProvider = TrimPreviewManager(
            Glide.with(baseContext),
            internalFileProvider,
            disposables,
            filterWidth,
            filterWidth,
            lifecycleEvents
        )
        // distinctUntilChanged forwards each new EGL context to the view model once, not on every
        // repeat emission.
        filterProvider!!.stukiRenderer.eglContextSubject_.distinctUntilChanged().subscribe(
            this::applyGlContext,
            this::printError
        ).addTo(disposables)
        filterProvider!!.resultSubject.subscribe(
            this::onFilterResult,
            Throwable::printStackTrace
        ).addTo(disposables)

        // combineLatest waits until both streams have emitted, then calls loadFilterPackage
        // whenever either the package list or the index changes; distinctUntilChanged on each
        // drops repeats, e.g. setting the same index twice triggers one load.
        Flowables.combineLatest(
            storeItemDetailViewModel.packageItems.toFlowable(BackpressureStrategy.LATEST).distinctUntilChanged(),
            storeItemDetailViewModel.selectedIndex.toFlowable(BackpressureStrategy.LATEST).distinctUntilChanged()
        ).subscribe(
            this::onSelectedGroupChanged,
            Throwable::printStackTrace
        ).addTo(disposables)
    }

    private fun onSelectedGroupChanged(combined: Pair<List<StoreViewItem.Package>, Int>) {
        val packages = combined.first
        val index = combined.second
        loadFilterPackage(packages, index)
    }

    private fun printError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Stops the previous download and playback before anything else, so a fast swipe never shows
     * an older package. It returns when the index is out of range or the item is not a filter, and
     * uses the first item id of the package as the key for the filter spec.
     */
    private fun loadFilterPackage(filters: List<StoreViewItem.Package>, index: Int) {
        downloadDisposable?.dispose()
        filterProvider?.stopPlayback()
        hasPendingFilter = false

        val item = filters.getOrNull(index) ?: return
        if (item.type != StoreItemType.FILTER) return

        val packageId = filters.getOrNull(index)?.view?.itemIds?.firstOrNull() ?: return
        val urls = mutableListOf<String>()

        // Each non-empty preview image name becomes a full URL through getThumbnailUrl and the CDN
        // prefix; empty names are skipped, e.g. ["a.png", ""] adds one URL.
        item.view.previewImgs.forEach {
            if (it.isNotEmpty()) {
                urls.add(item.view.getThumbnailUrl(storeItemDetailViewModel.apiPrefs.storeCdnPrefix().get(), it))
            }
        }

        // The main preview URL is appended after the preview images, so with one image and a
        // preview video the list holds two URLs in that order.
        item.view.preview.url.let {
            if (it?.isNotEmpty() == true) {
                urls.add(item.view.getThumbnailUrl(storeItemDetailViewModel.apiPrefs.storeCdnPrefix().get(), it))
            }
        }

        // qa용 이미지 & 영상 추가
        if (urls.isEmpty() && StoreRepository.isQaServer()) {
            // The test files alternate by even or odd index so adjacent pages show different
            // previews.
            if (index % 2 == 0) {
                urls.add("http://qa-static.app.example/template/130667/130667_preview_1634175170560.mp4")
                urls.add("http://qa-static.app.example/template/130667/130667_thumb_1634175171807.png")
            } else {
                urls.add("http://qa-static.app.example/template/130677/130677_preview_1634195471487.mp4")
                urls.add("http://qa-static.app.example/template/130677/130677_thumb_1634195472634.png")
            }
        }

        // Nothing to show: playback stays stopped and hasPendingFilter remains false.
        if (urls.isEmpty()) {
            filterProvider?.stopPlayback()
            return
        }

        hasPendingFilter = urls.any { filterProvider?.isImageFile(it) == false }

        // Each URL is downloaded on the io scheduler; flatMap lets downloads complete in any
        // order, and toList emits one list only after all of them finish, or an error if any
        // fails.
        val imageSource = Observable.fromIterable(urls)
            .observeOn(Schedulers.io())
            .flatMap {
                resolveFilePath(it)
            }
            .toList()
            .toObservable()

        // soundSelection carries (packageId, true) while the spec loads and (packageId, false) on
        // success, error or disposal, so a cancelled load also clears the loading state.
        val effectSource = storeItemDetailViewModel.getFilterSpec(packageId)
            .doOnSubscribe { storeItemDetailViewModel.soundSelection.onNext(packageId to true) }
            .doOnSuccess {
                storeItemDetailViewModel.soundSelection.onNext(packageId to false)
            }
            .doOnError {
                storeItemDetailViewModel.soundSelection.onNext(packageId to false)
            }
            .doOnDispose {
                storeItemDetailViewModel.soundSelection.onNext(packageId to false)
            }
            .doFinally {
                storeItemDetailViewModel.soundSelection.onNext(packageId to false)
            }
            .subscribeOn(Schedulers.io())
            .toObservable()

        // zip waits for both the files and the spec. The result is kept in downloadDisposable for
        // the next load and in viewDisposables for onNewIntent and onDestroy, so either can cancel
        // it.
        Observables.zip(imageSource, effectSource)
            .subscribe(
                this::onFilterDownloaded,
                Throwable::printStackTrace
            )
            .apply {
                addTo(viewDisposables)
                downloadDisposable = this
            }
    }

    /**
     * Strength comes from the sticker's intensity value: null or 0 means 100, anything else is
     * used as is, e.g. 70 gives 0.7f. The per-item trims are wrapped into one group trim that
     * starts at 0 and ends at Long.MAX_VALUE, so it covers the whole preview.
     */
    private fun onFilterDownloaded(result: Pair<List<String>, Pair<String, Sticker>>) {
        val filePathList = result.first
        val (filterPath, sticker) = result.second
        val back = sticker.filterValue?.getEnableIntensity()?.back
        val intensity = if (back == null || back == 0) 100 else back

        val kuruTrims = GroupTrim.createTrims(
            filterPath,
            sticker.items,
            filterStrength = intensity / 100f,
            kuruType = KuruSceneTrim.KuruType.FILTER
        )
        val groupTrim = GroupTrim.createTrim(
            null,
            0L,
            Long.MAX_VALUE,
            GroupTrim.Source(kuruTrims),
            0,
            TrimExpressionType.DRAWER,
            TrimType.Filter,
            0
        )

        // Returns without applying when no provider exists; the local copy keeps the lambda below
        // on the provider read here.
        val filterProvider = this.filterProvider ?: return
        // 엔진이 준비되고 화면이 RESUMED 상태가 되면 한 번만 필터를 적용한다
        Flowable.combineLatest(
            filterProvider.engineWrapperSubject.toFlowable(BackpressureStrategy.LATEST),
            lifecycleEvents.toFlowable(BackpressureStrategy.LATEST),
            { wrapper: KuruEngineWrapper, state: Lifecycle.State -> wrapper to state }
        )
            .filter { it.second == Lifecycle.State.RESUMED }
            .map { it.first }
            .take(1)
            .flatMap {
                // Runs addTrimFiles once, for the first engine wrapper seen while RESUMED; later
                // engine or lifecycle emissions are cut off by take(1).
                Maybe.fromCallable { filterProvider.addTrimFiles(filePathList, groupTrim) }
                    .toObservable()
                    .toFlowable(BackpressureStrategy.LATEST)
            }
            .subscribe({ }, Throwable::printStackTrace)
            .addTo(viewDisposables)
    }

    /**
     * isImageFile chooses the route: images go through the Glide request manager and are retried
     * once after an error, everything else is downloaded as video. With no provider, isImageFile
     * is not called and the path takes the video route.
     */
    private fun resolveFilePath(path: String): Observable<String> {
        return when {
            filterProvider?.isImageFile(path) == true -> storeItemDetailViewModel.downloadImage(path, storeItemDetailViewModel.getThumbnailUrlFromPath(path), requestManager).retry(1L)
            else -> storeItemDetailViewModel.downloadVideo(path, storeItemDetailViewModel.getThumbnailUrlFromPath(path)).toObservable()
        }
    }

    /**
     * A missing KEY_ID reads as -1 and finishes the activity before any setup. Other defaults:
     * type EFFECT, source screen "main", numeric ids -1. The view model is initialized before
     * setupViews because the views read its packageIds, flags and streams, and setupFilterProvider
     * runs last.
     */
    private fun handleIntent(intent: Intent) {
        overridePendingTransition(R.anim.slide_from_right_200, R.anim.fade_out_200)

        val isFromProject = intent.getBooleanExtra(KEY_FROM_PROJECT, false)
        val itemId = intent.getLongExtra(KEY_ID, -1)
        val groupId = intent.getLongExtra(KEY_GROUP_ID, -1)
        val itemType = intent.getSerializableExtra(KEY_STORE_TYPE) as? StoreItemType
                ?: StoreItemType.EFFECT
        val editCategoryType = intent.getSerializableExtra(KEY_FAVORITE_CATEGORY_TYPE) as? EditFavoriteCategoryType

        val fromScreen = intent.getStringExtra(KEY_FROM_TYPE) ?: "main"
        val prevStoreItemId = intent.getLongExtra(KEY_PREV_STORE_ID, -1)
        val recommendId = intent.getLongExtra(KEY_FROM_RECOMMEND_ID, -1)
        val isFromFavorite: Boolean = intent.getBooleanExtra(KEY_FROM_FAVORITE, false)
        val isFromTtsMenuClick: Boolean = intent.getBooleanExtra(KEY_IS_FROM_TTS_MENU_CLICK, false)
        val tryItemSetResultCallable = intent.getBooleanExtra(KEY_USE_RESTYLE_SET_RESULT_CALLABLE, false)
        val isFromCreateProject = intent.getBooleanExtra(KEY_FROM_CREATE_PROJECT, false)
        if (itemId == -1L) {
            finish()
            return
        }

        storeItemDetailViewModel.initialize(
            groupId,
            itemId,
            itemType,
            isFromProject,
            editCategoryType,
            fromScreen,
            prevStoreItemId,
            recommendId,
            object : StoreDetailViewModel.DoneCallback {
                // The view model calls this when it is done, which releases the filter pipeline
                // before onDestroy; the isReleased flag keeps the later call from repeating it.
                override fun onDone() {
                    releaseResources()
                }
            },
            isFromFavorite,
            tryItemSetResultCallable,
            isFromCreateProject
        )

        setupViews(itemId, isFromProject, editCategoryType, isFromFavorite, isFromTtsMenuClick, isFromCreateProject)

        observeToasts()
        setupFilterProvider(itemType)
    }

    /**
     * Also runs again on each new intent, so one-time decorations are guarded by
     * recordedDecorated-style flags and each subscription goes into viewDisposables, which
     * onNewIntent clears first.
     */
    private fun setupViews(itemId: Long, isFromProject: Boolean, editCategoryType: EditFavoriteCategoryType?, isFromFavorite: Boolean, isFromTtsMenuClick: Boolean, isFromCreateProject: Boolean) {
        val touchListener = FullscreenRecyclerTouchListener()

        // The checked cast leaves the child untouched when it is not a RecyclerView.
        val recyclerView = binding.viewPager.getChildAt(0) as? RecyclerView
        recyclerView?.apply {
            isNestedScrollingEnabled = false
            if (!recyclerDecorated) addOnItemTouchListener(touchListener)
        }

        if (!recyclerDecorated) {
            binding.viewPager.scaleScrollOffset()
            recyclerDecorated = true
        }

        if (DeviceDetails.isBelowAndroidN) {
            binding.viewPager.offscreenPageLimit = 1
        }

        // The favorite list button and badge are hidden for launches from a project, a category
        // edit, favorites or project creation; otherwise the badge follows favoriteNewBadge, each
        // reloadSubject emission shows the tooltip and a tap on the tooltip hides it.
        if (isFromProject || editCategoryType != null || isFromFavorite || isFromCreateProject) {
            binding.btnFavoriteList.setGone()
            binding.favoriteNewBadge.setGone()
        } else {
            binding.btnFavoriteList.show()
            storeItemDetailViewModel.favoriteNewBadge.observe(this) { isNewFavorite ->
                if (isNewFavorite) {
                    binding.favoriteNewBadge.show()
                } else {
                    binding.favoriteNewBadge.setGone()
                }
            }
            storeItemDetailViewModel.reloadSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        showFavoriteTooltip()
                    },
                    {
                        it.printStackTrace()
                    }
                ).addTo(viewDisposables)
            binding.favoriteTooltipLayout
                .clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        hideFavoriteTooltip()
                    },
                    {
                        it.printStackTrace()
                    }
                ).addTo(viewDisposables)
        }

        if (storeItemDetailViewModel.isNoticeVisible()) {
            val ivAnimation = binding.ivSwipeTooltip
            // An OutOfMemoryError while loading the swipe animation is caught and the notice is
            // marked hidden; the finally block still runs, but starts the animation only when the
            // background really is an AnimationDrawable.
            try {
                ivAnimation.setBackgroundResource(R.drawable.store_swipe_animation)
            } catch (error: OutOfMemoryError) {
                error.printStackTrace()
                storeItemDetailViewModel.hideNotice()
            } finally {
                if (ivAnimation.background is android.graphics.drawable.AnimationDrawable) {
                    (ivAnimation.background as android.graphics.drawable.AnimationDrawable).start()
                    // The tooltip hides itself after 3000 ms; hideSwipeTooltip checks the binding
                    // and visibility because this may run after the tooltip was dismissed.
                    ivAnimation.postDelayed(Runnable {
                        this@StoreItemDetailActivity.hideSwipeTooltip()
                    }, 3000)
                    binding.swipeTooltipLayout.show()
                    // take(1) makes only the first tap dismiss the tooltip.
                    binding.swipeTooltipLayout.clicks()
                            .take(1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                {
                                    dismissSwipeTooltip()
                                },
                                {
                                    it.printStackTrace()
                                }
                            ).addTo(viewDisposables)
                }
            }
        } else {
            binding.swipeTooltipLayout.setGone()
        }

        pagerAdapter = StoreDetailPagerAdapter(supportFragmentManager, lifecycle, isFromTtsMenuClick)

        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)

        storeItemDetailViewModel.packageItems
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    pagerAdapter?.packages = it
                    // A filter appearing in the list creates the provider late when the launch
                    // type was not FILTER; once created, setupFilterProvider returns early.
                    if (it.find { it.type == StoreItemType.FILTER } != null) {
                        setupFilterProvider(StoreItemType.FILTER)
                    }
                },
                {
                    it.printStackTrace()
                }
            )
            .addTo(viewDisposables)

        storeItemDetailViewModel.selectedIndex
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // -1 means no selection; the jump is made without animation.
                    if (it != -1) {
                        binding.viewPager.setCurrentItem(it, false)
                    }
                },
                {
                    it.printStackTrace()
                }
            ).addTo(viewDisposables)

        // take(1) makes the button answer one tap per setupViews call. In a recommendation chain
        // it pops the last id and reopens that package, e.g. packageIds [10, 20] pops 20, leaves
        // [10], sends groupId -1 and a recommend id, and opens package 20. When the pop empties
        // the list, groupId comes from getLastPackageId. With an empty list the tap finishes the
        // activity.
        binding.btnBack
            .clicks()
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (storeItemDetailViewModel.packageIds.isNotEmpty()) {
                        val currentId = storeItemDetailViewModel.packageIds.last()
                        storeItemDetailViewModel.packageIds.removeAt(storeItemDetailViewModel.packageIds.size -1)
                        val originId = if (storeItemDetailViewModel.packageIds.isEmpty()) storeItemDetailViewModel.getLastPackageId() else -1L
                        val prevItem = storeItemDetailViewModel.loadPackageById(currentId)

                        if (prevItem != null) {
                            storeItemDetailViewModel.resetPackages()
                            // Without fromProject or a category, start adds CLEAR_TOP and
                            // SINGLE_TOP, so this instance can receive the intent in onNewIntent;
                            // the current itemId is passed as the previous item.
                            StoreItemDetailActivity.start(
                                context = this@StoreItemDetailActivity,
                                fromProject = storeItemDetailViewModel.isFromProject,
                                groupId = originId,
                                id = prevItem.id,
                                itemType = prevItem.type,
                                fromScreen = storeItemDetailViewModel.fromScreen,
                                prevStoreItemId = itemId,
                                recommendId = if (storeItemDetailViewModel.packageIds.size > 0) storeItemDetailViewModel.getRecommendId() else null,
                                isFromFavorite = storeItemDetailViewModel.isFromFavorites,
                                useItemSetResultCallable = storeItemDetailViewModel.isPreviewOnly(),
                                isFromCreateProject = storeItemDetailViewModel.isRefreshing
                            )
                        }

                    } else finish()

                },
                {
                    it.printStackTrace()
                }
            ).addTo(viewDisposables)

        if (storeItemDetailViewModel.packageIds.isNotEmpty()) {
            // Shown only inside a recommendation chain. From a project or project creation the
            // chain is cleared and the activity finishes; otherwise home is opened. finishedByUser
            // is set first, so onDestroy skips its scroll request.
            binding.btnBackToStore.show()

            binding.btnBackToStore
                .clicks()
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        analyticsExecutor.logEvent(EventTracker.EventType.STORE_PACKAGE_END_STORE_BTN_TAP)
                        finishedByUser = true
                        if (isFromProject || isFromCreateProject) {
                            storeItemDetailViewModel.packageIds.clear()
                            finish()
                        } else {
                            HomeActivity.start(this)
                        }
                    },
                    {
                        it.printStackTrace()
                    }
                ).addTo(viewDisposables)
        } else binding.btnBackToStore.setGone()

        binding.btnFavoriteList
            .clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Opens the item list, clears the favorite marks in the view model and logs
                    // the tap with the source "itemEnd".
                    openStoreItemList()
                    storeItemDetailViewModel.clearAllFavorites()
                    analyticsExecutor.logEvent(EventTracker.EventType.STORE_FAVORITE_LIST_TAP, AnalyticsParam(from = "itemEnd"))
                },
                {
                    it.printStackTrace()
                }
            ).addTo(viewDisposables)

        // Visibility changes of the top toast fade it in or out; a forced hide skips the fade-out
        // and leaves the view as it is.
        binding.topToast.observeData(
            onVisible = {
                topToastDisposable?.dispose()
                topToastDisposable = binding.topToast.fadeIn().subscribe()
            },
            onGone = { isForce ->
                if (!isForce) {
                    topToastDisposable?.dispose()
                    topToastDisposable = binding.topToast.fadeOut().subscribe()
                }
            }
        )
    }

    /**
     * Store tab emissions from the project repository are bridged from RxJava 3 into RxJava 2 and
     * turned into a one-second autosave toast on the same toast event stream as other toasts. The
     * second subscription shows each toast: any running toast animation is cancelled first, the
     * horizontal padding comes from the toast while the vertical padding is kept, and the toast
     * fades in, holds for displayMills and fades out, or only fades out when show is false.
     */
    private fun observeToasts() {
        RxJavaBridge.toV2Observable(projectRepository.tabSubject)
            .filter {
                it == HomeTab.STORE
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    val toast = ToastDisplay(
                        show = true,
                        desc = getString(R.string.project_autosave_desc),
                        displayMills = 1000L,
                        background = Color.parseColor("#222222")
                    )
                    storeItemDetailViewModel.getToastEvent().onNext(toast)
                },
                {
                    it.printStackTrace()
                }
            )
            .addTo(viewDisposables)

        storeItemDetailViewModel.getToastEvent()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (topToastDisposable != null && topToastDisposable?.isDisposed == false) {
                        topToastDisposable?.dispose()
                    }

                    if (it.show) {
                        binding.topToast.setPadding(
                            it.paddingLeft,
                            binding.topToast.paddingTop,
                            it.paddingRight,
                            binding.topToast.paddingBottom
                        )
                        binding.topToast.alpha = 0f
                        binding.topToast.text = it.desc ?: ""
                        binding.topToast.setBackgroundColor(it.background)
                        topToastDisposable = binding.topToast.fadeIn()
                            .delay(it.displayMills, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .andThen(binding.topToast.fadeOut()).subscribe()
                    } else {
                        topToastDisposable = binding.topToast.fadeOut().subscribe()
                    }
                },
                {
                    it.printStackTrace()
                }
            )
            .addTo(viewDisposables)
    }

    /**
     * Closes the swipe tooltip at once, without a fade: it reports the close, marks the notice
     * hidden, stops the animation and drops the drawable.
     */
    private fun dismissSwipeTooltip() {
        storeItemDetailViewModel.swipeTooltipClosed.onNext(Unit)
        storeItemDetailViewModel.hideNotice()
        (binding.ivSwipeTooltip.background as? android.graphics.drawable.AnimationDrawable)?.stop()
        binding.ivSwipeTooltip.background = null
        binding.swipeTooltipLayout.setGone()
    }

    /**
     * Returns when the tooltip is already visible, so repeated reloads cannot stack animations.
     * Otherwise it fades in, holds two seconds on the main thread, then fades out; the fade-out is
     * kept in favoriteTooltipDisposable.
     */
    private fun showFavoriteTooltip() {
        if (binding.favoriteTooltipLayout.isVisible) return

        favoriteTooltipDisposable?.dispose()

        binding.favoriteTooltipLayout.fadeIn()
            .delay(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnComplete {
                favoriteTooltipDisposable = bindingOrNull?.favoriteTooltipLayout?.fadeOut()?.subscribe()
            }
            .subscribe()
            .addTo(tooltipDisposables)
    }

    private fun hideFavoriteTooltip() {
        bindingOrNull?.run {
            favoriteTooltipLayout?.fadeOut()?.subscribe()?.addTo(viewDisposables)
        }
    }

    /**
     * The delayed counterpart of dismissSwipeTooltip: the notice is always marked hidden, but the
     * animation stops and the close is reported only while the image is still visible, so an
     * earlier manual dismiss is not reported twice.
     */
    private fun hideSwipeTooltip() {
        if (bindingOrNull != null) {
            storeItemDetailViewModel.hideNotice()
            if (binding.ivSwipeTooltip.isVisible) {
                (binding.ivSwipeTooltip.background as? android.graphics.drawable.AnimationDrawable)?.stop()
                binding.ivSwipeTooltip.background = null
                binding.swipeTooltipLayout.fadeOut().subscribe()
                storeItemDetailViewModel.swipeTooltipClosed.onNext(Unit)
            }
        }
    }

    private fun openStoreItemList() {
        StoreItemListActivity.start(this, false)
    }

    /**
     * Every finish, including those from the back and store buttons, uses the slide-to-right exit
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_to_right_200)
    }

    /**
     * ON_ANY delivers every event; targetState turns it into the state it leads to, e.g. ON_PAUSE
     * gives STARTED and ON_RESUME gives RESUMED, which onFilterDownloaded waits for.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun lifecycleChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        lifecycleEvents.onNext(event.targetState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before handleIntent because filter image downloads use it.
        requestManager = Glide.with(baseContext)
        bindingOrNull = ActivityStoreDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P the cutout view height is updated from the window's cutout mode on
            // every insets pass; the insets are returned unchanged.
            binding.root.setOnApplyWindowInsetsListener { _, insets ->
                binding.cutoutView.updateCutoutHeight(window.attributes.layoutInDisplayCutoutMode)
                insets
            }
        }

        // Registered before handleIntent so lifecycle states reach lifecycleEvents from the start.
        lifecycle.addObserver(this)

        handleIntent(intent)
    }

    /**
     * Stopping the swipe animation is wrapped in try so a failure there cannot stop the cleanup
     * below. Unless the user left via the store button, the current page's view id is posted as a
     * scroll request. releaseResources does nothing if the DoneCallback already ran.
     */
    override fun onDestroy() {
        try {
            (binding.ivSwipeTooltip.background as? android.graphics.drawable.AnimationDrawable)?.run {
                stop()
                binding.ivSwipeTooltip.background = null
                storeItemDetailViewModel.hideNotice()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (!finishedByUser) {
            binding.viewPager.currentItem.let { page ->
                pagerAdapter?.packages?.getOrNull(page)?.let { item ->
                    EventBus.post(StoreSeeAllScrollRequest(item.view.id))
                }
            }
        }
        viewDisposables.dispose()
        tooltipDisposables.dispose()
        releaseResources()
        favoriteTooltipDisposable?.dispose()
        topToastDisposable?.dispose()
        pendingResumeAction = null
        super.onDestroy()
    }

    /**
     * Reached when a SINGLE_TOP launch reuses this instance. View subscriptions are cleared, not
     * disposed, so setupViews can add new ones, and the page callback is unregistered because
     * setupViews registers it again. The filter pipeline in disposables is left running.
     */
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        if (newIntent != null) {
            pendingResumeAction = null
            viewDisposables.clear()
            binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
            handleIntent(newIntent)
        }
    }

    /**
     * Playback always stops; the resume action is armed only when the current page is a filter.
     */
    override fun onPause() {
        super.onPause()

        filterProvider?.stopPlayback()

        val currentIndex = binding.viewPager.currentItem
        val currentItem = pagerAdapter?.packages?.getOrNull(currentIndex)
        if (currentItem == null || currentItem.type != StoreItemType.FILTER) return

        pendingResumeAction = Runnable {
            filterProvider?.setPlaying(hasPendingFilter)
        }
    }

    override fun onResume() {
        super.onResume()
        // Restores filter playback armed by onPause, then reapplies the insets listener and hides
        // the system bars.
        pendingResumeAction?.run()
        installInsetsListener(window)
        hideSystemBars(window)
    }

    private fun applyGlContext(context: EGLContext) {
        // Forwards the renderer's GL context to the view model.
        storeItemDetailViewModel.getGlContext().onNext(context)
    }

    private fun onFilterResult(result: TrimPreviewManager.FramePair) {
        // Forwards each preview frame result to the view model's progress state.
        storeItemDetailViewModel.getProgressState().onNext(result)
    }

    private fun releaseResources() {
        // compareAndSet lets only the first caller pass until setupFilterProvider resets the flag.
        if (!isReleased.compareAndSet(false, true)) return

        // A disposed CompositeDisposable disposes anything added later, so filter subscriptions
        // made after this point end at once.
        disposables.dispose()

        filterProvider?.release()

        downloadDisposable?.dispose()
    }

    companion object {
        private const val KEY_ID = "keyId"
        private const val KEY_GROUP_ID = "keyGroupId"
        private const val KEY_FROM_PROJECT = "keyFromProject"
        private const val KEY_STORE_TYPE = "keyStoreType"
        private const val KEY_FAVORITE_CATEGORY_TYPE = "keyFavoriteCategoryType"
        private const val KEY_FROM_TYPE = "keyFromType"
        private const val KEY_PREV_STORE_ID = "keyPrevStoreId"
        private const val KEY_FROM_RECOMMEND_ID = "keyFromRecommendID"
        private const val KEY_FROM_FAVORITE = "keyFromFavorite"
        private const val KEY_IS_FROM_TTS_MENU_CLICK = "keyIsFromTtsMenuClick"
        private const val KEY_USE_RESTYLE_SET_RESULT_CALLABLE = "keyUseItemSetResultCallable"
        private const val KEY_FROM_CREATE_PROJECT = "keyFromCreateProject"

        /**
         * Index of the first page, used by showEdgeToast.
         */
        private const val FIRST_ITEM = 0

        /**
         * Message code the handler treats as "fade out the edge toast".
         */
        private const val TOAST_FADE_OUT: Int = 1

        /**
         * Flags decide how an existing instance is reused: fromProject adds SINGLE_TOP only;
         * without a project and without a category, CLEAR_TOP and SINGLE_TOP, so the instance and
         * onNewIntent are reused; with a category, no flags and a new instance. A given
         * launcherResult launches the intent, otherwise the context starts it.
         */
        @Suppress("LongParameterList")
        fun start(
            context: Context,
            fromProject: Boolean,
            groupId: Long,
            id: Long,
            itemType: StoreItemType,
            editCategoryType: EditFavoriteCategoryType? = null,
            fromScreen: String,
            prevStoreItemId: Long? = null,
            recommendId: Long? = null,
            isFromFavorite: Boolean = false,
            isFromTtsMenuClick: Boolean = false,
            useItemSetResultCallable: Boolean = false,
            isFromCreateProject: Boolean = false,
            launcherResult: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(context, StoreItemDetailActivity::class.java)
            if (fromProject) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            } else if (editCategoryType == null) {
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            }

            intent.putExtra(KEY_ID, id)
            intent.putExtra(KEY_GROUP_ID, groupId)
            intent.putExtra(KEY_FROM_PROJECT, fromProject)
            intent.putExtra(KEY_STORE_TYPE, itemType)
            intent.putExtra(KEY_FAVORITE_CATEGORY_TYPE, editCategoryType)
            intent.putExtra(KEY_FROM_TYPE, fromScreen)
            intent.putExtra(KEY_PREV_STORE_ID, prevStoreItemId)
            intent.putExtra(KEY_FROM_RECOMMEND_ID, recommendId)
            intent.putExtra(KEY_FROM_FAVORITE, isFromFavorite)
            intent.putExtra(KEY_IS_FROM_TTS_MENU_CLICK, isFromTtsMenuClick)
            intent.putExtra(KEY_USE_RESTYLE_SET_RESULT_CALLABLE, useItemSetResultCallable)
            intent.putExtra(KEY_FROM_CREATE_PROJECT, isFromCreateProject)

            if (launcherResult != null) {
                launcherResult.launch(intent)
            } else context.startActivity(intent)
        }
    }

    /**
     * ViewPager2 내부 RecyclerView 가 안착 스크롤 중일 때 새 터치가 들어오면 즉시 스크롤을 멈춘다
     */
    class FullscreenRecyclerTouchListener : RecyclerView.OnItemTouchListener {
        /**
         * Returns false, so the listener never takes the gesture from the pager; it only halts a
         * settling scroll on ACTION_DOWN.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.action == MotionEvent.ACTION_DOWN && rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                rv.stopScroll()
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
