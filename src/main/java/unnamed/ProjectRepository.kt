/*
 * Stores, loads and deletes editing projects, their trims, covers, sample templates and push
 * flags, working through injected DAOs plus direct file operations. Writes go down three paths: a
 * HandlerThread queue for project trims, the shared RxJava single scheduler for most other
 * inserts, and the io scheduler for deletions and reads. Decoration and mosaic trims carry both a
 * live item and a jsonString copy; every save path first writes the item into jsonString, and the
 * load paths rebuild the item from it through restoreTrimSources. The project list is mirrored
 * from the DAO into a BehaviorSubject so observers get the latest list at once.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.common.StoragePaths
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.downloader.AudioDownloader
import com.quavetia.stuckyi.data.api.model.SampleProjectHistory
import com.quavetia.stuckyi.data.local.ProjectCoverDao
import com.quavetia.stuckyi.data.local.ProjectDao
import com.quavetia.stuckyi.data.local.ProjectTrimDao
import com.quavetia.stuckyi.data.local.StyleInfoStore
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.local.model.ProjectCover
import com.quavetia.stuckyi.data.local.model.ProjectTrim
import com.quavetia.stuckyi.data.local.model.SampleTemplateInfo
import com.quavetia.stuckyi.data.local.typeConverter.DecorationItemConverter
import com.quavetia.stuckyi.data.local.typeConverter.MediaTypeConverter
import com.quavetia.stuckyi.data.local.typeConverter.ProjectConverter
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.localpush.LocalPushData
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.FileWriter
import java.io.IOException
import javax.inject.Inject
import kotlin.io.deleteRecursively

/**
 * Method injection runs after field injection, so startUpsertThread can already use projectDao;
 * until it has run, handler is null and trim upserts are dropped without error.
 */
class ProjectRepository @Inject constructor() {
    @Inject
    lateinit var projectDao : ProjectDao

    @Inject
    lateinit var projectTrimDao: ProjectTrimDao

    @Inject
    lateinit var styleDao : StyleInfoStore

    @Inject
    lateinit var projectCoverDao: ProjectCoverDao

    @Inject
    lateinit var internalFileProvider: FileCachePaths

    @Inject
    lateinit var audioDownloader: AudioDownloader

    /**
     * Schedulers.single() is one thread shared by the whole process, so the inserts sent here run
     * one at a time in submission order, also alongside any other code using that scheduler.
     */
    private val upsertThread: Scheduler = Schedulers.single()

    /**
     * A PublishSubject replays nothing, so only subscribers present at save time see which home
     * tab to show.
     */
    val tabSubject = PublishSubject.create<HomeViewModel.HomeTab>()

    /**
     * Starts with an empty list, so observeAllProjects emits an empty list right away, before the
     * first DAO result arrives.
     */
    private val _allProjectSubject =
        BehaviorSubject.createDefault(listOf<Project>())

    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    companion object {
        private val TAG = ProjectRepository::class.java.simpleName

        /**
         * Chosen once when the class loads from the flavor flag; saveProjectFiles builds
         * per-project folders under it.
         */
        private val sampleDir =
            if (BuildFlavor.isChina) {
                // 중국은 스토리지 이름 분리
                "/storage/emulated/0/stuckyi_sample_cn/"
            } else {
                "/storage/emulated/0/stuckyi_sample/"
            }

        fun getSampleDir(): String = sampleDir
    }

    /**
     * Wrapper placed in Message.obj; the handler casts obj to this type, so any other object in a
     * message would throw ClassCastException.
     */
    data class UpsertProjectTirmInfo(
        val projectTrim : ProjectTrim
    )

    /**
     * Rebuilds each decoration or mosaic source from its stored jsonString, the reverse of the
     * serialize step done before saving. If decoding gives null, the source is left as it was; a
     * decoded mosaic item of the wrong type is replaced by a default mosaic item. Other trim types
     * are skipped.
     */
    private fun restoreTrimSources(trims: List<Trim<*>>) =
        trims.forEach { trim ->
            when (trim) {
                is DecorationTrim -> trim.source.let { source ->
                    val item = DecorationItemConverter.deserializeItem(source.jsonString)
                    if (item != null) {
                        trim.source = DecorationTrim.Source(source.displayObject, item, source.animationModel, source.keyFrameModel, source.chromakeyData)
                    }
                }
                is MosaicTrim -> trim.source.let { source ->
                    val item = DecorationItemConverter.deserializeItem(source.jsonString) ?: return@let
                    val mosaicItem: DecorationMosaicItem = item as? DecorationMosaicItem ?: DecorationMosaicItem.createDefault()
                    trim.source = MosaicTrim.Source(source.displayObject, mosaicItem, source.animationModel, source.keyFrameModel)
                }
            }
        }

