/*
 * Holds the template edit screen's state as Rx subjects that the screen observes and pushes into,
 * such as the meta being edited, the selected track, the category list, and the overlay, toast and
 * refresh signals. Category loads fetch each template on the IO scheduler, drop failed ones, and
 * publish one TemplateViewData into categoryListSubject. Filter checks read the selected track and
 * the current meta to refuse media a CUTOFF, IMAGE_SEG or voice-change track can't take, and
 * explain why through toastSubject. Template and export actions become analytics events in
 * coroutines, which look up a tag id from the repository's tag list when none is given.
 * Subscriptions kept in disposables end in onCleared.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.quavetia.stuckyi.presentation.editor.template.edit

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.TrackContentTargetType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.TemplateTag
import com.quavetia.stuckyi.data.api.model.template.TemplateCategory
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import unnamed.UserAgentBuilder
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewData
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem
import com.quavetia.stuckyi.presentation.localpush.LocalPushData
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import unnamed.EventTracker.EventType as AnalyticsEventType
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.AudioRepository
import unnamed.ExpressionPackManager
import unnamed.PtsProvider
import unnamed.FilterRepository
import unnamed.FrameHolderCache
import unnamed.ProgressDisplay
import unnamed.ProjectRepository
import unnamed.StickerRepository
import unnamed.TemplateRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.take
import javax.inject.Inject

/**
 * Constructed with only the Application; every other collaborator arrives by field and method
 * injection afterwards, so none of them may be touched from init or from property initializers.
 */
class TemplateEditViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    /**
     * Injected lateinit fields throw UninitializedPropertyAccessException if read before the
     * injector has filled them.
     */
    @Inject
    lateinit var downloadManager: ContentDownloader
    @Inject
    lateinit var stickerRepository: StickerRepository
    @Inject
    lateinit var filterRepository: FilterRepository
    @Inject
    lateinit var expressionPackManager: ExpressionPackManager
    @Inject
    lateinit var audioRepository: AudioRepository
    @Inject
    lateinit var localStore: CommonPrefs
    @Inject
    lateinit var templateRepository: TemplateRepository
    @Inject
    lateinit var apiPrefs: ApiPrefs
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    @Inject
    lateinit var userAgentBuilder: UserAgentBuilder
    @Inject
    lateinit var projectRepository: ProjectRepository
    @Inject
    lateinit var registerLocalPush: LocalPushScheduler

    /**
     * Nullable so onCleared can drop the reference and the provider is not kept alive past this
     * view model.
     */
    var cutOffProvider: CutOffProvider? = null
    /**
     * Owns the subscriptions of subscribeTemplateMeta, loadCategoryTemplates and loadingSubject;
     * onCleared disposes all of them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * These subjects are declared without initializers and created in the init block.
     * BehaviorSubjects replay their latest value to new subscribers, while PublishSubjects only
     * deliver values sent after subscribing.
     */
    val viewRefreshSubject: PublishSubject<Unit>
    val reloadSubject: PublishSubject<Unit>
    val categoryListSubject: BehaviorSubject<TemplateViewData>
    val flagSubject: BehaviorSubject<Boolean>

    /**
     * The meta being edited. hasVoiceChange, isCutOffTrack, isImageSegTrack, fetchTemplateMeta and
     * saveCurrentMeta all read its latest value.
     */
    val templateMetaSubject: BehaviorSubject<TemplateMeta>
    /**
     * Mirrors isAllTrackReady() of each meta pushed into templateMetaSubject, through
     * subscribeTemplateMeta.
     */
    val trackReadySubject: BehaviorSubject<Boolean>

    /**
     * The track the user is filling; isFilterAllowed returns true when no track has been sent here
     * yet.
     */
    val selectedTrackSubject: BehaviorSubject<TemplateTrackModel>
    val mediaInfosSubject: PublishSubject<List<MediaPlayInfo>>
    val exportEnabledSubject: PublishSubject<Boolean>

    private fun updateTrackReady(meta: TemplateMeta) {
        trackReadySubject.onNext(meta.isAllTrackReady())
    }

    /**
     * Runs by method injection after construction. Without it, trackReadySubject never follows
     * templateMetaSubject. The subscription lives in disposables until onCleared.
     */
    @Inject
    fun subscribeTemplateMeta() {
        (templateMetaSubject.doOnNext { meta -> updateTrackReady(meta) }
                .subscribe()).addTo(disposables)
    }

    /**
     * Emits the same templateMeta once every media item used by a transition has been prepared
     * through frameProvider. The prepare results are collected and then discarded, so only
     * completion matters; an error from any prepare call fails the whole Maybe.
     */
    fun prepareTemplateWithTransitions(
        frameProvider: FrameHolderCache,
        templateMeta: TemplateMeta,
        mediaPlayInfos: List<MediaPlayInfo>,
        detectionAdapter: PtsProvider
    ): Maybe<TemplateMeta> {
        // With no transitions there is nothing to prepare, so the meta is returned without
        // touching frameProvider.
        val transitions = templateMeta.transitions(mediaPlayInfos)
        if (transitions.isEmpty()) return Maybe.just(templateMeta)

        // Keeps only media whose hash matches some transition's mediaHashId. For example, with
        // media hashes a, b, c and transitions on b and c, only b and c are prepared.
        val relevantMediaInfos = mediaPlayInfos.filter { info ->
            transitions.any { trans -> trans.mediaHashId == info.hash }
        }
        // flatMapMaybe may run the prepares concurrently, and toList waits for all of them. If no
        // media matched, toList emits an empty list and the meta is still emitted.
        return Flowable.fromIterable(relevantMediaInfos.toList())
            .flatMapMaybe { mediaInfo ->
                createDetectionStream(frameProvider, detectionAdapter, mediaInfo)
            }
            .toList()
            .toMaybe()
            .map { templateMeta }
    }

    /**
     * Thin wrapper around frameProvider.prepare so the stream in prepareTemplateWithTransitions
     * reads per media item.
     */
    private fun createDetectionStream(
        frameProvider: FrameHolderCache,
        detectionAdapter: PtsProvider,
        mediaInfo: MediaPlayInfo
    ) = frameProvider.prepare(
        mediaInfo,
        detectionAdapter = detectionAdapter
    )

    val cancelSubject: PublishSubject<Boolean>

    val progressSubject: Subject<Float>

    /**
     * One ProgressDisplay is reused for every overlay update, so subscribers to configSubject
     * receive the same mutated instance each time.
     */
    private val overlayConfig = ProgressDisplay()
    /**
     * Null title or desc keeps the previous text, but cancelInvoke, dimAlpha and progress are
     * reset on every call. For example, updateOverlay(true, "Saving", progress = 0.5f) followed by
     * updateOverlay(false) keeps the title "Saving", drops progress to 0 and clears cancelInvoke.
     */
    fun updateOverlay(
        isShow: Boolean,
        title: String? = null,
        desc: String? = null,
        dimAlpha: Float = 0.84f,
        progress: Float = 0f,
        cancelInvoke: (() -> Boolean)? = null
    ) {
        overlayConfig.show = isShow
        if (title != null) {
            overlayConfig.title = title
        }
        if (desc != null) {
            overlayConfig.desc = desc
        }
        overlayConfig.cancelInvoke = cancelInvoke
        overlayConfig.dimAlpha = dimAlpha
        overlayConfig.progress = progress
        // Emitted after all fields are set, so a subscriber never sees a half-updated overlay.
        configSubject.onNext(overlayConfig)
    }

    val configSubject: Subject<ProgressDisplay>
    val toastSubject: Subject<TemplateToastDisplay>

    val resetSubject: Subject<Unit>


    val dismissSubject: Subject<Unit>

    val templateViewSubject: Subject<TemplateView>

    /**
     * -1 means no template has been selected yet; setSelectedTemplateId and selectTemplate change
     * it.
     */
    private var selectedTemplateId: Long = -1L

    /**
     * Set by saveCurrentMeta to the templateId of the last saved meta; null until a meta has been
     * saved.
     */
    var lastTemplateId: Long? = null
        private set

    /**
     * Recorded at the start of loadCategoryTemplates, before its load finishes.
     */
    var categoryIndex: Int? = null
        private set

    /**
     * The setter is private, but the AtomicBoolean itself can be changed, which is how resetExport
     * flips it in place without replacing the object.
     */
    var isExporting = AtomicBoolean(false)
        private set

    /** Marks an export as running, or with false as over (the template list is usable again). */
    fun resetExport(exporting: Boolean) = isExporting.set(exporting)

    /**
     * Returns false and pushes a toast with a fixed color and a string resource when the selected
     * track can't take this filter type. CUTOFF and IMAGE_SEG tracks accept only IMAGE, and
     * voice-change tracks accept only VIDEO.
     */
    fun isFilterAllowed(filterType: MediaPickerViewModel.FilterType2): Boolean {
        val trackModel = selectedTrackSubject.getValue() ?: return true
        // The CUTOFF and IMAGE_SEG check comes first, so for a track that also has a voice change,
        // only the IMAGE rule applies.
        if (isCutOffTrack(trackModel) || isImageSegTrack(trackModel)) {
            if (filterType != MediaPickerViewModel.FilterType2.IMAGE) {
                val color = Color.parseColor("#ff1146")
                val desc = StuckyiApplication.getContext()
                    .getString(com.fendezo.vitacn.R.string.template_crop_toast_desc)
                toastSubject.onNext(
                    TemplateToastDisplay(
                        background = color,
                        desc = desc
                    )
                )
                return false
            }
        } else if (hasVoiceChange(trackModel)) {
            if (filterType != MediaPickerViewModel.FilterType2.VIDEO) {
                val color = Color.parseColor("#ff1146")
                val desc =
                    StuckyiApplication.getContext()
                        .getString(com.fendezo.vitacn.R.string.template_voicechanger_toast_desc)
                toastSubject.onNext(
                    TemplateToastDisplay(
                        background = color,
                        desc = desc
                    )
                )
                return false
            }
        }
        return true
    }

    /**
     * Finds the content behind the track and tests its voiceChangeAssetId against -1. A missing
     * meta, missing content or an index out of range falls back to -1 and gives false.
     */
    fun hasVoiceChange(trackModel: TemplateTrackModel): Boolean {
        return when (trackModel.trackPosition) {
            // getOrNull turns an iosMetaIndex past the end of the BASE contents into false instead
            // of an exception.
            TrackPosition.BASE -> {
                (templateMetaSubject.getValue()
                    ?.getTrackContents(trackModel.trackPosition)
                    ?.getOrNull(trackModel.iosMetaIndex)
                    ?.voiceChangeAssetId ?: -1L) != -1L
            }
            // The when has no else branch, so a new TrackPosition value won't compile until it is
            // handled here.
            TrackPosition.PIP -> {
                (templateMetaSubject.getValue()?.findPipContentsIOS(trackModel)
                    ?.voiceChangeAssetId ?: -1L) != -1L
            }
        }
    }

    /**
     * True when the track itself targets CUTOFF, or when any track in the current meta with the
     * same shareMediaKeyIdentifier does. A null identifier matches nothing, so two tracks without
     * keys are never linked.
     */
    fun isCutOffTrack(trackModel: TemplateTrackModel): Boolean {
        if (trackModel.validContentTargetType == TrackContentTargetType.CUTOFF) {
            return true
        }
        if (trackModel.shareMediaKeyIdentifier == null) return false
        val meta = templateMetaSubject.getValue() ?: return false
        return meta.allTrackList.any { tm ->
            tm.shareMediaKeyIdentifier == trackModel.shareMediaKeyIdentifier
                    && tm.validContentTargetType == TrackContentTargetType.CUTOFF
        }
    }

    /**
     * Same rule as isCutOffTrack, applied to IMAGE_SEG.
     */
    fun isImageSegTrack(trackModel: TemplateTrackModel): Boolean {
        if (trackModel.validContentTargetType == TrackContentTargetType.IMAGE_SEG) {
            return true
        }
        if (trackModel.shareMediaKeyIdentifier == null) return false
        val meta = templateMetaSubject.getValue() ?: return false
        return meta.allTrackList.any { tm ->
            tm.shareMediaKeyIdentifier == trackModel.shareMediaKeyIdentifier
                    && tm.validContentTargetType == TrackContentTargetType.IMAGE_SEG
        }
    }

    /**
     * Runs after the property initializers written above it and before those written below it. The
     * loadingSubject subscription further down can therefore rely on configSubject already
     * existing.
     */
    init {
        categoryListSubject = BehaviorSubject.create()
        viewRefreshSubject = PublishSubject.create()
        reloadSubject = PublishSubject.create()

        flagSubject = BehaviorSubject.create()

        templateMetaSubject = BehaviorSubject.create()
        trackReadySubject = BehaviorSubject.create()

        selectedTrackSubject = BehaviorSubject.create()
        mediaInfosSubject = PublishSubject.create()
        exportEnabledSubject = PublishSubject.create()

        configSubject = PublishSubject.create()
        progressSubject = PublishSubject.create()
        cancelSubject = PublishSubject.create()
        toastSubject = PublishSubject.create()

        resetSubject = PublishSubject.create()
        // dismissSubject is a BehaviorSubject even though it is typed as Subject, so a screen that
        // subscribes late still receives the last dismiss.
        dismissSubject = BehaviorSubject.create()
        templateViewSubject = PublishSubject.create()
    }

    /** The meta being edited (picked for a template in use, not stored yet) or a stored one. */
    fun fetchTemplateMeta(metaId: String): Single<TemplateMeta> =
        templateMetaSubject.value?.takeIf { it.id == metaId }?.let { Single.just(it) } ?: templateRepository.getTemplateMeta(metaId)

    /**
     * Runs in viewModelScope, so logging stops if the view model is cleared while tags are still
     * loading.
     */
    fun trackTemplateAction(
        templateId: Long,
        index: Int,
        analyticsType: TemplateEditEvent.TemplateAction,
        tagId: Long? = null
    ) {
        viewModelScope.launch {
            // The when is exhaustive over the sealed TemplateAction, so adding an action requires
            // an event type here.
            val eventType = when (analyticsType) {
                is TemplateEditEvent.TemplateAction.ViewSwipe -> AnalyticsEventType.TEMPLATE_VIEW_SWIPE
                is TemplateEditEvent.TemplateAction.UseTemplate -> AnalyticsEventType.TEMPLATE_USE
                is TemplateEditEvent.TemplateAction.NotUseTemplate -> AnalyticsEventType.TEMPLATE_NOT_USE
                is TemplateEditEvent.TemplateAction.DownloadTemplate -> AnalyticsEventType.TEMPLATE_DOWNLOAD
            }
            // A caller-supplied tagId is logged as given, without consulting the repository.
            if (tagId != null) {
                analyticsExecutor.logEvent(
                    eventType,
                    AnalyticsParam(
                        itemId = templateId,
                        tagID = tagId,
                        count = index
                    )
                )
            } else {
                // Only the first tag list is used. An error is printed and nothing is logged, and
                // if the source never emits, the coroutine waits until the scope is cancelled.
                templateRepository.tagsObservable.asFlow().catch() { it.printStackTrace() }.take(1)
                    .collect(object : FlowCollector<List<TemplateTag>> {
                        override suspend fun emit(tagList: List<TemplateTag>) {
                            // tag of the first tag group that contains the template, -1 when none does
                            var effectiveTagId = -1L
                            // For example, with tags A(ids [3, 5], tagId 10) and B(ids [5], tagId
                            // 20), template 5 is logged with tag 10. A match whose tagId is null
                            // also gives -1.
                            for (tag in tagList) {
                                if (tag.ids?.any { it == templateId } == true) {
                                    effectiveTagId = tag.tagId ?: -1L
                                    break
                                }
                            }
                            analyticsExecutor.logEvent(
                                eventType,
                                AnalyticsParam(
                                    itemId = templateId,
                                    tagID = effectiveTagId,
                                    count = index
                                )
                            )
                        }
                    })
            }
        }
    }

    /**
     * Logs on Dispatchers.IO inside viewModelScope. Only start and done look up a tag; retry,
     * cancel and background log directly.
     */
    fun handleExportState(type: TemplateEditEvent.ExportState) {
        viewModelScope.launch(Dispatchers.IO) {
            // The id is read when this block runs, not when handleExportState is called, so a
            // selection change in between shows up in the log.
            val templateId = getSelectedTemplateId()
            when (type) {
                is TemplateEditEvent.ExportState.ExportStart -> {
                    templateRepository.tagsObservable.asFlow().catch() { emptyList<TemplateTag>() }.take(1)
                        .collect(object : FlowCollector<List<TemplateTag>> {
                            override suspend fun emit(tagList: List<TemplateTag>) {
                                val tagId = tagList.firstOrNull { it.ids?.contains(templateId) == true }
                                    ?.tagId ?: -1L
                                // For example, resolution 1080, template 42, fps 30 and tag 7 give
                                // "resolution(1080p),itemID(42),fps(30),tagID(7)".
                                analyticsExecutor.logEvent(
                                    AnalyticsEventType.TEMPLATE_EXPORT_START,
                                    AnalyticsParam(
                                        custom = "resolution(${type.resolution}p),itemID($templateId),fps(${type.fps}),tagID($tagId)"
                                    )
                                )
                            }
                        })
                }
                is TemplateEditEvent.ExportState.ExportDone -> {
                    templateRepository.tagsObservable.asFlow().catch() { emptyList<TemplateTag>() }.take(1)
                        .collect(object : FlowCollector<List<TemplateTag>> {
                            override suspend fun emit(tagList: List<TemplateTag>) {
                                val tagId = tagList.firstOrNull { it.ids?.contains(templateId) == true }
                                    ?.tagId ?: -1L
                                analyticsExecutor.logEvent(
                                    AnalyticsEventType.TEMPLATE_EXPORT_DONE,
                                    AnalyticsParam(
                                        custom = "resolution(${type.resolution}p),itemID($templateId),exportTime(${type.exportTimeSec}),fps(${type.fps}),tagID($tagId)"
                                    )
                                )
                            }
                        })
                }
                is TemplateEditEvent.ExportState.ExportRetry -> {
                    // Retry carries only its enable flag, with no template or tag.
                    analyticsExecutor.logEvent(
                        AnalyticsEventType.TEMPLATE_EXPORT_RETRY,
                        AnalyticsParam(enable = type.enable)
                    )
                }
                TemplateEditEvent.ExportState.ExportCancel -> {
                    analyticsExecutor.logEvent(AnalyticsEventType.TEMPLATE_EXPORT_CANCEL)
                }
                TemplateEditEvent.ExportState.ExportBackground -> {
                    analyticsExecutor.logEvent(AnalyticsEventType.TEMPLATE_EXPORT_BACKGROUND)
                }
            }
        }
    }

    /**
     * Changes only the local id; nothing is logged or published.
     */
    fun setSelectedTemplateId(templateId: Long) {
        selectedTemplateId = templateId
    }

    /**
     * Makes the template the selected one and reports what was done with it.
     */
    fun selectTemplate(
        templateId: Long,
        index: Int,
        action: TemplateEditEvent.TemplateAction,
        tagId: Long? = null
    ) {
        // The id is stored before tracking, so an export logged right after this call already sees
        // the new selection.
        setSelectedTemplateId(templateId)
        trackTemplateAction(templateId, index, action, tagId)
    }

    /**
     * getSelectedTemplateId and getCurrentTemplateId return the same field.
     */
    fun getSelectedTemplateId(): Long = selectedTemplateId

    fun getCurrentTemplateId(): Long = selectedTemplateId

    /**
     * Searches only the category list published last. Gives null when nothing is published yet or
     * the selected id is not in that list.
     */
    fun findSelectedTemplateView(): TemplateView? =
        categoryListSubject.getValue()?.data?.firstOrNull {
            it.template.id == selectedTemplateId
        }?.template

    /**
     * The sticker CDN prefix followed directly by the id, with no separator added.
     */
    fun buildTemplateCacheKey(template: TemplateView) =
        apiPrefs.stickerCdnPrefix().get() + template.id.toString()

    /**
     * For example, prefix P, id 12 and thumbnail t.jpg give Ptemplate/12/t.jpg. A null thumbnail
     * leaves the URL ending in "/".
     */
    fun buildThumbnailUrl(template: TemplateView) =
        apiPrefs.sfxCdnPrefix().get() + "template/" + template.id.toString() + "/" + (template.thumbnail
            ?: "")

    fun buildPreviewVideoUrl(template: TemplateView) =
        apiPrefs.sfxCdnPrefix().get() + "template/" + template.id.toString() + "/" + (template.previewVideo
            ?: "")

    /**
     * Applies a like or unlike to local state, the server, the liked category, the stored view and
     * the liked ids, in that order.
     */
    fun applyTemplateSelection(templateView: TemplateView, isSelected: Boolean) {
        templateRepository.setLiked(templateView.id, isSelected)
        // The remote call is subscribed here and not added to disposables; failures are only
        // printed and do not roll back the local changes.
        templateRepository.likeTemplate(templateView.id, isSelected).subscribe({}, { it.printStackTrace() })
        templateRepository.setLikedCategory(templateView.id, isSelected)
        templateRepository.saveTemplateView(templateView)
        templateRepository.updateLikedIds(templateView.id, isSelected)
    }

    /**
     * Does nothing without a current meta. The meta is saved and lastTemplateId updated right
     * away, while the local push check runs in the background.
     */
    fun saveCurrentMeta() {
        templateMetaSubject.getValue()?.let {
            // updatedAt is refreshed and the push check made only when the meta has at least one
            // track; a meta with no tracks is saved with its old updatedAt.
            it.allTrackList.firstOrNull()?.let { model ->
                it.updatedAt = System.currentTimeMillis()
                // The push data is loaded by meta id on an IO scheduler, and both outcomes lead to
                // the callbacks below.
                projectRepository.loadLocalPushData(it.id)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .doOnSuccess { data -> onLocalPushChecked(model, it, data) }
                    .doOnError { error -> onLocalPushError(model, it, error) }
                    .subscribe({}, {})
            }
            templateRepository.saveTemplateMeta(it)
            lastTemplateId = it.templateId
        }

    }

    /**
     * Registers the local push again unless the stored data says the push has finished. Null data
     * counts as not finished.
     */
    private fun onLocalPushChecked(
        model: TemplateTrackModel,
        meta: TemplateMeta,
        data: LocalPushData?
    ) {
        // The alarm is cancelled before the push info is saved and scheduled again, so an earlier
        // alarm does not stay alongside the new one.
        if (data?.isPushFinished != true) {
            registerLocalPush.cancelAlarm()
            registerLocalPush.savePushInfo(model.selectedPath, true, meta.id)
            registerLocalPush.schedule(true)
        }
    }

    /**
     * A failed load is treated like unfinished data, and the push is registered again the same
     * way.
     */
    private fun onLocalPushError(
        model: TemplateTrackModel,
        meta: TemplateMeta,
        error: Throwable
    ) {
        registerLocalPush.cancelAlarm()
        registerLocalPush.savePushInfo(model.selectedPath, true, meta.id)
        registerLocalPush.schedule(true)
    }

    @SuppressLint("IntentReset")
    fun createReportIntent(itemId: Long): Intent {
        val reportText =
            StuckyiApplication.getContext().getString(com.fendezo.vitacn.R.string.report_mail_onlyreport_desc)
        val itemInfo = "*Report Item : $itemId"
        val osVersion = Build.VERSION.RELEASE
        val deviceName = Build.MODEL
        val osInfo = "*OS Version : $osVersion"
        val deviceInfo = "*Device : $deviceName"
        val appVersion = "*App version : 233.3.0"

        // A plain-text ACTION_SEND whose body is the report text, four line breaks, then a dashed
        // block with the item id, OS version, device model and app version.
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("help@mail.example"))
            putExtra(
                Intent.EXTRA_SUBJECT,
                "${StuckyiApplication.getContext().getString(com.linecorp.kuru.R.string.app_name)} Android"
            )
            putExtra(
                Intent.EXTRA_TEXT,
                "$reportText\n\n\n\n" +
                        "-------------------------\n" +
                        "$itemInfo\n" +
                        "$osInfo\n" +
                        "$deviceInfo\n" +
                        "$appVersion\n" +
                        "-------------------------\n"
            )
        }
    }

    /**
     * The isSelected flag becomes hasSeenDetail, and the view is saved with it.
     */
    fun markDetailSeen(templateView: TemplateView, isSelected: Boolean) {
        val repository = templateRepository
        templateView.hasSeenDetail = isSelected
        repository.saveTemplateView(templateView)
    }

    /**
     * Only ever marks the template as seen; there is no way to unset it from here.
     */
    fun updateTemplateStatus(templateId: Long) {
        templateRepository.setHasSeen(templateId, true)
    }

    /**
     * With explicit templateIds, each template is loaded by id; otherwise the category at index is
     * loaded with its templates. Either way, one TemplateViewData goes to categoryListSubject. The
     * subscription is kept until onCleared.
     */
    fun loadCategoryTemplates(index: Int, categoryId: Long, templateIds: List<Long>) {
        categoryIndex = index

        val disposable = if (templateIds.isNotEmpty()) {
            // flatMap does not keep the order of templateIds when loads finish out of order. This
            // branch publishes on the IO thread, with an empty TemplateCategory, and has no
            // observeOn.
            Observable.fromIterable(templateIds)
                .subscribeOn(Schedulers.io())
                .flatMap { id -> loadTemplateItemById(id) }
                .filter { item -> isItemNonEmpty(item) }
                .toList()
                .subscribe { items -> publishItemList(items) }
        } else {
            // A failed category load falls back to a category whose template list holds only
            // categoryId. The result is published on the main thread.
            templateRepository.getTemplateCategory(index)
                .onErrorResumeNext { fallbackCategory(categoryId, it) }
                .subscribeOn(Schedulers.io())
                .flatMap { loadCategoryItems(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { result -> publishCategory(result) }
                .subscribe()
        }
        disposable.addTo(disposables)
    }

    fun hasSeenTemplate(id: Long): Maybe<Boolean> =
        templateRepository.hasSeen(id).toMaybe()

    /**
     * The error is ignored; the fallback always succeeds.
     */
    private fun fallbackCategory(
        categoryId: Long,
        e: Throwable
    ): Single<TemplateCategory> {
        val category = TemplateCategory()
        category.templateIds = arrayListOf(categoryId)
        return Single.just(category)
    }

    /**
     * A failed template load becomes a default TemplateView so one bad id does not fail the whole
     * list.
     */
    private fun fallbackTemplateView(e: Throwable): Single<TemplateView> =
        Single.just(TemplateView())

    /**
     * Loads every template of the category and drops items with id -1, then pairs the list with
     * the category for publishCategory.
     */
    private fun loadCategoryItems(category: TemplateCategory) =
        Observable.fromIterable(category.templateIds)
            .flatMap { id -> loadTemplateItem(id) }
            .filter { item -> isValidItem(item) }
            .toList()
            .flatMap { items -> pairCategoryWithItems(category, items) }

    private fun pairCategoryWithItems(
        category: TemplateCategory,
        items: List<TemplateViewItem>
    ): Single<Pair<TemplateCategory, List<TemplateViewItem>>> =
        Single.just(category to items)

    /**
     * Sends the category with its items as a single TemplateViewData.
     */
    private fun publishCategory(result: Pair<TemplateCategory, List<TemplateViewItem>>) {
        val (category, items) = result
        categoryListSubject.onNext(
            TemplateViewData(
                category = category,
                data = items
            )
        )
    }

    /**
     * Wraps items that did not come from a category in a fresh TemplateCategory.
     */
    private fun publishItemList(items: List<TemplateViewItem>) {
        val dummyCategory = TemplateCategory()
        categoryListSubject.onNext(
            TemplateViewData(
                category = dummyCategory,
                data = items
            )
        )
    }

    /**
     * Maps a template, or its fallback on error, to an item whose thumbnail URL is built by
     * buildThumbnailUrl.
     */
    private fun loadTemplateItem(templateId: Long) =
        templateRepository.getTemplate(templateId)
            .onErrorResumeNext { fallbackTemplateView(it) }
            .map { template ->
                toTemplateViewItem(template)
            }
            .toObservable()

    private fun toTemplateViewItem(template: TemplateView): TemplateViewItem = TemplateViewItem(
        template = template,
        thumbnailPath = buildThumbnailUrl(template)
    )

    /**
     * Same pipeline as loadTemplateItem; it is used by the explicit-id branch of
     * loadCategoryTemplates.
     */
    private fun loadTemplateItemById(templateId: Long) =
        templateRepository.getTemplate(templateId)
            .onErrorResumeNext { fallbackTemplateView(it) }
            .map { template ->
                toTemplateViewItem(template)
            }
            .toObservable()

    /**
     * Items with template id -1 are dropped from the published list. isValidItem applies the same
     * test.
     */
    private fun isItemNonEmpty(item: TemplateViewItem) = item.template.id != -1L

    private fun isValidItem(item: TemplateViewItem) = item.template.id != -1L

    /**
     * After dispose, the subjects still exist, but subscriptions in disposables, including the
     * loading overlay link, no longer run.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        cutOffProvider = null
    }

    /**
     * Supplies the TemplateCutOffMediator to whoever holds this view model; it is set from outside
     * and cleared in onCleared.
     */
    interface CutOffProvider {
        fun getCutOffMediator(): TemplateCutOffMediator
    }

    /**
     * Sealed, so the when expressions in trackTemplateAction and handleExportState must cover
     * every subtype.
     */
    sealed class TemplateEditEvent {

        sealed class TemplateAction : TemplateEditEvent() {
            object ViewSwipe : TemplateAction()
            object UseTemplate : TemplateAction()
            object NotUseTemplate : TemplateAction()
            object DownloadTemplate : TemplateAction()
        }

        /**
         * Start and done carry the values that go into the analytics string, and retry carries its
         * flag; cancel and background carry nothing.
         */
        sealed class ExportState : TemplateEditEvent() {
            class ExportStart(val resolution: Int, val fps: Int) : ExportState()
            class ExportDone(val resolution: Int, val fps: Int, val exportTimeSec: Long) :
                ExportState()

            class ExportRetry(val enable: Boolean) : ExportState()
            object ExportCancel : ExportState()
            object ExportBackground : ExportState()
        }
    }

    /**
     * These three calls pass straight to templateRepository, with no change to the subjects here.
     */
    fun removeTemplateById(templateId: Long) {
        templateRepository.deleteTemplate(templateId)
    }

    fun removeTemplateFile(path: String) {
        templateRepository.deletePath(path)
    }

    fun updateTagNames(templateId: Long, names: List<String>) {
        templateRepository.saveTagNames(templateId, names)
    }

    // True while the screen must stay on: from the start of an export to its end.
    val keepScreenOn: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    // Shows for a moment that the template's own sound was left out.
    val showTemplateSound: PublishSubject<Unit> = PublishSubject.create()

    // Asks the screen to open the media picker for the selected track.
    val showVideoLoadDialog: PublishSubject<Unit> = PublishSubject.create()

    // The loading overlay: true shows it and false hides it, through updateOverlay.
    private val loadingSubject: Subject<Boolean> = PublishSubject.create<Boolean>().also { loading ->
        loading.subscribe({ isShow -> updateOverlay(isShow) }, { it.printStackTrace() }).addTo(disposables)
    }

    /**
     * Returns the subject itself, so callers push true or false into it to show or hide the
     * overlay through updateOverlay.
     */
    fun getLoading(): Subject<Boolean> = loadingSubject

    // Tells the template screen its media changed and its views must be drawn again.
    fun refreshTemplate() {
        viewRefreshSubject.onNext(Unit)
    }
}
