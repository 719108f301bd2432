package com.quavetia.stuckyi.presentation.editor

import android.animation.Animator
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.Range
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import dagger.android.support.DaggerFragment
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.HostSchemeRouter
import com.quavetia.stuckyi.data.scheme.SchemeParser
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.share.VideoShareDialogFragment
import com.quavetia.stuckyi.presentation.style.StyleFragment
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.fendezo.vitacn.R.id as s
import com.fendezo.vitacn.R
import unnamed.EventBus
import unnamed.RefreshEvent
import unnamed.SubMenuFragment
import unnamed.TemplateMakerFragment
import unnamed.EventTracker
import unnamed.Quintuple
import unnamed.DeviceDetector
import unnamed.EditorRatioFragment
import android.animation.AnimatorListenerAdapter
import unnamed.AnalyticsParam
import unnamed.AnalyticsDispatcher
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.SampleProjectPrefs
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateAssetDownloader
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialogFragment
import com.quavetia.stuckyi.presentation.project.SampleProjectViewModel
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicFailureDialogFragment
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.toast.ToastFragment
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.SplashPopupViewModel
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.stack.EventStackMediator
import unnamed.AudioRepository
import unnamed.DimensionConverter
import unnamed.EpidemicLicenseDialog
import unnamed.FilterRepository
import unnamed.FilterViewModel
import unnamed.NotificationPopupFragment
import unnamed.ProgressDialogFragment
import unnamed.StickerRepository
import unnamed.StickerViewModel2
import unnamed.StoreRepository
import unnamed.TemplateRepository
import unnamed.WaveformCache
import javax.inject.Inject
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.presentation.submenu.setting.MenuSettingInfo
import com.quavetia.stuckyi.presentation.viewmodel.restoreTrims
import com.quavetia.stuckyi.presentation.viewmodel.mediaPlayInfo
import com.quavetia.stuckyi.common.view.navigator.MediaPlayerNavigator
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigatorDrawer
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import unnamed.MediaTimelineManager
import com.quavetia.stuckyi.presentation.editor.template.edit.FragmentFactory
import unnamed.ProjectEncoder
import unnamed.startProjectEncode

class MediaFragment : DaggerFragment(), unnamed.BackPressHandler {

    object RangeMapper : Function1<Range<Float>, Function1<Float, Float>> {
        override fun invoke(range: Range<Float>): Function1<Float, Float> {
            return RangeInterpolator(range)
        }
    }

    class RangeInterpolator(private val range: Range<Float>) : Function1<Float, Float> {
        override fun invoke(fraction: Float): Float {
            // Maps a 0..1 fraction linearly onto the range and caps it at the upper bound only.
            // For example, 0.2..1.0 gives 0.6 at fraction 0.5 and 1.0 at fraction 1.5, while a
            // negative fraction still falls below the lower bound.
            return ((range.upper - range.lower) * fraction + range.lower).coerceAtMost(range.upper)
        }
    }

    object ErrorLogger : Function1<Throwable, Unit> {
        override fun invoke(it: Throwable) {
            it.printStackTrace()
        }
    }

    object EditorRatioFactory : Function0<Fragment> {
        override fun invoke(): Fragment {
            return EditorRatioFragment.createInstance()
        }
    }