    /**
     * Subscribes for the life of this object to the DAO's project stream and forwards each list
     * into the subject; errors are only printed, and an error ends the forwarding.
     */
    @Inject
    fun startUpsertThread() {
        RxJavaBridge.toV3Flowable(projectDao.observeProjects()).subscribeOn(Schedulers.io()).subscribe({
            _allProjectSubject.onNext(it)
        },{
            it.printStackTrace()
        })

        // The HandlerThread processes messages one after another, so trim upserts are written in
        // the order they were sent.
        handlerThread = HandlerThread(TAG).apply {
            start()

            handler = Handler(
                looper,
            ) { msg ->
                val upsertProject = (msg.obj as UpsertProjectTirmInfo).projectTrim

                // Serializes live items into jsonString before the DAO call, so the stored row
                // carries the current decoration state.
                upsertProject.trims.forEach { trim ->
                    when (trim) {
                        is DecorationTrim -> {
                            val decorationItem = trim.source.decorationItem
                            trim.source.jsonString = DecorationItemConverter.serializeItem(decorationItem)
                        }
                        is MosaicTrim -> {
                            val mosaicItem = trim.source.decorationItem
                            trim.source.jsonString = DecorationItemConverter.serializeItem(mosaicItem)
                        }
                    }
                }

                // 트림 업데이트
                projectTrimDao.resetProjectTrim(upsertProject)

                // Returning true tells the Looper this Callback fully handled the message.
                return@Handler true
            }
        }
    }

    /**
     * Lazy: nothing is inserted until the caller subscribes; it then runs on upsertThread and
     * emits the ids the DAO returns.
     */
    fun upsertProjectTrimsWithIds(projectTrims: List<ProjectTrim>): Maybe<List<Long>> {
        return Maybe.fromCallable { projectTrimDao.insertProjectTrims(projectTrims) }
            .subscribeOn(upsertThread)
    }

    /**
     * Queues every trim with what = 2 and no queue reset, so none of them cancels another or a
     * pending save queued with what = 1.
     */
    fun upsertProjectTrims(projectTrims: List<ProjectTrim>) {
        Maybe.fromCallable {
            projectTrims.forEach {
                upsertProjectTrim(it, 2)
            }
        }.subscribeOn(upsertThread)
            .subscribe()
    }

    /**
     * With resetQueue, pending messages of the same what are removed first, so a burst of saves
     * writes only the newest trim. For example, three quick calls with resetQueue = true before
     * the thread runs leave only the third in the queue.
     */
    fun upsertProjectTrim(
        projectTrim: ProjectTrim,
        what: Int = 1,
        resetQueue: Boolean = false,
    ) {
        Log.d( "ProjectRepository", "upserProjectTrim == id : ${projectTrim.id}" )
        Log.d( "ProjectRepository", "upsertProjectTrim : currentTrimSize : ${projectTrim.trims.size} / mediaInfo : ${projectTrim.mediaPlayInfoList.size}" )
            // 대기 중인 메시지 제거 (필요한 경우)
        if (resetQueue) handler?.removeMessages(what)

            // 새 메시지 생성 후 전송
        handler?.obtainMessage(what)?.let { msg ->
            msg.obj = UpsertProjectTirmInfo(projectTrim)
            handler?.sendMessage(msg)
        }
    }


