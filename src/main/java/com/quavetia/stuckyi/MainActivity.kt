/*
 * Runs the media picker screen and turns the picked items into a new project. onCreate builds the
 * loader mode from the launch extras, switches the picker view model to it and subscribes to its
 * mode stream; each emission wraps the current selection in a Project, downloads any bridge items,
 * may update style durations for a pending category scheme, then launches MediaActivity. onResume
 * either loads and selects a pending stock item, re-emitting the mode so that same subscription
 * opens the project, or attaches the loader fragment. Every subscription shares one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.quavetia.stuckyi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import com.quavetia.plugin.media.component.video.SpecialVideoItem
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.HostSchemeRouter
import com.quavetia.stuckyi.data.scheme.IdListTarget
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import unnamed.MediaLoaderFragment
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.EventTracker.EventType
import unnamed.AnalyticsParam
import unnamed.CloseEvent
import unnamed.Defaults
import com.quavetia.stuckyi.data.scheme.SchemeParser
import unnamed.FullscreenActivity
import unnamed.RefreshEvent
import unnamed.EventBus
import unnamed.StyleRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class MainActivity : FullscreenActivity() {

    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    @Inject
    lateinit var bridgeViewModel: BridgeViewModel

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var styleRepository: StyleRepository

    /**
     * Owns every subscription made here, the stock load included, so one dispose in onDestroy
     * stops all their callbacks.
     */
    private val disposables = CompositeDisposable()
    /**
     * Null or disposed means no stock load is running, which onResume checks before starting
     * another one.
     */
    private var stockLoad: Disposable? = null
    /**
     * Replaced in onCreate before any use, and read again in onResume to pick the fragment's
     * navigate callback.
     */
    private var mediaLoaderMode: MediaLoaderMode.Default = MediaLoaderMode.Default(isReplaceMode = false, enableBridge = true)

    private var fromFacebook = false
    /**
     * Turns true only after a pending stock item has been loaded and selected; it is passed on as
     * fromScheme and makes each later resume empty the selection.
     */
    private var isCompleted = false
    /**
     * Scheme action kind captured in onCreate and compared in onDestroy.
     */
    private var launchMode = -1

    /**
     * Gives -1 for a null bundle or a missing key, so a launch without startWithLanding never
     * carries a stored landing value.
     */
    private fun getLandingType(savedInstanceState: Bundle?): Int = savedInstanceState?.takeIf {
        it.containsKey("landingType")
    }?.getInt("landingType", -1)
        ?: -1

    private fun isNewProjectLanding(savedInstanceState: Bundle?): Boolean = getLandingType(savedInstanceState) == HostSchemeRouter.newProjectLanding()

    private fun isBlankProjectLanding(savedInstanceState: Bundle?): Boolean =
        getLandingType(savedInstanceState) == HostSchemeRouter.blankProjectLanding()

    /**
     * True only when the pending scheme is an IdListTarget with fromStore set; no pending scheme
     * or any other type gives false. It is read again when MediaActivity launches, so it reflects
     * the scheme at that moment.
     */
    private fun isAutoPlayScheme() = (schemeDispatcher.consumePendingScheme() as? IdListTarget)?.fromStore == true

    /**
     * False for a null bundle or a missing key; otherwise the stored boolean.
     */
    private fun isFromStyleShortcut(savedInstanceState: Bundle?) =
        savedInstanceState?.containsKey("fromStyleShortcut") == true && savedInstanceState.getBoolean(
            "fromStyleShortcut",
            false
        )

    /**
     * Null for a null bundle or a missing key, which skips the preselection in onCreate.
     */
    private fun getMediaPath(savedInstanceState: Bundle?) = savedInstanceState?.takeIf {
        it.containsKey("mediaPath")
    }?.getString("mediaPath", "")


    /**
     * Launch helpers that carry the extras read back in onCreate.
     */
    companion object {
        /**
         * [landingType] 을 가지고 진입
         */
        fun startWithLanding(activity: Activity, landingType: Int, launcher: ActivityResultLauncher<Intent>?) {
            // Clears any activities above an existing MainActivity in the task instead of stacking
            // a new one over them.
            val intent = Intent(activity, MainActivity::class.java).also {
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                it.putExtra("landingType", landingType)
            }
            // With a launcher the caller gets the result set in finish; with null it is a plain
            // start, with no result returned.
            launcher?.launch(intent) ?: activity.startActivity(intent)
        }

        // The "fromFacebook" extra turns on the cancel logging in onBackPressed and the
        // RefreshEvent subscription in onCreate.
        fun startFromFacebook(activity: Activity) {
            activity.startActivity(Intent(activity, MainActivity::class.java).also {
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                it.putExtra("fromFacebook", true)
            })
        }
    }

    override fun finish() {
        // The result is set before super.finish so the caller receives it; when Defaults.isEnabled
        // is false, no result is set here.
        if (Defaults.isEnabled) {
            val returnIntent = Intent(this, MainActivity::class.java).apply {
                putExtra("KEY_EXTRA_REFRESH_AD", true)
            }
            setResult(Activity.RESULT_OK, returnIntent)
        }
        super.finish()
        // Clears the picker selection after finishing.
        videoLoaderViewModel.resetSelection()
        overridePendingTransition(0, R.anim.slide_to_bottom_200)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling; posts a RefreshEvent for Facebook launches.
        if (fromFacebook) {
            analyticsExecutor.logEvent(EventType.FACEBOOK_CANCEL)
            EventBus.post(RefreshEvent(null, false, true))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance is told to finish, but the rest of onCreate still runs, and its
        // subscriptions are disposed later in onDestroy.
        if (savedInstanceState != null) {
            finish()
        }

        setContentView(R.layout.activity_main)
        overridePendingTransition(R.anim.slide_from_bottom_200, R.anim.fade_out_200)

        installInsetsListener(window)
        window.navigationBarColor = resources.getColor(R.color.black, null)

        fromFacebook = intent.getBooleanExtra("fromFacebook", false)

        // Both branches yield the same mode: not replace mode, bridge enabled; only the flags set
        // below differ, and they come from the launch extras.
        mediaLoaderMode = when {
            isAutoPlayScheme() -> {
                MediaLoaderMode.Default(
                    isReplaceMode = false,
                    enableBridge = true
                )
            }

            else -> {
                MediaLoaderMode.Default(isReplaceMode = false, enableBridge = true)
            }
        }.also {
            it.setHasCover(isFromStyleShortcut(savedInstanceState = intent.extras))
            it.setHasPreview(isNewProjectLanding(savedInstanceState = intent.extras))
            it.setLoading(isBlankProjectLanding(savedInstanceState = intent.extras))
            it.setBridgeFlag(true)
        }

        // Kept so onDestroy can tell whether the router still holds an action of the same kind.
        launchMode = schemeDispatcher.actionKind

        // The mode is set before the subscription; a later emission, such as emitCurrentMode from
        // onResume, opens a project from the selection held at that moment.
        videoLoaderViewModel.changeMode(mediaLoaderMode)
        (videoLoaderViewModel
                .modeFlow
                .observeOn(AndroidSchedulers.mainThread())
                // 프로젝트 열기
                .map {
                    // Items keep their selection order; the background lambda gives the first
                    // entry's bridge thumbnailRatio only when that entry is a BridgeEntry,
                    // otherwise null.
                    val selectedItems = videoLoaderViewModel.selectedItemsValue

                    selectedItems to Project.create(
                        items = selectedItems.map { item ->
                            when (item) {
                                is LoaderItem.VideoItemEntry -> item.videoItem
                                is LoaderItem.BridgeEntry -> item.videoItem
                            }
                        },
                        getBackgroundColor = {
                            (selectedItems.getOrNull(0) as? LoaderItem.BridgeEntry)?.item?.bridge?.thumbnailRatio?.toDouble()
                        }
                    )
                }
                .subscribe(
                    { (items, project) ->
                        analyticsExecutor.logEvent(EventType.IMPORT_NEXT)

                        // Every selected bridge entry is queued for download (a tapped one is
                        // queued already); the project opens once they are all downloaded.
                        val bridges = items.filterIsInstance<LoaderItem.BridgeEntry>().map { it.item.bridge }
                        bridges.forEach { bridgeViewModel.enqueueDownloadIfNeeded(it) }

                        (schemeDispatcher.let {
                            // The duration update runs only for a pending CategoryTarget whose
                            // landing is LANDING_STYLE and that is available; otherwise it is
                            // skipped.
                            it.consumePendingScheme() as? CategoryTarget
                        }?.takeIf {
                            it.landing == SchemeParser.LANDING_STYLE && it.isAvailable
                        })?.run {
                            // Content ids come from contentIdList, else a single contentId, else
                            // an empty list; any other action type also gives an empty list.
                            when (this) {
                                is SchemeAction.MoveNewProject -> when {
                                    contentIdList != null -> contentIdList
                                    contentId != null -> listOf(contentId!!)
                                    else -> listOf()
                                }

                                is SchemeAction.MoveBlankProject -> when {
                                    contentIdList != null -> contentIdList
                                    contentId != null -> listOf(contentId!!)
                                    else -> listOf()
                                }

                                else -> listOf()
                            }.let {
                                // Durations follow selection order, e.g. two selected clips of
                                // 3000 and 5000 ms give [3000, 5000], alongside the content ids
                                // and the project ratio.
                                styleRepository.updateContentDurations(
                                    ratio = project.configuration.projectRatio,
                                    durationsInMillis = items.map { entry ->
                                        when (entry) {
                                            is LoaderItem.VideoItemEntry -> entry.videoItem.duration
                                            is LoaderItem.BridgeEntry -> entry.videoItem.duration
                                        }
                                    },
                                    contentIds = it
                                )
                            }
                        }

                        // The project opens only once the download of the selected bridge ids
                        // succeeds; on error the trace is printed and nothing opens.
                        bridgeViewModel.downloadBridges(bridges.map { it.id }) {}
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                        videoLoaderViewModel.openProject(project = project)
                        // fromScheme is isCompleted, so it is true only for a project opened from
                        // a loaded stock item.
                        MediaActivity.launch(
                            context = this,
                            isNewProject = true,
                            project = project,
                            fromFacebook = fromFacebook,
                            fromStyleShortcut = isFromStyleShortcut(savedInstanceState = intent?.extras),
                            fromStore = isAutoPlayScheme(),
                            fromScheme = isCompleted
                        )
                            }, Throwable::printStackTrace)
                            .addTo(disposables)
                    },
                    {
                        // An error thrown while mapping or in the handler above ends this
                        // subscription, so later mode emissions open nothing.
                        it.printStackTrace()
                    }
                )).addTo(disposables)

        // When "mediaPath" is present, the first item list is taken once and the entry with that
        // exact path is selected.
        getMediaPath(savedInstanceState = intent?.extras)?.run {
                videoLoaderViewModel.loadVideoItems(MediaPickerViewModel.FilterType2.ALL, SpecialVideoItem.BLANK)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        it.find { item ->
                            item as LoaderItem.VideoItemEntry
                            item.videoItem.path == this
                        }?.run {
                            videoLoaderViewModel.selectItem(this)
                        }
                    }.addTo(disposables)
        }

        // Only Facebook launches finish on a RefreshEvent, including the one onBackPressed posts.
        if (fromFacebook) {
            EventBus.observe(RefreshEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        finish()
                    }.addTo(disposables)
        }

        // Every launch finishes on a CloseEvent.
        EventBus.observe(CloseEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    finish()
                }.addTo(disposables)
    }

    override fun onDestroy() {
        // Disposed first so no callback runs while the router state is reset below.
        disposables.dispose()

        // The router is reset only if its flow action is still of the kind captured at create; an
        // action of another kind is kept.
        if (schemeDispatcher.hasFlowAction() && !schemeDispatcher.isDifferentKind(launchMode)) {
            schemeDispatcher.reset()
        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        analyticsExecutor.logEvent(
            eventType = EventType.MAIN_ACTIVITY_PAUSE,
            param = AnalyticsParam(
                context = this
            )
        )
    }

    override fun onResume() {
        super.onResume()
        val layout = findViewById<FrameLayout>(R.id.video_loader_fragment_layout)
        // 레이아웃이 없으면 Activity 를 종료시킨다.
        if (layout == null) {
            finish()
            return
        }

        hideSystemBars(window)
        analyticsExecutor.logEvent(
            eventType = EventType.MAIN_ACTIVITY_RESUME,
            param = AnalyticsParam(
                context = this
            )
        )

        // After a stock-driven project opened, returning here starts with an empty selection.
        if (isCompleted) videoLoaderViewModel.updateSelectedItems(listOf())

        // A pending stock id is loaded and selected, and the current mode is re-emitted, which
        // opens the project. isCompleted only turns true once the load delivers; a resume while
        // the load is still running does not start another one.
        if (!isCompleted && (schemeDispatcher.consumePendingScheme() as? SchemeAction.MoveNewProject)?.stockId != null) {
            (schemeDispatcher.consumePendingScheme() as? SchemeAction.MoveNewProject)?.stockId?.takeIf { stockLoad?.isDisposed != false }?.let {
                stockLoad = bridgeViewModel.loadItem(it)
                    .subscribe({ item ->
                    videoLoaderViewModel.updateSelectedItems(listOf(item))
                    videoLoaderViewModel.emitCurrentMode()
                    isCompleted = true
                }, Throwable::printStackTrace)
                    .addTo(disposables)
            }
            // While the stock item is pending, the fragment is not attached on this resume.
            return
        }

        showFragment(
            containerId = R.id.video_loader_fragment_layout,
            tag = DaggerFragment::class.java.simpleName
        ) {
            // With the bridge active, navigating away finishes the activity directly; otherwise it
            // goes through onBackPressed, which also posts the Facebook cancel event.
            if (mediaLoaderMode.isBridgeActive) {
                MediaLoaderFragment.newInstance(mediaLoaderMode).also {
                    it.setNavigateCallback {
                        finish()
                    }
                }
            } else {
                MediaLoaderFragment.newInstance(mediaLoaderMode).also {
                    it.setNavigateCallback {
                        onBackPressed()
                    }
                }
            }
        }
    }
}
