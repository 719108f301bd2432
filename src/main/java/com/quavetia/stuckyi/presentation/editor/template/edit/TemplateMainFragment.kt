package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.trimExpression.GroupDrawerTrimExpression
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.view.AppNavigationBar
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.data.template.converter.model.TemplateInfoIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.engine.EngineController
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import dagger.android.support.DaggerFragment
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.BackPressHandler
import unnamed.PreviewPlayerFragment
import unnamed.ProgressDialogFragment
import unnamed.ProjectNoticeManager
import unnamed.startProjectEncode
import unnamed.StoragePaths
import unnamed.TemplateTrimFragment
import unnamed.TextureCache4
import unnamed.UserAgentBuilder
import unnamed.VideoLoaderDialogFragment

/**
 * The template editing screen: it plays the template with the user's media, lists the template's
 * media slots (base clips, PIP layers, texts) in tabs, and exports the result. Subclasses load the
 * template meta (freshly downloaded, or saved earlier) and say where the screen goes back to.
 */
abstract class TemplateMainFragment : DaggerFragment(), BackPressHandler, TemplateCutOffMediator.Host {

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var debugSettings: DebugSettings

    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var projectNoticeManager: ProjectNoticeManager

    @Inject
    lateinit var progressDialogProvider: LazyFragmentProvider<ProgressDialogFragment>

    @Inject
    lateinit var glideRequestManager: RequestManager

    @Inject
    lateinit var schemeRouter: SchemeRouter2

    @Inject
    override lateinit var segmentationController: SegmentationViewModel

    @Inject
    lateinit var downloader: ContentDownloader

    @Inject
    lateinit var userAgentBuilder: UserAgentBuilder

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var templateLoader: TemplateLoader

    @Inject
    lateinit var templateStickerDownloader: TemplateAssetDownloader

    @Inject
    lateinit var templateViewModel: TemplateEditViewModel

    @Inject
    lateinit var videoLoaderDialogProvider: LazyFragmentProvider<VideoLoaderDialogFragment>

    /** Subscriptions that live as long as the screen's view. */
    val lifecycleDisposables = CompositeDisposable()

    /** The error or retry dialog on screen, if any; dismissed with the view. */
    var progressDialog: ConfirmDialog? = null

    val mainMediaListAdapter: TemplateMediaAdapter by lazy { TemplateMediaAdapter(glideRequestManager) }

    val pipAdapter: TemplateMediaAdapter by lazy { TemplateMediaAdapter(glideRequestManager) }

    /** The text tab's list: the template's texts as the loader reports them, each shown with the clip under its start. */
    val decorationTrimAdapter: DecorationTrimAdapter by lazy {
        DecorationTrimAdapter(glideRequestManager) { timeUs -> mediaViewModel.getMediaPlayInfos().firstOrNull { it.containsTimeline(timeUs) } }
    }

    /** The PIP layers of the template, ordered by their start on the timeline. */
    val pipTrims = mutableListOf<PipTrim>()

    /** Receives the end of an export (what 2) on the main thread. */
    internal val encodeEndHandler: EncodeEndHandler by lazy { EncodeEndHandler(this) }

    /** The renderer that draws the template for the preview and into the export. */
    val mediaSurfaceRenderer = EngineController(licensePath = StoragePaths.licensePath, includeSensetimeInit = true)

    override val engine: EngineController
        get() = mediaSurfaceRenderer

    override val viewModel: EditorViewModel2
        get() = mediaViewModel

    override val trimController: TextureCache4? = null

    /** Cuts out the template's cut-out tracks, with this screen as its host. */
    val cutOffMediator: TemplateCutOffMediator by lazy { TemplateCutOffMediator(this).also { it.host = this } }