    /**
     * 현재 프로젝트 파일들을 저장한다.
     */
    fun saveProjectFiles( projectTrim : ProjectTrim, project : Project ) {
        // Local writer that reports IOException as false instead of throwing; FileWriter
        // overwrites any existing file.
        val FileTextWriter = fun( file : File, data : String ) : Boolean {
            try {
                FileWriter( file ).use { fos ->
                    fos.write( data )
                }
                return true
            }catch ( e : IOException ) {
                return false
            }
        }

        // Runs fully on the calling thread, including the directory and file writes.
        projectTrim.let { projectTrim ->
            project.updatedAt = System.currentTimeMillis()

            projectTrim.mediaPlayInfoList.let { mediaPlayInfoList ->
                if (mediaPlayInfoList.isNotEmpty()) {
                    // Each duration is divided by 1000 before summing, so fractions are dropped
                    // per item: 2500 ms and 3700 ms give 2 + 3 = 5, not 6. reduce needs at least
                    // one element, which the isNotEmpty check guarantees.
                    val totalDuration = mediaPlayInfoList.map { it.duration / 1000 }.reduce { acc, l -> acc + l }

                    project.totalDuration = totalDuration
                    // The project's video items are replaced by this trim's media list, keeping
                    // both in step.
                    project.items.clear()
                    project.items.addAll(mediaPlayInfoList.map { it.toVideoItem() }.toList())

                    // Trim Source에 JsonString 분해하여 저장
                    projectTrim.trims.forEach { trim ->
                        when(trim) {
                            is DecorationTrim -> {
                                val decorationItem = trim.source.decorationItem
                                trim.source.jsonString = DecorationItemConverter.serializeItem(decorationItem)
                            }
                            is MosaicTrim -> {
                                val mosaicItem = trim.source.decorationItem
                                trim.source.jsonString = DecorationItemConverter.serializeItem(mosaicItem)
                            }
                        }
                    }

                    // A project with no id gets a timestamp folder name; that name is used only
                    // for the path and is not stored back into project.
                    var projectId = project.id
                    if (projectId == null) {
                        projectId = System.currentTimeMillis().toString()
                    }
                    // Store project's data as JSON files
                    val projectDirPath: String = sampleDir + projectId!! + "/"
                    val projectDir = File(projectDirPath)
                    // Create a directory to store the files
                    projectDir.mkdirs()

                    val projectiTypeConverter = ProjectConverter()

                    // Each JSON file is written only when its list is non-empty, so an empty list
                    // leaves any file from an earlier save in place.
                    if (project.items.isNotEmpty()) {
                        // Store videoItem list JSON to file
                        val projectJsonFile = File(projectDirPath + "videoItems.json")

                        val projectJson: String = projectiTypeConverter.serializeVideoItems(project.items)
                        Log.d("ttttest", "projectJson: $projectJson")

                        FileTextWriter(projectJsonFile, projectJson)
                    }

                    val mediaTypeConverter = MediaTypeConverter()
                    if (projectTrim.mediaPlayInfoList.isNotEmpty()) {
                        // Store mediaPlayInfo list JSON to file
                        val projectJsonFile = File(projectDirPath + "mediaplayinfos.json")
                        val mediaPlayInfoJson: String = mediaTypeConverter.serializeMediaPlayInfo(projectTrim.mediaPlayInfoList)
                        Log.d("ttttest", "mediaPlayInfoJson: $mediaPlayInfoJson")

                        FileTextWriter(projectJsonFile, mediaPlayInfoJson)
                    }

                    if (projectTrim.trims.isNotEmpty()) {
                        // Store trim list JSON to file
                        val projectJsonFile = File(projectDirPath + "trims.json")
                        val trimJson: String = mediaTypeConverter.serializeTrims(projectTrim.trims)
                        Log.d("ttttest", "trimJson: $trimJson")

                        FileTextWriter(projectJsonFile, trimJson)
                    }
                } else {
                    // A trim with no media clears the duration and removes the whole project
                    // through deleteProject.
                    project.totalDuration = 0
                    deleteProject(project.id!!)
                }
            }
        }
    }

    /**
     * Fire-and-forget on upsertThread; subscribe() without an error handler sends any DAO failure
     * to RxJavaPlugins.
     */
    fun saveProject( project: Project ) {
        Maybe.fromCallable {
            projectDao.insertProject( project )
        }.subscribeOn( upsertThread )
            .subscribe()
    }

