/*
 * Backs a home screen that lists saved projects and templates, lets the user select, duplicate and
 * delete them, and keeps a scheduled local push consistent with deletions. Once injection
 * completes, `subscribeToLists` feeds repository streams into LiveData, and the UI observes that
 * LiveData. Selection toggles fill `selectedProjects` and `selectedTemplates`, which
 * `flushSelections` later deletes and clears before signalling on `selectionsFlushed`. Duplication
 * writes a new record, then copies its trim and cover asynchronously on the IO scheduler.
 * `onCleared` disposes every subscription added to `compositeDisposable`.
 */
package com.quavetia.stuckyi.presentation.project

import android.app.Application
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import android.graphics.Rect
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.local.model.ProjectCover
import com.quavetia.stuckyi.data.local.model.ProjectTrim
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore
import com.quavetia.stuckyi.presentation.localpush.LocalPushPrefs
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler
import com.quavetia.stuckyi.presentation.viewmodel.getTrimColor
import unnamed.AnalyticsDispatcher
import unnamed.EventTracker
import io.reactivex.subjects.BehaviorSubject
import unnamed.BridgeRepository
import io.reactivex.disposables.CompositeDisposable
import unnamed.NewContentBadgeHelper
import unnamed.NoticeSplashManager
import io.reactivex.Observable
import unnamed.ProjectRepository
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import io.reactivex.schedulers.Schedulers
import unnamed.StoragePaths
import unnamed.TemplateRepository
import io.reactivex.rxkotlin.addTo
import java.io.File
import javax.inject.Inject

class ProjectViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject

    lateinit var projectRepository: ProjectRepository

    @Inject

    lateinit var templateRepository: TemplateRepository

    @Inject

    lateinit var trackRepository: BridgeRepository

    /**
     * Reads the monthly limit from the store on every access rather than caching it.
     */
    val ttsCount: Int
        get() = ttsRepository.getTtsUsedLimit()

    @Inject

    lateinit var ttsRepository: TtsUsageStore

    /**
     * 푸시 관련
     */
    @Inject
    lateinit var registerLocalPush: LocalPushScheduler

    /**regionGA*/
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    @Inject
    lateinit var newContentNoticeRepository: NewContentBadgeHelper

    fun getTemplateById(id: String) = templateRepository.getTemplateMeta(id)

    /**
     * Bridges the helper's RxJava 2 stream to RxJava 3 so callers can use the newer API.
     */
    fun observeNew(type: ProjectShortcut): io.reactivex.rxjava3.core.Observable<Boolean> =
        RxJavaBridge.toV3Observable(newContentNoticeRepository.observeIsNew(type))

    /**
     * Limit minus characters used this month, computed fresh on each read: a limit of 1000 with
     * 300 used gives 700. Nothing clamps the result, so it drops below zero if usage passes the
     * limit.
     */
    val remainingTtsCount: Int
        get() = ttsCount - ttsRepository.getNumOfCharUsedPerMonth()

    val projectsLiveData = MutableLiveData<List<Project>>()

    val templatesLiveData = MutableLiveData<List<TemplateMeta>>()

    val projectPositionLiveData = MutableLiveData<Pair<Rect, Project>>()

    val templatePositionLiveData = MutableLiveData<Pair<Rect, TemplateMeta>>()

    val signalLiveData = MutableLiveData<Unit>()

    val selectedProjectCountLiveData = MutableLiveData<Int>()

    val selectedTemplateCountLiveData = MutableLiveData<Int>()

    private val compositeDisposable = CompositeDisposable()

    /**regionPush*/
    val localPushEnabledSubject: Subject<Boolean> = PublishSubject.create()

    val pushPermissionSubject: Subject<Boolean> = PublishSubject.create()

    /**
     * A BehaviorSubject, so a new subscriber immediately gets the latest value, if one has been
     * emitted.
     */
    val alarmSubject: Subject<Boolean> = BehaviorSubject.create()

    /** True while the home list is in edit (select) mode. */
    val editModeSubject: Subject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Private so that only `flushSelections` can emit; subscribers reach it through
     * `completionSubject`, and a PublishSubject replays nothing to late subscribers.
     */
    private val selectionsFlushed: Subject<Boolean> = PublishSubject.create()

    @Inject
    lateinit var noticeSplashRepository: NoticeSplashManager

    /**
     * Holds projects in selection order; `toggleSelectedProject` keeps at most one entry per id.
     */
    var selectedProjects = mutableListOf<Project>()

    var selectedTemplates = mutableListOf<TemplateMeta>()

    @Inject
    fun subscribeToLists() {
        // `postValue` is used because no `observeOn` is applied, so emissions may arrive off the
        // main thread. An error ends the stream after it is logged.
        RxJavaBridge.toV2Flowable(projectRepository.observeAllProjects())
            .map { projects -> this.validateProjects(projects) }
            .subscribe(
                { projects -> this.projectsLiveData.postValue(projects) },
                { throwable -> logProjectsError(throwable) }
            )
            .addTo(compositeDisposable)

        // Subscribed without a scheduler, so the thread is whatever the repository's stream uses.
        templateRepository.getTemplateMetas()
            .subscribe(
                { templates -> this.templatesLiveData.postValue(templates) },
                { throwable -> logTemplatesError(throwable) }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Returns the list unchanged; the map step in `subscribeToLists` passes through here.
     */
    private fun validateProjects(projects: List<Project>): List<Project> {
        return projects
    }

    /**
     * Requires every track's selected file to exist and not be the empty-PNG placeholder. A null
     * path becomes `File("")`, which does not exist, so the template is unavailable. An empty
     * track list yields true.
     */
    fun isTemplateAvailable(templateMeta: TemplateMeta) = templateMeta.allTrackList.all { trackModel ->
        File(trackModel.selectedPath ?: "").exists() && !trackModel.selectedPath.equals(StoragePaths.emptyPngPath)
    }

    fun isProjectAvailable(
        project: Project
    ): Boolean {
        // Without an id the play info cannot be looked up, so the project counts as unavailable.
        val projectId = project.id ?: return false

        var hasAllFiles = project.items.all { videoItem ->
            File(videoItem.path).exists() && (!videoItem.path.equals(StoragePaths.emptyPngPath))
        }

        // `||` short-circuits, so the blocking load runs only when some item file is missing.
        // `blockingGet` blocks the calling thread. The project counts as available when no play
        // info has a missing source file that also cannot be restored. Example: three entries with
        // one missing but restorable gives a count of 0, so the result is true.
        return hasAllFiles || projectRepository.loadMediaPlayInfo(projectId)
            .blockingGet()
            .mediaPlayInfoList
            .filterNot { File(it.videoResolution.srcFilePath).exists() }
            .count { it.restorableRemovedFile() == false }
            .let { removedFileCount ->
                removedFileCount == 0
            }
    }

    fun getProjectById(id: String) = projectRepository.loadProject(id)

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    private fun logProjectsError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    fun duplicateProject(project: Project) {
        // The copy's constructor receives the current time in milliseconds. Items, configuration
        // and duration are assigned from the source, and `copiedTimestamp` marks the copy.
        val projectCopy = Project(System.currentTimeMillis()).apply {
            items = project.items
            configuration = project.configuration
            totalDuration = project.totalDuration
            name = project.name
            copiedTimestamp = System.currentTimeMillis()
        }
        // Saved before the async trim and cover copies, which reference the copy's id.
        projectRepository.saveProject(projectCopy)

        // `project.id!!` throws for a project without an id. On success, `doOnSuccess` saves the
        // trim copy before the subscriber runs.
        RxJavaBridge.toV2Single(projectRepository.loadProjectTrim(project.id!!))
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                saveTrimCopy(projectCopy, it)
            }
            .doOnError { throwable ->
                logTrimError(throwable)
            }
            .subscribe(
                { projectTrim -> ignoreTrim(projectTrim) },
                { throwable -> logCoverError(throwable) }
            )

        // `observeOn(io)` moves the cover save onto the IO scheduler. If the Maybe completes
        // empty, no cover copy is written.
        RxJavaBridge.toV2Maybe(projectRepository.loadProjectCover(project.id))
            .observeOn(Schedulers.io())
            .subscribe({
                saveCoverCopy(projectCopy, it)
            }, Throwable::printStackTrace)
            .addTo(compositeDisposable)
    }

    private fun logTrimError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun ignoreTrim(projectTrim: ProjectTrim) {
    }

    /**
     * `saveTrimCopy` requires a non-null id on the copy.
     */
    private fun saveTrimCopy(projectCopy: Project, projectTrim: ProjectTrim) {
        val trimCopy = ProjectTrim(
            projectCopy.id!!
        ).apply {
            mediaPlayInfoList = projectTrim.mediaPlayInfoList
            // Drops Decoder trims. Each remaining trim is set, in place on the loaded object, to
            // DRAWER expression, its runtime class name and a computed colour. Children of a
            // GroupTrim get DRAWER and colour 0.
            trims = projectTrim.trims
                .filterNot { it.type == TrimType.Decoder }.map {
                    it.expressionType = TrimExpressionType.DRAWER
                    it.className = it.javaClass.name
                    it.color = getTrimColor(it)

                    if (it is GroupTrim) {
                        it.source.trimList.forEach { realTrim ->
                            realTrim.expressionType = TrimExpressionType.DRAWER
                            realTrim.className = realTrim.javaClass.name
                            realTrim.color = 0
                        }
                    }
                    it
                }
            // The text style is copied here; `saveCoverCopy` has no matching step.
            basicTextStyle = projectTrim.basicTextStyle
        }
        projectRepository.saveProjectTrim(trimCopy, projectCopy)
    }

    private fun saveCoverCopy(projectCopy: Project, projectCover: ProjectCover) {
        val coverCopy = ProjectCover(
            projectCopy.id
        ).apply {
            mediaPlayInfoList = projectCover.mediaPlayInfoList
            timeline = projectCover.timeline
            selectedMediaType = projectCover.selectedMediaType
            // Applies the same Decoder filter and DRAWER rewrite as `saveTrimCopy`, including the
            // GroupTrim children.
            trims = projectCover.trims
                .filterNot { it.type == TrimType.Decoder }
                .map {
                    it.expressionType = TrimExpressionType.DRAWER
                    it.className = it.javaClass.name
                    it.color = getTrimColor(it)

                    if (it is GroupTrim) {
                        it.source.trimList.forEach { realTrim ->
                            realTrim.expressionType = TrimExpressionType.DRAWER
                            realTrim.className = realTrim.javaClass.name
                            realTrim.color = 0
                        }
                    }
                    it
                }
        }
        projectRepository.saveProjectCover(coverCopy)
    }

    private fun logCoverError(throwable: Throwable) {}

    fun cancelProjectPush(project: Project) {
        // The stored push id is read before deletion so it can be compared with the deleted
        // project.
        val pushProjectId = LocalPushPrefs.getString2(
            StuckyiApplication.appContext(),
            "pushProjectID",
            ""
        )
        val projectId = project.id ?: return
        projectRepository.deleteProject(projectId)
        // The push data is reset only when the deleted project is the one the stored push refers
        // to.
        if (pushProjectId == projectId) {
            projectRepository.updateLocalPushData(pushProjectId, isComplete = true) // reset for project delete
            registerLocalPush.resetPush()
        }
    }

    fun toggleSelectedProject(
        selected: Boolean,
        project: Project
    ) {
        if (selected) {
            // Deduplicates by id, so selecting the same project twice adds it once.
            if (selectedProjects.find { it.id == project.id } == null) {
                selectedProjects.add(project)
            }
        } else {
            // `remove` matches by `Project` equality, not by id.
            selectedProjects.remove(project)
        }
        // Posts the new size after every toggle, including a no-op.
        selectedProjectCountLiveData.postValue(selectedProjects.size)
    }

    /**
     * Clears both lists without posting the count LiveData.
     */
    fun clearSelections() {
        selectedProjects.clear()
        selectedTemplates.clear()
    }

    fun flushSelections() {
        // `map` is used only for its side effects; each project goes through `cancelProjectPush`,
        // which deletes it and may reset the push.
        selectedProjects.map { project ->
            cancelProjectPush(project)
        }
        selectedProjects.clear()

        selectedTemplates.map { templateMeta ->
            deleteTemplate(templateMeta)
        }
        selectedTemplates.clear()
        // Emitted only after both lists are processed and cleared, so subscribers see empty
        // selections.
        selectionsFlushed.onNext(true)
    }

    /** Emits once the selected projects and templates have been deleted. */
    fun completionSubject(): io.reactivex.rxjava3.core.Observable<Boolean> =
        RxJavaBridge.toV3Observable(selectionsFlushed)

    /** Whether the onboarding FAQ tooltip is still to be shown on the help button. */
    fun showFAQ(): io.reactivex.rxjava3.core.Observable<Boolean> =
        RxJavaBridge.toV3Observable(Observable.fromCallable { noticeSplashRepository.needToShowOnboardingFAQTooltip })

    fun clearNewBadge(type: ProjectShortcut) {
        newContentNoticeRepository.clearNew(type)
    }

    fun trackHomeHelpClick() {
        analyticsExecutor.logEvent(EventTracker.EventType.HOME_HELP_BTN)
    }

    fun toggleSelectedTemplate(selected: Boolean, templateMeta: TemplateMeta) {
        if (selected) {
            // Same id-based deduplication as for projects.
            if (selectedTemplates.find { it.id == templateMeta.id } == null) {
                selectedTemplates.add(templateMeta)
            }
        } else {
            selectedTemplates.remove(templateMeta)
        }
        selectedTemplateCountLiveData.postValue(selectedTemplates.size)
    }

    fun duplicateTemplate(templateMeta: TemplateMeta) {
        // Builds a new `TemplateMeta` whose fields are assigned from the source; the id is
        // whatever the no-argument constructor sets.
        val templateMetaCopy = TemplateMeta().apply {
            templateMetaIOS = templateMeta.templateMetaIOS
            trackList = templateMeta.trackList
            pipTrackListTimeSorted = templateMeta.pipTrackListTimeSorted
            allTrackList = templateMeta.allTrackList
            directoryPath = templateMeta.directoryPath

            textModelList = templateMeta.textModelList
            stickerModelList = templateMeta.stickerModelList
            giphyModelList = templateMeta.giphyModelList
            pipModelList = templateMeta.pipModelList
            trackMotionModelList = templateMeta.trackMotionModelList
            selectableTrackItemList = templateMeta.selectableTrackItemList

            templateMetaInfo = templateMeta.templateMetaInfo
            templateMetaTutorial = templateMeta.templateMetaTutorial

            hasUserSticker = templateMeta.hasUserSticker
            userStickerPath = templateMeta.userStickerPath

            templateTitle = templateMeta.templateTitle
            mediaCount = templateMeta.mediaCount
            totalDuration = templateMeta.totalDuration
        }
        templateRepository.saveTemplateMeta(templateMetaCopy, false)
    }

    private fun logTemplatesError(it: Throwable) {
        it.printStackTrace()
    }

    fun deleteTemplate(templateMeta: TemplateMeta) {
        val pushProjectId = LocalPushPrefs.getString2(
            StuckyiApplication.appContext(),
            "pushProjectID",
            ""
        )
        // Mirrors `cancelProjectPush`, comparing the template id with the stored push id.
        templateRepository.deleteMeta(templateMeta.id)

        if (pushProjectId == templateMeta.id) {
            projectRepository.updateLocalPushData(pushProjectId, isComplete = true) // reset for project delete
            registerLocalPush.resetPush()
        }
    }

    fun updateProjectPush(projectId: String?, able: Boolean) {
        // A null or empty id does nothing.
        if (projectId != null && projectId.isNotEmpty()) {
            // When `able` is true, the push data is marked incomplete and the push is reset;
            // otherwise `schedule(true)` is called.
            if (able) {
                projectRepository.updateLocalPushData(
                    projectId,
                    false
                ) // reset for local push creating
                registerLocalPush.resetPush()
            } else {
                registerLocalPush.schedule(true)
            }
        }
    }
}