    /** What TemplateLoader loads the template into: the editor's view model and what it holds. */
    val loaderHost: EditorTemplateLoaderHost by lazy {
        object : EditorTemplateLoaderHost(mediaViewModel, downloader, { cutOffMediator }) {
            // The screen's editor starts with no clips: the template's clips become its clips.
            override fun loadMediaInfosWithMeta(mediaInfos: List<MediaPlayInfo>, templateMeta: TemplateMeta, setFilterStrength: ((Float) -> Float)?): Maybe<Pair<List<MediaPlayInfo>, TemplateMeta>> {
                mediaViewModel.mediaRepository.replaceAllMediaPlayInfos(mediaInfos)
                return super.loadMediaInfosWithMeta(mediaInfos, templateMeta, setFilterStrength)
            }

            // The loader reports each text of the template (not the fixed ones) here: the text tab lists it.
            override fun applyTrim(trim: DecorationTrim) {
                decorationTrimAdapter.addTrim(trim)
                decorationTrimAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_template_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The template loads into the editor behind this screen.
        templateLoader.setCutOffProvider(loaderHost)
        templateLoader.setDecorationListener(loaderHost)
        templateLoader.setMediaInfoProvider(loaderHost)
        // The template's texts and stickers are laid out on the screen's decoration layer.
        mediaViewModel.editorHostState.decorationLayout = findCachedView(ViewIds.layout_deco) as DecorationLayout
        // The loader host binds the template's textures and effects through the host's engine: this screen's renderer.
        mediaViewModel.editorHostState.engine = mediaSurfaceRenderer
        bindLists()
        bindTabs()
        subscribeNavigation()
        showPreview(view)
        subscribeExport()
        subscribeTemplateMeta()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lifecycleDisposables.clear()
        encodeEndHandler.removeCallbacksAndMessages(null)
        templateLoader.setCutOffProvider(null)
        templateLoader.setDecorationListener(null)
        templateLoader.setMediaInfoProvider(null)
        mediaViewModel.editorHostState.decorationLayout = null
        mediaViewModel.editorHostState.engine = null
    }

    /** Loads the template meta into the screen: the subclass knows where it comes from. */
    abstract fun subscribeTemplateMeta()

    /** Leaves the screen for the page it came from. */
    abstract fun finishHost()

    /** The navigation bar's back arrow leaves the screen. */
    open fun subscribeNavigation() {
        (findCachedView(ViewIds.app_navigation_bar) as AppNavigationBar).navigateClick
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ finishHost() }, { it.printStackTrace() })
            .addTo(lifecycleDisposables)
    }

    open fun findCachedView(id: Int): View? = view?.findViewById(id)

    open fun clearViewCache() {
    }

    /** An open trim page takes the back press first (it closes); otherwise the screen is left. */
    override fun onBackPressed(): Boolean {
        (childFragmentManager.findFragmentByTag(TemplateTrimFragment.tag) as BackPressHandler?)?.onBackPressed() ?: finishHost()
        return true
    }