    /**
     * 프로젝트를 저장한다.
     */
    fun saveProjectTrim( projectTrim : ProjectTrim, project : Project, updateThumb: Boolean = true, isTemplate: Boolean = false) {
        // The project row goes through upsertThread and the trim through the handler thread, so
        // the two writes run on different threads. Thumbnail refresh is signalled by telling the
        // home screen which tab to open.
        with( project ) {
            updatedAt = System.currentTimeMillis()

            with(projectTrim.mediaPlayInfoList) {
                if ( isNotEmpty() ) {

                    // Calculate total duration
                    totalDuration = this.map { it.duration / 1000 }.reduce { acc, l -> acc + l }

                    val videoItems = this.map { it.toVideoItem() }.toList()

                    // If any step here throws, the catch replaces items with a new ArrayList
                    // holding the same video items and repeats the save, upsert and tab steps.
                    try {
                        project.items.clear()
                        project.items.addAll(videoItems)
                        // Store project to local DB
                        saveProject(project)

                        upsertProjectTrim(projectTrim, resetQueue = true)

                        if (updateThumb){
                            if (isTemplate) tabSubject.onNext(HomeViewModel.HomeTab.STORE)
                            else tabSubject.onNext(HomeViewModel.HomeTab.PROJECT)
                        }
                    } catch (e: Exception) {
                        project.items = ArrayList<VideoItem>(videoItems)
                        // Store project to local DB
                        saveProject(project)

                        upsertProjectTrim(projectTrim, resetQueue = true)

                        if (updateThumb){
                            if (isTemplate) tabSubject.onNext(HomeViewModel.HomeTab.STORE)
                            else tabSubject.onNext(HomeViewModel.HomeTab.PROJECT)
                        }
                    }


                }else {
                    // With no media only the duration is reset; nothing is saved or queued.
                    totalDuration = 0
                }
            }
        }
    }


    /**
     * Serialization and resetProjectCover both run on upsertThread, after earlier inserts queued
     * there.
     */
    fun saveProjectCover( projectCover: ProjectCover ) {
        Maybe.fromCallable {
            projectCover.trims.forEach { trim ->
                when(trim) {
                    is DecorationTrim -> {
                        val decorationItem = trim.source.decorationItem
                        trim.source.jsonString = DecorationItemConverter.serializeItem(decorationItem)
                    }
                    is MosaicTrim -> {
                        val mosaicItem = trim.source.decorationItem
                        trim.source.jsonString = DecorationItemConverter.serializeItem(mosaicItem)
                    }
                }
            }

            projectCoverDao.resetProjectCover( projectCover )
        }.subscribeOn(upsertThread)
            .subscribe()
    }

    /**
     * (id: String) -> Maybe<ProjectCover>
     */

    fun loadProjectCover(id: String): Maybe<ProjectCover> = RxJavaBridge.toV3Single(projectCoverDao.observeProjectCover(id))
        .subscribeOn(Schedulers.io())
        .onErrorResumeNext {
            // Any DAO error, including a missing cover, yields a fresh empty ProjectCover, so
            // subscribers see success rather than an error.
            Single.just(ProjectCover())
        }
        .doOnSuccess { projectCover ->
            restoreTrimSources(projectCover.trims)
        }
        .toMaybe()

    /**
     * LATEST keeps only the newest list when a slow subscriber falls behind.
     */
    fun observeAllProjects(): Flowable<List<Project>> =
        _allProjectSubject.toFlowable(BackpressureStrategy.LATEST)

    fun getAllProjectTrims(): Flowable<List<ProjectTrim>> =
        RxJavaBridge.toV3Flowable(projectTrimDao.observeAllProjectTrims())
            .subscribeOn(Schedulers.io())

    /**
     * Only moves the DAO call to io; trim sources are not rebuilt here, unlike loadProjectTrim.
     */
    fun loadMediaPlayInfo( id : String ): Single<ProjectTrim> = RxJavaBridge.toV3Single(projectTrimDao.observeProjectTrimFromFile( id )).subscribeOn(Schedulers.io())

    // 프로젝트 로드
    /**
     * (id: String) -> Single<Project>
     */
    fun loadProject(projectId : String): Single<Project> {
        // No scheduler is applied here, so the caller chooses the thread.
        return RxJavaBridge.toV3Single(projectDao.getProject(projectId))
    }

    // 프로젝트에 해당되는 트림 불러오기
    /**
     * (id: String) -> Single<ProjectTrim>
     */
    fun loadProjectTrim(projectId : String): Single<ProjectTrim> = RxJavaBridge.toV3Single(projectTrimDao.observeImportedProjectTrim( projectId ))
        .subscribeOn(Schedulers.io())
        .doOnSuccess { projectTrim ->
            restoreTrimSources(projectTrim.trims)
        }

    /**
     * (id: String) -> Flowable<ProjectTrim>
     */
    fun loadProjectTrimOrEmpty(id: String): Flowable<ProjectTrim> =
        RxJavaBridge.toV3Flowable(projectTrimDao.observeProjectTrimList(id))
            .subscribeOn(Schedulers.io())
            .map { proejectTrims -> proejectTrims.first() }
            .onErrorResumeNext { _: Throwable ->
                Flowable.just(ProjectTrim.createEmpty())
            }