    @SuppressLint("HandlerLeak")
    inner class ToastHandler : Handler() {
        
        private val centerToastListener = CenterToastListener()
        private val topToastListener = TopToastListener()
        private val textOnlyToastListener = TextOnlyToastListener()

        inner class CenterToastListener : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val centerToast = findCachedView(s.center_toast) as TextView? ?: return

                // The toast stays visible while readyFlag is set, even after the fade ends, so
                // that it is not hidden while still in use.
                if (!readyFlag.get()) {
                    centerToast.visibility = View.GONE
                }
            }
        }

        inner class TopToastListener : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val topToast = findCachedView(s.top_toast) as TextView? ?: return

                // Same rule as the center toast, but keyed on encodingFlag.
                if (!encodingFlag.get()) {
                    topToast.visibility = View.GONE
                }
            }
        }

        inner class TextOnlyToastListener : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val textOnlyToast = findCachedView(s.text_only_center_toast) as TextView? ?: return

                if (!readyFlag.get()) {
                    textOnlyToast.visibility = View.GONE
                }
            }
        }

        /**
         * What 1, 3 and 4 fade out the top, center and text-only toasts. What 2 carries the export
         * result.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // fade out the top toast
                1 -> {
                    val topToast = findCachedView(s.top_toast) as TextView? ?: return
                    topToast.animate().alpha(0f).setListener(topToastListener)
                }
                // fade out the center toast
                3 -> {
                    val centerToast = findCachedView(s.center_toast) as TextView? ?: return
                    centerToast.animate().alpha(0f).setListener(centerToastListener)
                }
                // fade out the text-only center toast
                4 -> {
                    val textOnlyToast = findCachedView(s.text_only_center_toast) as TextView? ?: return
                    textOnlyToast.animate().alpha(0f).setListener(textOnlyToastListener)
                }
                // export finished: share the result or handle the failure
                2 -> {
                    // The cast is unchecked, so the sender must put a Quintuple in exactly this
                    // order: error flag, export-error flag, media Uri, duration, description.
                    val ny = msg.obj as Quintuple<Boolean, Boolean, Uri, Int, String>
                    val isErrorToast = ny.first
                    val isExportError = ny.second
                    val selectedMediaUri = ny.third
                    val duration = ny.fourth
                    val description = ny.fifth
                    // A false error flag means the export succeeded. Otherwise, a failure without
                    // the export-error flag offers a retry, and one with the flag only falls back
                    // to PLAY.
                    if (!isErrorToast) {
                        DeviceDetector.scanMedia(StuckyiApplication.appContext(), selectedMediaUri)
                        onUriSelected(selectedMediaUri)

                        // A fragment transaction committed after the state is saved throws
                        // IllegalStateException. It is caught here so the late message does not
                        // crash the app.
                        try {
                            val fromFacebook = arguments?.getBoolean("fromFacebook", false) ?: false

                            if (DebugSettings.isDebugMode()) {
                                editorViewModel.setPhase(ProjectPhase.PLAY)
                                // Posted rather than run inline, so the template maker is added
                                // after this message and the PLAY phase change have been handled.
                                MainThreadUtils.post {
                                    showTemplateMaker(selectedMediaUri)
                                }
                            } else if (fromFacebook) {
                                val isTemplateProject = editorViewModel.isTemplateMode
                                // When launched from Facebook, a refresh event with the template
                                // flag is posted instead of opening the share dialog.
                                EventBus.post(RefreshEvent(selectedMediaUri, isTemplateProject, false))
                            } else {
                                val shareMediaDialogFragment =
                                    VideoShareDialogFragment.newInstance(
                                        selectedMediaUri,
                                        duration,
                                        localPushId = description,
                                    )

                                val fragmentTransaction = childFragmentManager.beginTransaction()
                                fragmentTransaction.add(shareMediaDialogFragment, "ShareMediaDialogFragment@shareMedia")
                                fragmentTransaction.commit()

                                // Registered before executePendingTransactions runs, so the
                                // callback is in place when the dialog attaches. Closing the
                                // dialog returns the editor to PLAY.
                                shareMediaDialogFragment.setOnDestroyCallback(PlayPhaseCallback())
                                hideSaveHint(shareMediaDialogFragment)

                                childFragmentManager.executePendingTransactions()
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    } else if (!isExportError) {
                        DeviceDetector.saveToGallery(StuckyiApplication.appContext(), selectedMediaUri)
                        editorViewModel.setPhase(ProjectPhase.PLAY)
                        try {
                            ConfirmDialog.Builder(
                                requireActivity(),
                                getString(R.string.export_retry_pop_up_desc)
                            ).apply {
                                // The dialog can only be closed with one of its two buttons, so
                                // every outcome logs a retry event.
                                canceledOnTouchOutside = false
                                isCancelable = false
                                setCancelButton(getString(R.string.cancel_btn)) {
                                    analyticsLogger.logEvent(
                                        EventTracker.EventType.PROJECT_EXPORT_RETRY,
                                        AnalyticsParam(enable = false)
                                    )
                                }
                                setConfirmButton(getString(R.string.retry_btn)) {
                                    analyticsLogger.logEvent(
                                        EventTracker.EventType.PROJECT_EXPORT_RETRY,
                                        AnalyticsParam(enable = true)
                                    )

                                    val clip = editorViewModel.getMediaPlayInfos()

                                    // Retrying with no clips shows an error and stays in PLAY
                                    // instead of starting ENCODING.
                                    if (clip.isEmpty()) {
                                        displayNoMediaError()
                                        return@setConfirmButton
                                    }

                                    editorViewModel.setPhase(ProjectPhase.ENCODING)
                                }
                            }.let {
                                editorViewModel.dialogEvent.onNext(it)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // requireContext throws when the fragment is detached. That is swallowed
                        // so the phase is still reset to PLAY.
                        try {
                            DeviceDetector.saveToGallery(requireContext(), selectedMediaUri)
                        } catch (e: Exception) {
                        }
                        editorViewModel.setPhase(ProjectPhase.PLAY)
                    }
                }
            }
        }

        private fun showTemplateMaker(fileUri: Uri) {
            addChildFragment(R.id.templateMakerLayout, TemplateMakerFragment.TAG, null, {
                TemplateMakerFragment.newInstance(fileUri)
            })

            val layout = findCachedView(s.templateMakerLayout) as FrameLayout
            layout.show()
        }
    }

    inner class PlayPhaseCallback : Function0<Unit> {
        override fun invoke() {
            editorViewModel.setPhase(ProjectPhase.PLAY)
        }
    }

    /**
     * The share dialog [dialog] shows the saved video: the editor's hint bar (its snackbar) stays
     * hidden while the dialog is open and comes back once it is gone.
     */
    private fun hideSaveHint(dialog: VideoShareDialogFragment) {
        editorViewModel.snackbarEvents.onNext(com.quavetia.stuckyi.common.view.VisibilityMode.GONE)
        dialog.lifecycle.addObserver(androidx.lifecycle.LifecycleEventObserver { _, event ->
            if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) {
                editorViewModel.snackbarEvents.onNext(com.quavetia.stuckyi.common.view.VisibilityMode.VISIBLE)
            }
        })
    }

    inner class TooltipClosed(
        private val scheme: SchemeHandler?,
        private val mediator: MediaToolTipMediator,
        private val state: MediaToolTipMediator.ToolTipState
    ) : Function1<Long?, Unit> {
        override fun invoke(tick: Long?) {
            editorViewModel.seekTo(0L)

            if (scheme?.action is CategoryTarget) {
                analyticsLogger.logEvent(
                    EventTracker.EventType.PROJECT_MAIN_EDIT_POP_UP_CLOSE,
                    AnalyticsParam(
                        itemId = (state as MediaToolTipMediator.ToolTipState.SplashState).data.id
                    )
                )
            }

            mediator.dismiss()
        }
    }

    class EditorMenuFactory(
        private val type: EditorMenuType,
        private val options: EditorOptions,
        private val flag: Boolean
    ) : Function0<Fragment> {
        override fun invoke(): Fragment {
            return SubMenuFragment.create(
                type,
                options.selectedIndex,
                options.isFromTimelineLayer,
                flag
            )
        }
    }

    class StyleFactory(private val target: CategoryTarget?) : Function0<Fragment> {
        override fun invoke(): Fragment {
            // The first flag is true for both the new-project and blank-project actions, and the
            // second only for blank. A null target gives false for both.
            return StyleFragment.newInstance(
                target is SchemeAction.MoveNewProject || target is SchemeAction.MoveBlankProject,
                target is SchemeAction.MoveBlankProject,
            )
        }
    }

    object ScaleUpLambda : Function1<Float, Float> {
        override fun invoke(value: Float): Float {
            // Maps 0..1 onto 0.1..0.95. For example, 0 gives 0.1, 0.5 gives 0.525 and 1 gives
            // 0.95.
            return value * 0.85f + 0.1f
        }
    }

    object ScaleDownLambda : Function1<Float, Float> {
        override fun invoke(value: Float): Float {
            // Shrinks by 5%, so 1.0 becomes 0.95.
            return value * 0.95f
        }
    }

    inner class TooltipTapped(
        private val scheme: SchemeHandler?,
        private val mediator: MediaToolTipMediator,
        private val state: MediaToolTipMediator.ToolTipState
    ) : Function0<Unit> {
        override fun invoke() {
            // Playback is rewound to the start before the tapped action runs, just as when the
            // tooltip is closed.
            editorViewModel.seekTo(0L)

            when (val schemeAction = scheme?.action) {
                is CategoryTarget -> {
                    openScheme(schemeAction, true)

                    analyticsLogger.logEvent(
                        EventTracker.EventType.PROJECT_MAIN_EDIT_POP_UP_TAP,
                        AnalyticsParam(itemId = (state as MediaToolTipMediator.ToolTipState.SplashState).data.id)
                    )
                }
            }

            // This is matched separately from the CategoryTarget branch, so each action type is
            // checked in turn before the tooltip is hidden.
            when (val schemeAction = scheme?.action) {
                is SchemeAction.MoveWebView -> {
                    openWebView(schemeAction)
                }
            }

            mediator.hide()
        }
    }

    @Inject
    lateinit var editorViewModel: EditorViewModel2

    @Inject
    lateinit var analyticsLogger: AnalyticsDispatcher

    /** Runs the editor's tooltips one at a time; the view model sees it while the view stands. */
    val tooltipMediator = MediaToolTipMediator()

    /** What the editor screen subscribed to while it stands. */
    val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View =
        inflater.inflate(R.layout.fragment_media, container, false)

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editorViewModel.tooltipController = tooltipMediator
        if (savedInstanceState == null) openProject()
        bindMenus(view)
        if (savedInstanceState == null) openLanding()
        // The store opened from the picker over the editor (BridgeViewModel.openEditor) is in the editor state it names, as a menu's store is.
        storeRepository.editorLauncher.requests.subscribe { unnamed.StoreEditorState.reset(); unnamed.StoreEditorState.setEditorState(it.trim, it.menuType) }.addTo(disposables)
        bindProgressDialog()
        bindNotification()
        bindToast()
        bindEditPopup()
        bindExport(view)
        bindEncode()
        showPreview()
        bindEventStack(view)
        bindDecorationLayoutSizes(view)
        bindLayerFrames()
        bindTransitionMarks(view)
        editorViewModel.editorHostState.let {
            it.eventStack = eventStackMediator
            it.decorationLayout = view.findViewById(s.layout_deco)
            it.engine = com.quavetia.stuckyi.engine.EngineController(licensePath = unnamed.StoragePaths.licensePath, includeSensetimeInit = true).apply { timeListener = TransitionSeekCallback(this) }
            view.findViewById<android.view.TextureView>(s.gl_texture_view).surfaceTextureListener = it.engine!!.surfaceListener
        }
    }

    override fun onDestroyView() {
        if (editorViewModel.tooltipController === tooltipMediator) {
            editorViewModel.tooltipController = null
        }
        disposables.clear()
        editorViewModel.editorHostState.let {
            it.engine?.release()
            it.engine = null
            it.decorationLayout = null
            it.eventStack = null
        }
        editorViewModel.trimManager.setEventStackMediator(null)
        editorViewModel.mediaRepository.setListener(null)
        super.onDestroyView()
    }

    /**
     * Puts the project of the arguments into the editor: the items of a project made just now
     * become its clips; a saved project gets its clips and layers back as they were saved.
     */
    private fun openProject() {
        arguments?.takeIf { it.containsKey("projectId") }?.let { return openSample(it.getLong("projectId")) }
        val project = arguments?.getParcelable<com.quavetia.stuckyi.data.local.model.Project>("project") ?: return
        editorViewModel.project = project
        editorViewModel.projectId = project.id
        // The factory's first flag tells that the project was made just now.
        editorViewModel.isNewProject = requireArguments().getBoolean("autoPlay")
        if (editorViewModel.isNewProject) BridgeIdsHandler(this).invoke(project.items.mapNotNull { it.stockInfo?.id })
        val repository = editorViewModel.mediaRepository
        val loaded: Single<Pair<List<MediaPlayInfo>, List<Trim<*>>>> = if (editorViewModel.isNewProject) {
            Single.fromCallable {
                repository.createMediaPlayInfos(project.items.map { MediaTimelineManager.Request(it.path, it.type, stockInfo = it.stockInfo, duration = it.duration) }) to emptyList<Trim<*>>()
            }.subscribeOn(Schedulers.io())
        } else {
            RxJavaBridge.toV2Single(editorViewModel.projectRepository.loadProjectTrim(project.id)).map { it.mediaPlayInfoList to it.trims.toList() }
        }
        loaded.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (infos, trims) ->
                repository.replaceAllMediaPlayInfos(infos)
                editorViewModel.frameThumbnailProvider.load(infos, false) // the clips' frames the timeline and the blur list show
                editorViewModel.restoreTrims(trims)
                editorViewModel.initMediaCompleted().onNext(Unit)
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /**
     * A sample (MediaActivity.launchSample, by its template id): its pack is downloaded and loaded as a template's is, its
     * clips become the editor's, and the pack's own media is copied to the sample storage (copySampleSourceFiles).
     */
    private fun openSample(templateId: Long) {
        val host = com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateLoaderHost(editorViewModel, downloader)
        templateLoader.setCutOffProvider(host)
        templateLoader.setDecorationListener(host)
        templateLoader.setMediaInfoProvider(host)
        templateRepository.getTemplate(templateId).subscribeOn(Schedulers.io()).map { it.version ?: 0L }
            .flatMapMaybe { version -> downloader.downloadTemplateContents(templateId, version, null, null, null).map { version } }
            .flatMap { version ->
                downloader.templateMetaLoader(templateId, null)
                    .flatMapMaybe { templateAssetDownloader.downloadTemplate(it, com.quavetia.stuckyi.presentation.editor.template.edit.TemplateErrorFunction, null) }
                    .flatMap { templateLoader.loadTemplate(it) }.map { version to it }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (version, result) ->
                editorViewModel.projectRepository.copySampleSourceFiles(result.infos, editorViewModel.getTrims(), templateId, version, result.templateMeta.directoryPath)
                editorViewModel.mediaRepository.replaceAllMediaPlayInfos(result.infos)
                editorViewModel.frameThumbnailProvider.load(result.infos, false)
                editorViewModel.initMediaCompleted().onNext(Unit)
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /** The editor's menu bar: the menus shown by default, in their order; a tap opens the menu. */
    private fun bindMenus(view: View) {
        val adapter = ToolTipAdapter(Glide.with(this), false)
        adapter.submitList(EditorMenuType.values().filter { it.isDefaultVisible && it.sortIndex >= 0 }.sortedBy { it.sortIndex }.map {
            EditorMenuItem(it.id, it, EditorMenuType.getButtonLabel(it), R.drawable.btn_editor_menu, MenuSettingInfo(false, it.sortIndex))
        })
        (view.findViewById<View>(s.editor_menu_rv) as RecyclerView).adapter = adapter
        adapter.holderEvents.subscribe { holder -> openMenu(adapter.items[holder.bindingAdapterPosition].type) }.addTo(disposables)
    }

    /**
     * Opens the menu of [type] over the menu bar (the transition menu on the clip [selectedHash], else the clip before the selected one; ratio, filter, the
     * single clip tools, style and favorites in their own screens; a landing's menu as [landing] makes it); the back key closes it again.
     */
    fun openMenu(type: EditorMenuType, selectedHash: Int? = null, landing: (() -> Fragment)? = null) {
        editorViewModel.setMenuType(type)
        if (type == EditorMenuType.COVER) return addChildFragment(s.cover_fragment, com.quavetia.stuckyi.presentation.cover.CoverFragment.tag(), null, CoverFragmentFactory)
        val supplier = landing ?: when (type) {
            EditorMenuType.TRANSITION -> HashFragmentFactory(EditorOptions().apply { selectedIndex = selectedHash }, this)
            EditorMenuType.RATIO -> EditorRatioFactory
            EditorMenuType.FILTER -> TrimMenuFragmentFactory(this, null)
            EditorMenuType.CUSTOM_FILTER, EditorMenuType.MEDIA_SPEED, EditorMenuType.MEDIA_AUDIO_AMPLIFICATION,
            EditorMenuType.CANVAS_ROTATE, EditorMenuType.CANVAS_SCALE -> MenuFragmentFactory(type, this)
            EditorMenuType.STYLE -> StyleFactory(null)
            EditorMenuType.FAVORITE -> EditorFragmentFactory
            else -> EditorMenuFactory(type, EditorOptions(), false)
        }
        // The text, sticker and mosaic menus cover the editor: their decoration layer lies over the preview's video, their controls below it.
        val container = if (type == EditorMenuType.TEXT || type == EditorMenuType.STICKER || type == EditorMenuType.MOSAIC) s.fullSubMenuLayout else s.subMenuLayout
        addChildFragment(container, type.name, type.name, supplier)
    }

    /** The editor's clip strip: a tap on the transition mark between two clips opens the transition menu on that boundary. */
    private fun bindTransitionMarks(view: View) {
        val strip = TimelineNavigatorDrawer(view.findViewById(s.timeline_view), EditorMenuType.TRANSITION, MediaPlayerNavigator(editorViewModel))
        strip.bindPlayer(editorViewModel.frameThumbnailProvider)
        strip.setOnTransitionSelectListener { hash -> openMenu(EditorMenuType.TRANSITION, hash) }
        editorViewModel.mediaPlayInfo.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ strip.setMediaInfo(it); strip.redraw() }, Throwable::printStackTrace).addTo(disposables)
    }

    /**
     * The back key goes to the screen on top of the editor's back stack (a menu, the export settings):
     * a BackPressHandler answering false has closed its own tool; otherwise that screen is closed.
     * With none open the editor lets it through (MediaActivity then saves and closes).
     */
    override fun onBackPressed(): Boolean {
        val count = childFragmentManager.backStackEntryCount
        if (count == 0) return true
        val top = childFragmentManager.findFragmentByTag(childFragmentManager.getBackStackEntryAt(count - 1).name)
        if ((top as? unnamed.BackPressHandler)?.onBackPressed() != false) childFragmentManager.popBackStack()
        return false
    }

    /** The view with [id] in this fragment's layout, or null before the view is made. */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    /** Set while a center toast is shown again before the last one faded out: the fade then leaves it on screen. */
    val readyFlag = java.util.concurrent.atomic.AtomicBoolean(false)

    /** Set while the export runs: the top toast that tells of it stays on screen. */
    val encodingFlag = java.util.concurrent.atomic.AtomicBoolean(false)

    /**
     * Adds the fragment [supplier] makes into [containerViewId] under [tag], unless one stands
     * there already; with [backStackName] the back key takes it off again.
     */
    fun addChildFragment(containerViewId: Int, tag: String, backStackName: String?, supplier: () -> Fragment) {
        if (childFragmentManager.findFragmentByTag(tag) != null) return
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(containerViewId, supplier.invoke(), tag)
        backStackName?.let { transaction.addToBackStack(it) }
        transaction.commit()
    }

    /** An export was asked for with no clip in the project: the editor says so and stays in play. */
    fun displayNoMediaError() {
        editorViewModel.showToast(getString(R.string.export_no_media_toast_desc))
    }

    /** The project was exported to [uri]: the editor's caller gets it as the result. */
    fun onUriSelected(uri: Uri) {
        activity?.setResult(android.app.Activity.RESULT_OK, android.content.Intent().setData(uri))
    }

    /** Opens the page [action] names in the app's web view. */
    fun openWebView(action: SchemeAction.MoveWebView) {
        val intent = android.content.Intent(requireActivity(), com.quavetia.stuckyi.common.view.SimpleWebViewActivity::class.java)
        intent.putExtra("title", action.title ?: "")
        intent.putExtra("url", action.url)
        intent.putExtra("isModal", action.isModal)
        startActivity(intent)
    }

    /**
     * Opens the style screen for the category [target] names (a new or blank project starts from
     * it) in the editor's menu area, unless it is open already; with [addToBackStack] the back key
     * closes it again.
     */
    fun openScheme(target: CategoryTarget, addToBackStack: Boolean) {
        addChildFragment(R.id.subMenuLayout, StyleFragment.TAG, if (addToBackStack) StyleFragment.TAG else null, StyleFactory(target))
    }

    /**
     * The editor opened for a pending scheme with a landing (a new project's link, MainActivity.startWithLanding) opens
     * the menu the landing names: style (HostSchemeRouter.One) through [openScheme], the others by the router's and
     * SchemeParser's landing codes; the sticker, text and effect menus open in landing mode on their chooser or text
     * creator, whose screen takes up the landing's item.
     */
    private fun openLanding() {
        // A music link (or a music landing: a music pack's use) opens the sound menu and, as its music button does, the
        // music picker, which takes the link's tab (or the landing's category or sound) up.
        val pending = schemeHandler.consumePendingScheme()
        if (pending is SchemeAction.MoveMusicTab || (pending as? CategoryTarget)?.landing == SchemeParser.LANDING_MUSIC) {
            openMenu(EditorMenuType.SOUND)
            view?.post { (childFragmentManager.findFragmentByTag(EditorMenuType.SOUND.name) as? unnamed.AudioEditorFragment)?.onItemSelected(unnamed.EditorMenuItem.MusicButton()) }
            return
        }
        val target = pending as? CategoryTarget ?: return
        if (target.landing == SchemeParser.LANDING_STYLE) return openScheme(target, true)
        mapOf(HostSchemeRouter.stickerLandingPosition to EditorMenuType.STICKER, SchemeParser.LANDING_TEXT to EditorMenuType.TEXT,
            SchemeParser.LANDING_EFFECT to EditorMenuType.EFFECT, HostSchemeRouter.filterLandingPosition to EditorMenuType.FILTER,
            SchemeParser.LANDING_COVER to EditorMenuType.COVER,
            SchemeParser.LANDING_TRANSITION to EditorMenuType.TRANSITION, SchemeParser.LANDING_VOICE_CHANGER to EditorMenuType.VOICE_CHANGE)[target.landing]?.let {
            // The filter menu is a clip's: it opens on the clip under the playhead once the project's clips are in.
            if (it == EditorMenuType.FILTER) {
                editorViewModel.initMediaCompleted().take(1).subscribe { _ -> editorViewModel.setSelectedInfo(editorViewModel.getPlayingMediaPlayInfo()?.hash); openMenu(it) }.addTo(disposables)
                return
            }
            openMenu(it, landing = mapOf(EditorMenuType.STICKER to StickerMenuFragmentFactory(true), EditorMenuType.TEXT to TextMenuFragmentFactory(true), EditorMenuType.EFFECT to EffectMenuFragmentFactory(true))[it])
        }
    }

    // ===== What Dagger gives the editor (MediaFragment_MembersInjector), its progress dialog, its edit popup =====

    @Inject
    lateinit var contentsDownloadMediator: MediaDownloadManager

    @Inject
    lateinit var downloader: ContentDownloader

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var audioRepository: AudioRepository

    @Inject
    lateinit var storeRepository: StoreRepository

    @Inject
    lateinit var templateRepository: TemplateRepository

    @Inject
    lateinit var stickerViewModel: StickerViewModel2

    @Inject
    lateinit var stickerRepository: StickerRepository

    @Inject
    lateinit var filterViewModel: FilterViewModel

    @Inject
    lateinit var backgroundViewModel: BackgroundViewModel

    @Inject
    lateinit var eventStackMediator: EventStackMediator

    @Inject
    lateinit var stackMediator: EventStackMediator

    @Inject
    lateinit var editorPrefs: AppPreferences

    @Inject
    lateinit var filterRepository: FilterRepository

    @Inject
    lateinit var templateAssetDownloader: TemplateAssetDownloader

    @Inject
    lateinit var stickerTrimViewModel: StickerTrimViewModel

    @Inject
    lateinit var sampleProjectPrefs: SampleProjectPrefs

    @Inject
    lateinit var videoThumbnailCache: VideoThumbnailCache

    @Inject
    lateinit var glideRequestManager: RequestManager

    @Inject
    lateinit var effectAdjuster: EffectAdjustViewModel

    @Inject
    lateinit var bridgeViewModel: BridgeViewModel

    @Inject
    lateinit var mediaPickerViewModel: MediaPickerViewModel

    @Inject
    lateinit var soundPickerViewModel: SoundPickerViewModel

    @Inject
    lateinit var splashPopupViewModel: SplashPopupViewModel

    @Inject
    lateinit var sampleProjectViewModel: SampleProjectViewModel

    @Inject
    lateinit var dimensionConverter: DimensionConverter

    @Inject
    lateinit var debugSettings: DebugSettings

    @Inject
    lateinit var waveformCache: WaveformCache

    @Inject
    lateinit var templateLoader: TemplateLoader

    @Inject
    lateinit var schemeHandler: SchemeRouter2

    @Inject
    lateinit var toastState: LazyFragmentProvider<ToastFragment>

    @Inject
    lateinit var progressDialogProvider: LazyFragmentProvider<ProgressDialogFragment>

    @Inject
    lateinit var epidemicState: LazyFragmentProvider<EpidemicFailureDialogFragment>

    @Inject
    lateinit var notificationPopupProvider: LazyFragmentProvider<NotificationPopupFragment>

    @Inject
    lateinit var editorSubject: LazyFragmentProvider<ProgressDialogFragment>

    @Inject
    lateinit var popupBannerProvider: LazyFragmentProvider<PopupBannerDialogFragment>

    @Inject
    lateinit var loaderState: LazyFragmentProvider<VideoLoaderDialog>

    @Inject
    lateinit var playbackState: LazyFragmentProvider<EpidemicLicenseDialog>

    /** The view model's progress dialog state: shown with its display while set to show, else dismissed. */
    private fun bindProgressDialog() {
        editorViewModel.progressDialog
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ display ->
                val host = progressDialogProvider.create(childFragmentManager)
                if (display.show) {
                    host.show(DisplayApplier(display))
                } else {
                    host.dismiss()
                }
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /** The view model's notices (a sound extraction refused or failed ...) show in the notification popup. */
    private fun bindNotification() {
        editorViewModel.stateFlow
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data -> notificationPopupProvider.create(childFragmentManager).show { it.setNotificationData(data) } }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /**
     * The view model's toasts: a top, center or text-only one in the editor's own views, faded out
     * after its time (messages 1, 3, 4 of [handler]); a bubble in the toast dialog.
     */
    private fun bindToast() {
        editorViewModel.toastSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ display ->
                val (id, fadeOut) = when (display.type) {
                    ToastDisplay.DisplayType.TOP -> s.top_toast to 1
                    ToastDisplay.DisplayType.CENTER -> s.center_toast to 3
                    ToastDisplay.DisplayType.CENTER_TEXT_ONLY -> s.text_only_center_toast to 4
                    ToastDisplay.DisplayType.BUBBLE -> {
                        val host = toastState.create(childFragmentManager)
                        if (display.show) host.show { it.setDisplay(display) } else host.getFragment()?.setDisplay(display)
                        return@subscribe
                    }
                }
                val toast = findCachedView(id) as TextView? ?: return@subscribe
                handler.removeMessages(fadeOut)
                if (!display.show) {
                    handler.sendEmptyMessage(fadeOut)
                    return@subscribe
                }
                toast.animate().cancel()
                toast.text = display.desc
                toast.alpha = 1f
                toast.visibility = View.VISIBLE
                if (display.displayMills > 0) handler.sendEmptyMessageDelayed(fadeOut, display.displayMills)
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /** The first edit popup the server has for the editor shows once, as a popup banner over it, once the terms are agreed (as the home screen's popups). */
    private fun bindEditPopup() {
        tooltipMediator.onShow = { state ->
            if (state is MediaToolTipMediator.ToolTipState.SplashState) {
                TooltipClickAction(this, state, tooltipMediator).invoke()
            }
        }
        StuckyiApplication.instance.privacyAgreeEvent.filter { it }.firstElement()
            .flatMap { splashPopupViewModel.splashResultsSubject.filter { it.isNotEmpty() }.firstElement() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ results ->
                tooltipMediator.bind(viewLifecycleOwner, results.first())
                tooltipMediator.showSplashTip()
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    // export
    private val exportResolutionTag = "ExportResolutionFragment"

    /** Opens the export settings (resolution and fps) over the menu bar, unless they are open already. */
    fun openExportResolution() {
        addChildFragment(s.subMenuLayout, exportResolutionTag, exportResolutionTag, FragmentFactory)
    }

    /**
     * The export button opens the export settings, and with them open exports; their back step (the back key or a tap beside them) closes them.
     * Channels whose music licence failed (or none, to put in accounts) open the account page, whose export checks them again.
     */
    private fun bindExport(view: View) {
        view.findViewById<View>(s.export).setOnClickListener { if (childFragmentManager.findFragmentByTag(exportResolutionTag) == null) openExportResolution() else startExport() }
        editorViewModel.failedChannels.observeOn(AndroidSchedulers.mainThread()).subscribe({ channels ->
            epidemicState.create(childFragmentManager).show { it.setParams(EpidemicFailureDialogFragment.Params(channels, true)) }
        }, Throwable::printStackTrace).addTo(disposables)
        editorViewModel.getBackPressSubject().observeOn(AndroidSchedulers.mainThread()).subscribe {
            childFragmentManager.popBackStack(exportResolutionTag, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }.addTo(disposables)
    }

    // ===== The preview =====

    /** The editor's preview (its player view) in the player area above the menus. */
    private fun showPreview() {
        addChildFragment(s.player_area, unnamed.PreviewPlayerFragment.logTag, null) { unnamed.PreviewPlayerFragment.newInstance() }
    }

    /**
     * The layers of each frame: on each frame the player draws (requestRefresh) and on each seek,
     * the layers of the clip under the play head are built into its expression group, published
     * on resultFlow with the surface size and handed to the engine. One drawer controller stands
     * per editor view; its drawers are released on the engine's thread when the view goes.
     */
    private fun bindLayerFrames() {
        val viewModel = editorViewModel
        val controller = unnamed.TrimDrawerController(viewModel.getSurfaceSize()) { viewModel.findMediaPlayInfo(it) }
        io.reactivex.Observable.merge(viewModel.requestRefresh.map { viewModel.frameCounter.get() }, viewModel.seekSubject)
            .observeOn(AndroidSchedulers.mainThread())
            .concatMapMaybe { timeUs ->
                val info = viewModel.getPlayingMediaPlayInfo() ?: return@concatMapMaybe io.reactivex.Maybe.empty()
                controller.surfaceSize = viewModel.getSurfaceSize()
                viewModel.trimManager.buildPlaybackSnapshotSingle(info, timeUs, false, null, null, viewModel.coverTrimTypes.value!!)
                    .flatMap { controller.createExpressionGroupSingle(it, viewModel.trimManager.yuvDataCache, timeUs) }.toMaybe()
            }
            .subscribe({ group ->
                viewModel.resultFlow.onNext(group to controller.surfaceSize)
                getEditorEngine()?.run { setTrims(group.groupDrawerTrimExpression); requestRender() }
            }, Throwable::printStackTrace)
            .addTo(disposables)
        disposables.add(io.reactivex.disposables.Disposables.fromAction { getEditorEngine()?.queueEngineRunnable { controller.release() } })
    }

    // ===== The encode =====

    /** Takes the export's end (message 2) and fades the editor's toasts; made with the fragment, on the main thread, whose looper it takes. */
    val handler = ToastHandler()

    /** The encode that runs now, held until its end is handled. */
    val encodeTracker = EncodeTracker()

    /** The text-to-speech characters of this project already charged by an export; the next export charges only what was added. */
    var selectedMenuIndex = 0

    val pendingMenuId: Int? get() = selectedMenuIndex

    /** The preview's engine, which draws the frames the encoder writes; null while no preview stands. */
    fun getEditorEngine(): com.quavetia.stuckyi.engine.EngineController? = editorViewModel.editorHostState.engine

    /** Draws [group] over the preview, or nothing with null. */
    fun handleMediaCommand(group: com.quavetia.plugin.media.model.component.trimExpression.GroupDrawerTrimExpression?) {
        getEditorEngine()?.setTrims(listOfNotNull(group))
    }

    fun seekToPosition() {
        editorViewModel.seekTo(0L)
    }

    /** Holds the running encoder and its cancel; release() lets them go once its end was handled. */
    class EncodeTracker {
        var encoder: ProjectEncoder? = null

        /** The progress dialog's cancel: stops the sound and ends the encode as cancelled. */
        var onCancel: (() -> Boolean)? = null

        /** The player's frames handed to the engine, which draws each into the encoder. */
        var frames: io.reactivex.disposables.Disposable? = null

        fun release() {
            encoder = null
            onCancel = null
            frames?.dispose()
            frames = null
        }
    }

    /**
     * The export button with the export settings open: they close and the project is encoded with them. A project with
     * Epidemic sounds first asks for their licence on the user's channel accounts (the licence popup).
     */
    private fun startExport() {
        childFragmentManager.popBackStack(exportResolutionTag, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val recordingIds = editorViewModel.audioTrims.filter { it.source.internalSourceType == AudioTrim.InternalSourceType.EPIDEMIC }
            .mapNotNull { it.source.epidemicRecordingId }
        if (recordingIds.isEmpty()) return editorViewModel.setPhase(ProjectPhase.ENCODING)
        val channels = EpidemicChannel.Platform.values()
            .flatMap { platform -> editorViewModel.audioRepository.getEpidemicAccounts(platform).map { EpidemicChannel(it, platform) } }
        playbackState.create(childFragmentManager).show { it.setParams(EpidemicLicenseDialog.Params(channels.toSet(), recordingIds)) }
    }

    /** The editor going to ENCODING (the export, or its retry) starts the encode. */
    private fun bindEncode() {
        editorViewModel.phaseSubject.distinctUntilChanged()
            .filter { it == ProjectPhase.ENCODING }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ startEncode() }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /**
     * Encodes the project through [startProjectEncode] with the preview engine, the progress in the
     * caption. Its end comes back through [EncodeResultCallback].
     */
    private fun startEncode() {
        if (encodeTracker.encoder != null) return
        val infos = editorViewModel.getMediaPlayInfos()
        if (infos.isEmpty()) {
            displayNoMediaError()
            editorViewModel.setPhase(ProjectPhase.PLAY)
            return
        }
        startProjectEncode(requireContext(), editorViewModel, infos, getEditorEngine(), "export", start = { encoder, outputUri, resolution, _ ->
            encoder.completionListener = EncodeResultCallback(null, this, resolution, outputUri, 0f)
            encodeTracker.encoder = encoder
        }, progress = { encoder, durationUs ->
            { timestampUs ->
                val progress = (timestampUs.toFloat() / durationUs).coerceIn(0f, 1f)
                editorViewModel.progressSubject2.accept(progress)
                MainThreadUtils.post {
                    if (encodeTracker.encoder === encoder) {
                        editorViewModel.setCaptionState(true, getString(R.string.save_loading_title) + (progress * 100).toInt() + "%", progress = progress, onCancel = encodeTracker.onCancel)
                    }
                }
            }
        }, cancel = { finishing, audioMixer ->
            encodeTracker.onCancel = ConditionalStopAction(finishing, audioMixer, this)
            editorViewModel.setCaptionState(true, getString(R.string.save_loading_title), onCancel = encodeTracker.onCancel)
        }, frames = { encoder, draw ->
            if (encodeTracker.encoder === encoder) encodeTracker.frames = editorViewModel.player.drainTimelineSubject.subscribe(draw)
        })
    }

    companion object {
        const val TAG = "MediaFragment"

        /** The editor of the saved project with [id]. */
        fun createById(id: Long): MediaFragment = MediaFragment().apply {
            arguments = android.os.Bundle().apply { putLong("projectId", id) }
        }

        /** The editor of [project], with how it opens. */
        fun createForProject(
            project: com.quavetia.stuckyi.data.local.model.Project,
            autoPlay: Boolean,
            shouldRestoreVolume: Boolean,
            needHandleEditInfo: Boolean,
            needPipelineEnabledCheck: Boolean,
            needMediaSyncRatio: Boolean
        ): MediaFragment = MediaFragment().apply {
            arguments = android.os.Bundle().apply {
                putParcelable("project", project)
                putBoolean("autoPlay", autoPlay)
                putBoolean("shouldRestoreVolume", shouldRestoreVolume)
                putBoolean("needHandleEditInfo", needHandleEditInfo)
                putBoolean("needPipelineEnabledCheck", needPipelineEnabledCheck)
                putBoolean("needMediaSyncRatio", needMediaSyncRatio)
            }
        }
    }

    /**
     * The editor's undo stack: the trim stores record their edits into it once the project is
     * loaded, each kept edit closes a step, and the undo bar's buttons step back and forth.
     */
    private fun bindEventStack(view: View) {
        val stack = eventStackMediator
        val restorer = MediaStackRestorer(editorViewModel)
        stack.setTrimsProvider { (editorViewModel.getTrims() + editorViewModel.trimManager.collectAllTrims()).distinctBy { it.id } }
        stack.setStackHandler { frame, _, _, onFinish -> restorer(frame, onFinish) }
        stack.setOnRestore(restorer)
        editorViewModel.trimManager.setEventStackMediator(stack)
        // The clips too: the main track tells the stack of each clip it lays out, changes or takes off.
        stack.setMediaInfoProvider { editorViewModel.getMediaPlayInfos() }
        stack.setOrderMapper { hash -> editorViewModel.findMediaPlayInfo(hash)?.let { editorViewModel.mediaRepository.findPreviousMediaPlayInfo(it)?.hash } }
        editorViewModel.mediaRepository.setListener(stack)
        editorViewModel.initMediaCompleted().subscribe { stack.startRecording() }.addTo(disposables)
        editorViewModel.stackChanges.subscribe { stack.commitState(it) }.addTo(disposables)
        val undoLayout = view.findViewById<com.quavetia.stuckyi.common.view.UndoLayout>(s.undo_layout)
        undoLayout.undoClick.subscribe { stack.undo() }.addTo(disposables)
        undoLayout.redoClick.subscribe { stack.redo() }.addTo(disposables)
        stack.undoFlowable().subscribe { undoLayout.setUndoEnabled(it.isAvailable()) }.addTo(disposables)
        stack.redoFlowable().subscribe { undoLayout.setRedoEnabled(it.isAvailable()) }.addTo(disposables)
    }

    /**
     * The decoration layer over the preview takes its sizes each time the video surface changes:
     * its own (the view size) and the surface's (the canvas at its ratio) centered in it.
     */
    private fun bindDecorationLayoutSizes(view: View) {
        val layout = view.findViewById<com.quavetia.stuckyi.ui.decoration.view.DecorationLayout>(s.layout_deco)
        editorViewModel.surfaceSize
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ size ->
                layout.viewWidth = layout.width
                layout.viewHeight = layout.height
                layout.surfaceWidth = size.width
                layout.surfaceHeight = size.height
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }
}