    private fun bindLists() {
        listOf(ViewIds.media_list to mainMediaListAdapter, ViewIds.pip_trim_list to pipAdapter, ViewIds.text_trim_list to decorationTrimAdapter).forEach { (id, adapter) ->
            (findCachedView(id) as RecyclerView).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                this.adapter = adapter
            }
        }
        // A tapped slot becomes the selected track, and the picker opens to replace its media; the
        // selected slot (marked for edit) tapped again opens its trim page.
        listOf(mainMediaListAdapter, pipAdapter).forEach { adapter ->
            adapter.clickSubject
                .filter { holder -> holder.adapterPosition >= 0 }
                .subscribe({ holder ->
                    adapter.items?.getOrNull(holder.adapterPosition)?.let { item ->
                        templateViewModel.selectedTrackSubject.onNext(item.trackModel)
                        if (item.hasId(adapter.selectedId)) {
                            childFragmentManager.beginTransaction()
                                .add(R.id.trim_fragment_area, TemplateTrimFragment.newInstance(null), TemplateTrimFragment.tag)
                                .addToBackStack(TemplateTrimFragment.tag)
                                .commit()
                        } else {
                            adapter.selectedId = item.trackModel.mediaHashId
                            templateViewModel.showVideoLoadDialog.onNext(Unit)
                        }
                    }
                }, { it.printStackTrace() })
                .addTo(lifecycleDisposables)
        }
    }

    /** The video, PIP and text tabs each show their own list and underline. */
    private fun bindTabs() {
        val tabs = listOf(
            Triple(ViewIds.video_tap_layout, ViewIds.video_tap_underline, ViewIds.media_list),
            Triple(ViewIds.pip_trim_tap, ViewIds.pip_trim_tap_underline, ViewIds.pip_tap_layout),
            Triple(ViewIds.text_trim_tap, ViewIds.text_trim_tap_underline, ViewIds.text_tap_layout),
        )
        tabs.forEach { (tabId, _, _) ->
            findCachedView(tabId)?.clicks()
                ?.subscribe {
                    tabs.forEach { (otherTab, underline, content) ->
                        if (otherTab == tabId) {
                            findCachedView(underline)?.show()
                            findCachedView(content)?.show()
                        } else {
                            findCachedView(underline)?.setGone()
                            findCachedView(content)?.setGone()
                        }
                    }
                    if (tabId == ViewIds.pip_trim_tap) {
                        pipTrims.clear()
                        pipTrims.addAll(mediaViewModel.pipTrims.sortedBy { it.anchor.startPresentationTimeUsInWorld })
                    }
                }
                ?.addTo(lifecycleDisposables)
        }
    }

    /**
     * The preview: the renderer draws on the screen's TextureView once it has its surface, and the
     * player view (its play button) plays and pauses the activity's player the template loads into.
     */
    private fun showPreview(view: View) {
        view.findViewById<TextureView>(ViewIds.gl_texture_view).surfaceTextureListener = mediaSurfaceRenderer.surfaceListener
        if (childFragmentManager.findFragmentByTag(PreviewPlayerFragment.logTag) == null) {
            childFragmentManager.beginTransaction().add(ViewIds.player_area, PreviewPlayerFragment.newInstance(), PreviewPlayerFragment.logTag).commit()
        }
    }

    /** The export button hands the project to the encoder; the end comes back through encodeEndHandler. */
    private fun subscribeExport() {
        findCachedView(ViewIds.export)?.clicks()
            ?.filter { !templateViewModel.isExporting.get() }
            ?.subscribe {
                mediaViewModel.setPlaybackLocked()
                mediaViewModel.setPhase(ProjectPhase.ENCODING)
                templateViewModel.keepScreenOn.onNext(true)
            }
            ?.addTo(lifecycleDisposables)
        // ENCODING (the export, or its retry) starts the encode.
        mediaViewModel.phaseSubject.distinctUntilChanged()
            .filter { it == ProjectPhase.ENCODING }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ startEncode() }, Throwable::printStackTrace)
            .addTo(lifecycleDisposables)
    }

    /**
     * Encodes the template through [startProjectEncode] with the screen's renderer. The progress
     * shows in the overlay; the end comes back through [EncodeResultHandler].
     */
    private fun startEncode() {
        val infos = mediaViewModel.getMediaPlayInfos()
        if (infos.isEmpty()) {
            mediaViewModel.setPhase(ProjectPhase.PLAY)
            return
        }
        if (!templateViewModel.isExporting.compareAndSet(false, true)) return
        startProjectEncode(requireContext(), mediaViewModel, infos, mediaSurfaceRenderer, "template", start = { encoder, outputUri, resolution, fps ->
            encoder.completionListener = EncodeResultHandler(null, this, outputUri, resolution, fps, 0f)
            templateViewModel.handleExportState(TemplateEditViewModel.TemplateEditEvent.ExportState.ExportStart(resolution, fps))
        }, progress = { _, durationUs -> ProgressUpdater(0f, 0f, this, durationUs.toFloat()) }, cancel = { finishing, audioMixer ->
            templateViewModel.updateOverlay(true, getString(R.string.save_loading_title), "", cancelInvoke = StopEncodeAndRefresh(finishing, audioMixer, this))
        }, frames = { _, draw ->
            mediaViewModel.player.drainTimelineSubject.takeWhile { templateViewModel.isExporting.get() }.subscribe(draw).addTo(lifecycleDisposables)
        })
    }

    /** Draws one effect group over the preview, or none. */
    fun applyGroup(group: GroupDrawerTrimExpression?) {
        mediaSurfaceRenderer.setTrims(listOfNotNull(group))
    }

    /** Hands the exported file back to the page that opened the template. */
    fun notifyExportedUri(uri: Uri) {
        activity?.setResult(Activity.RESULT_OK, Intent().setData(uri))
    }

    /** After a failed export with nothing left to export, the screen starts over from the template. */
    fun refreshEditorState() {
        templateViewModel.reloadSubject.onNext(Unit)
    }

    fun seekToStart() {
        mediaViewModel.seekTo(0L)
    }

    /**
     * What ends an export: the result, where it was written and what it came from; the share page
     * reads it.
     */
    data class EncodeEndMessageInfo(
        val isError: Boolean,
        val uri: Uri,
        val resolution: Int,
        val templateId: Long,
        val categoryId: Int,
        val exportInfo: TemplateInfoIOS.ExportInfo?,
        val userCancel: Boolean,
        val templateMetaId: String?,
    )

    companion object {
        /** A step of a chain that goes on with its template meta. */
        @JvmStatic
        fun passMetaThrough(meta: TemplateMeta, unit: Unit): TemplateMeta = meta

        /** A step of a chain that goes on with its template meta whatever the flag. */
        @JvmStatic
        fun passMetaWhen(meta: TemplateMeta, flag: Boolean): TemplateMeta = meta

        /** A step of a chain that goes on with its size. */
        @JvmStatic
        fun passSizeThrough(size: Size, unit: Unit): Size = size
    }
}