    fun observeSampleTemplates( projectId: String ): Maybe<List<SampleTemplateInfo>> = RxJavaBridge.toV3Single(projectDao.observeSampleTemplatesByProject( projectId )).toMaybe()
        .subscribeOn(Schedulers.io())

    /**
     * Copies a source file to the path getSampleFilePath gives for this id and version, keeping
     * the original file name. An existing copy is reused and never overwritten; FileUtils.copyFile
     * creates missing parent folders and throws IOException on failure.
     */
    private fun copyToProjectFile(filePath: String, id: Long, version: Long) : String {
        val originFile = File(filePath)
        val fileName = originFile.name

        val copiedPath = internalFileProvider.getSampleFilePath(id, version, fileName)

        val copiedFile = File(copiedPath)

        return if (copiedFile.exists()) copiedPath
        else {
            FileUtils.copyFile(originFile, copiedFile)
            copiedPath
        }
    }

    /**
     * Mutates the given objects in place so that their paths point to per-project copies instead
     * of files inside the template folder. If the template folder is missing, nothing is copied
     * and every path stays as it was.
     */
    fun copySampleSourceFiles(
        mediaPlayInfoList: List<MediaPlayInfo>,
        projectTrims: List<Trim<*>>,
        id: Long,
        version: Long,
        sampleTemplateDirPath: String
    ) {
        if (!File(sampleTemplateDirPath).exists()) {
            Log.e(TAG, "sampleProject sourceTemplate dir is not exist")
            return
        }

        // Only audio imported from a video or from the device is a file that can be copied; other
        // audio types are skipped. The prefix test is a plain string match on the template folder
        // path.
        val audioTrims = projectTrims
            .filterIsInstance<AudioTrim>()
            .filter {audioTrim ->
                audioTrim.source.audioType == AudioTrim.AudioType.VIDEO_TO_AUDIO
                        || audioTrim.source.audioType == AudioTrim.AudioType.MY_DEVICE
            }
            .filter { audioTrim -> audioTrim.source.filePath.startsWith(sampleTemplateDirPath) }

        audioTrims.forEach { audioTrim ->
            audioTrim.source.filePath = copyToProjectFile(audioTrim.source.filePath, id, version)
        }

        // Both the clip source and an imported background image are redirected, each only when it
        // lies under the template folder.
        mediaPlayInfoList.forEach { mediaPlayInfo ->
            if (mediaPlayInfo.videoResolution.srcFilePath.startsWith(sampleTemplateDirPath)) {
                mediaPlayInfo.videoResolution.srcFilePath = copyToProjectFile(mediaPlayInfo.videoResolution.srcFilePath, id, version)
            }

            when (val bgData = mediaPlayInfo.transform.backgroundData) {
                is BackgroundImport -> {
                    if (bgData.filePath.startsWith(sampleTemplateDirPath)) {
                        bgData.filePath = copyToProjectFile(bgData.filePath, id, version)
                    }
                }
            }
        }
    }

    fun observeSampleProjectHistory(): Flowable<List<SampleProjectHistory>> {
        return RxJavaBridge.toV3Flowable(projectDao.observeSampleProjectHistories())
    }

    /**
     * Errors, including a SecurityException, are printed and ignored, so deletion goes on with the
     * other steps.
     */
    private fun deleteMediaDir( projectId: String ) {
        try {
            File( StoragePaths.projectDir( projectId ) ).apply {
                if ( exists() ) {
                    deleteRecursively()
                }
            }
        }catch (e : Exception ) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the whole project storage root, not one project's folder.
     */
    private fun deleteSampleDir() {
        try{
            File( StoragePaths.getProjectPath() ).apply {
                if( exists() ) {
                    deleteRecursively()
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on io with no error handler, like the other fire-and-forget writes.
     */
    fun deleteProjectHistory(id: Long) {
        Maybe.fromCallable {
            projectDao.deleteProjectHistory(id)
        }.subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Deletes database rows, trim files, style, cover, cover thumbnail, media folder and
     * downloaded audio in that order on an io thread. Once the callable emits,
     * querySampleTemplates drops this project's template link and maybe the template folder; an
     * exception in an earlier step ends the chain before that.
     */
    fun deleteProject(id: String) {
        Maybe.fromCallable {
            // 프로젝트 정보
            projectDao.deleteProject(id)
            projectTrimDao.deleteProjectTrimFiles(id)
            styleDao.deleteProjectStyle(id)
            projectCoverDao.deleteProjectCoverAndFiles(id)
            internalFileProvider.deleteCoverThumb(id)
            deleteMediaDir(id)
            audioDownloader.deleteProject(id)
        }.subscribeOn(Schedulers.io())
            .flatMap { querySampleTemplates(id) }
            .subscribe()
    }

    /**
     * Clears every table and the storage root; the sample template folders under
     * internalFileProvider are not removed here.
     */
    fun clearAllData() {
        Maybe.fromCallable {
            projectDao.clearProjects()
            projectTrimDao.clearProjectTrims()
            styleDao.clear()
            projectCoverDao.clearProjectCovers()
            deleteSampleDir()
            audioDownloader.clearCache() // Audio DB 파일 지우기
        }.subscribeOn(Schedulers.io())
            .subscribe()
    }

    fun loadLocalPushData( id : String ) : Single<LocalPushData> {
        return RxJavaBridge.toV3Single(projectDao.getLocalPushData( id ))
    }

    /**
     * Writes a record keyed by id that marks whether the push finished; on upsertThread, so it
     * runs after earlier inserts queued there.
     */
    fun updateLocalPushData( id : String, isComplete : Boolean ) {
        val localPushData = LocalPushData().apply {
            this.id = id
            this.isPushFinished = isComplete
        }

        Maybe.fromCallable {
            projectDao.insertLocalPush( localPushData )
        }.subscribeOn( upsertThread )
            .subscribe()
    }

    /**
     * Takes the first template record linked to the project; a project with no template emits an
     * empty list and deletes nothing. The link rows are deleted first, then the remaining users of
     * the same template id and version are counted. For example, if two projects use template 7
     * version 3, deleting the first leaves one record and keeps the folder; deleting the second
     * leaves none and removes the folder.
     */
    private fun querySampleTemplates(projectId: String): Maybe<List<SampleTemplateInfo>> =
        RxJavaBridge.toV3Single(projectDao.observeSampleTemplatesByProject( projectId ))
            .flatMapMaybe { sampleTemplateInfo ->
                // template를 사용하지 않는 경우
                val templateInfo = sampleTemplateInfo.firstOrNull() ?: return@flatMapMaybe Maybe.just(emptyList<SampleTemplateInfo>())

                // Runs on whatever thread emitted the DAO result.
                projectDao.deleteSampleTemplates(templateInfo.projectId)
                // 다른 프로젝트가 해당 템플릿을 사용하면 삭제하지 않음
                RxJavaBridge.toV3Single(projectDao.observeSampleTemplatesByTemplate(
                    templateId = templateInfo.templateId,
                    templateVersion = templateInfo.templateVersion
                )).toMaybe().doOnSuccess { remainInfos ->
                    if (remainInfos.isEmpty()) {
                        val sampleDir = File(internalFileProvider.getSamplePath(
                            groupId = templateInfo.templateId,
                            sampleId = templateInfo.templateVersion
                        ))

                        // The folder is deleted only when the path exists and is a directory; a
                        // plain file at that path is left untouched.
                        if (sampleDir.exists() && sampleDir.isDirectory) { sampleDir.deleteRecursively() }
                    }
                }
            }

    /**
     * Queued on upsertThread so it stays in order with the other inserts.
     */
    fun insertSampleProjectHistory( sampleProjectHistory: SampleProjectHistory ) {
        Maybe.fromCallable {
            projectDao.insertSampleProjectHistory( sampleProjectHistory )
        }.subscribeOn( upsertThread )
            .subscribe()
    }

    /**
     * Links a project to a template id and version; querySampleTemplates later uses these rows to
     * decide whether the template folder can be deleted.
     */
    fun insertSampleTemplate( projectId: String, templateId: Long, templateVersion: Long ) {
        Maybe.fromCallable {
            projectDao.insertSampleTemplate(
                SampleTemplateInfo(
                    projectId = projectId,
                    templateId = templateId,
                    templateVersion = templateVersion
                )
            )
        }.subscribeOn( upsertThread )
            .subscribe({
                       // Empty
            }, {
                // Insert failures are only printed, so a failed link is not reported to the
                // caller.
                it.printStackTrace()
            })
    }
}
