/*
 * Turns an edited project into an uploadable template. loadTemplateItems splits a ProjectTrim into
 * three LiveData lists (text decorations, main media and picture-in-picture media), and the toggle
 * methods flip the selected and muted flags on those lists in place. startUpload then copies those
 * flags into a ProjectTemplateConverter and runs one RxJava chain: convert, upload metadata,
 * thumbnail, preview, zipped content and a list-info JSON, then refresh the device level. Each
 * stage is reported through progressSubject and any failure through errorSubject. sourceDuration
 * serves as the template id and as the folder key for local files, so setSourceDuration must run
 * before loadTemplateItems and startUpload.
 */
package unnamed

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.template.InternalSoundData
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.model.ProjectTrim
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.template.ProjectTemplateConverter
import com.quavetia.stuckyi.template.data.TemplateUploadModel
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import unnamed.BackgroundItem.TextItem
import unnamed.BackgroundItem.VideoItem2
import java.io.File

class TemplateUploadViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Never filled in the shown code; the upload chain is held separately in uploadDisposable so
     * it can be cancelled on its own.
     */
    private val disposables = CompositeDisposable()
    lateinit var templateMakerRepository: TemplateMakerRepository
    lateinit var stickerRepository: StickerRepository
    lateinit var downloader: ContentDownloader
    /**
     * Holds the whole startUpload chain; the progress dialogs' cancel callbacks and onCleared
     * dispose it, and it is replaced on each startUpload call.
     */
    private var uploadDisposable: Disposable? = null

    private val decorationTexts = MutableLiveData<List<TextItem>>()
    private val mediaItems = MutableLiveData<List<VideoItem2>>()
    private val pipItems = MutableLiveData<List<VideoItem2>>()

    /**
     * PublishSubject replays nothing, so a subscriber attached after an emission misses it and
     * sees only later progress states.
     */
    private val progressSubject: Subject<ProgressDisplay> = PublishSubject.create()
    private val errorSubject: Subject<String> = PublishSubject.create<String>()

    /**
     * Used as the template id for the uploaded model, the admin name and the local thumbnail,
     * preview and list-info folders.
     */
    private var sourceDuration = 118143L
    private var resultUri: Uri = Uri.EMPTY

    /**
     * The item is changed in place and the same list is set again only so observers get notified;
     * LiveData.setValue must run on the main thread. A null list does nothing, and an index
     * outside the list throws.
     */
    fun toggleMediaMuted(index: Int) {
        mediaItems.value?.let {
            it[index].muted = !it[index].muted
            mediaItems.value = it
        }
    }

    /**
     * Same in-place flip as toggleMediaMuted, applied to the picture-in-picture list.
     */
    fun toggleSecondaryMediaMuted(index: Int) {
        pipItems.value?.let {
            it[index].muted = !it[index].muted
            pipItems.value = it
        }
    }

    /**
     * The selected flag later becomes the image-segment setting passed to converter.speedHelper in
     * startUpload.
     */
    fun toggleMediaSelected(index: Int) {
        mediaItems.value?.let {
            it[index].selected = !it[index].selected
            mediaItems.value = it
        }
    }

    fun toggleSecondaryMediaSelected(index: Int) {
        pipItems.value?.let {
            it[index].selected = !it[index].selected
            pipItems.value = it
        }
    }

    /**
     * The selected flag later becomes the converter.flagStore flag for the decoration with the
     * same id.
     */
    fun toggleDecorationSelected(index: Int) {
        decorationTexts.value?.let {
            it[index].selected = !it[index].selected
            decorationTexts.value = it
        }
    }

    fun setSourceDuration(duration: Long) {
        sourceDuration = duration
    }

    fun setResultUri(uri: Uri) {
        resultUri = uri
    }

    /**
     * For example, id 42 gives templateProjectPath + "thumbnail/42/thumb.png".
     */
    fun getThumbnailPath(id: Long): String {
        return StoragePaths.templateProjectPath + "thumbnail/$id/thumb.png"
    }

    fun hasThumbnail(id: Long): Boolean {
        return File(getThumbnailPath(id)).exists()
    }

    fun loadTemplateItems(projectTrim: ProjectTrim) {
        // Only text decorations are kept, and the index counts among those alone: with trims
        // [text, sticker, text], the two TextItems get indexes 0 and 1.
        projectTrim.trims.filterIsInstance<DecorationTrim>()
            .filter { it.source.decorationItem.decorationType == DecorationType.TEXT }
            .mapIndexed { index, decorationTrim ->
                TextItem(decorationTrim.id, index, (decorationTrim.source.decorationItem as DecorationTextItem).text)
            }.also {
                decorationTexts.value = it
            }
        // Empty play infos are dropped. A clip counts as muted if its sound is muted or its audio
        // amp rate is exactly 0.0, and it keeps its own order value rather than a new index.
        projectTrim.mediaPlayInfoList.filter { it.isEmpty().not() }.map {
            VideoItem2(it.hash, it.order, it.videoResolution.srcFilePath, it.muteSound || it.audioAmpRate == 0.0, it.isCutoff)
        }.also {
            mediaItems.value = it
        }
        // Empty pips are filtered before mapIndexed, so the indexes stay contiguous over the
        // remaining pips only.
        projectTrim.trims.filterIsInstance<PipTrim>()
            .filter { it.source.mediaPlayInfo.isEmpty().not() }
            .mapIndexed { index, pipTrim ->
                VideoItem2(pipTrim.source.mediaPlayInfo.hash, index, pipTrim.source.mediaPlayInfo.videoResolution.srcFilePath, pipTrim.source.mediaPlayInfo.muteSound || pipTrim.source.mediaPlayInfo.audioAmpRate == 0.0)
            }.also {
                pipItems.value = it
            }
        // Clears any thumbnail and preview left under the current sourceDuration, so this relies
        // on setSourceDuration having been called first.
        FileUtils2.deleteFile(getThumbnailPath(sourceDuration))
        FileUtils2.deleteFile(getPreviewPath(sourceDuration))
    }

    fun getPreviewPath(id: Long): String {
        return StoragePaths.templateProjectPath + "preview/$id/preview.mp4"
    }

    /**
     * Any old preview at the target path is deleted first; when none exists, the parent folder is
     * created instead, since a missing file may mean a missing folder. addMoov then writes the new
     * preview from originalFilePath.
     */
    fun generatePreview(id: Long, originalFilePath: String, mediaFFmpeg: FFmpegVideoProcessor): String {
        val previewPath = getPreviewPath(id)
        val previewFile = File(previewPath)
        if (previewFile.exists()) {
            previewFile.delete()
        } else {
            previewFile.parentFile.mkdirs()
        }
        mediaFFmpeg.addMoov(originalFilePath, previewPath)
        return previewPath
    }

    fun startUpload(
        projectTrim: ProjectTrim,
        surfaceSize: SizeCompat,
        duration: Long,
        previewFilePath: String,
        thumbnailFilePath: String,
        title: String,
        nickName: String
    ) {
        // The ratio is width over height as a double, so a 1080 by 1920 surface gives 0.5625.
        val converter = ProjectTemplateConverter(null, projectTrim, surfaceSize.width.toDouble() / surfaceSize.height, sourceDuration, null)
        // Only this first cancel callback also stops the converter's video processor, because
        // conversion is the stage that runs it; later stages only dispose the chain.
        progressSubject.onNext(
            ProgressDisplay(
                title = "Template Upload",
                desc = "create file",
                progress = 0f,
                show = true,
                cancelInvoke = {
                    uploadDisposable?.dispose()
                    converter.fileMaker.getVideoProcessor().cancel()
                    true
                }
            )
        )
        // Flags are copied into the converter before convertToTemplate runs, so toggles made after
        // this point do not affect the current upload.
        mediaItems.value?.forEach {
            converter.speedHelper.setImageSeg(it.id.toInt(), it.selected)
            converter.speedHelper.setMuted(it.id.toInt(), it.muted)
            converter.speedHelper.setCutoff(it.id.toInt(), it.cutoff)
            converter.speedHelper.setLocked(it.id.toInt(), it.locked)
        }
        pipItems.value?.forEach {
            converter.mediaSpeedHelper.setImageSeg(it.id.toInt(), it.selected)
            converter.mediaSpeedHelper.setMuted(it.id.toInt(), it.muted)
        }
        decorationTexts.value?.forEach {
            converter.flagStore.setFlag(it.id.toInt(), it.selected)
        }

        // Adds the unlocked counts the two helpers report, one over the full main media list size
        // and one over the full pip trim count.
        val videoCount = converter.speedHelper.countUnlocked(projectTrim.mediaPlayInfoList.size) + converter.mediaSpeedHelper.countUnlocked(projectTrim.trims.filterIsInstance<PipTrim>().size)

        val templateModel = TemplateUploadModel(
            id = sourceDuration,
            title = title.ifEmpty { "AndroidTest" + sourceDuration },
            duration = duration / 1000 / 1000,
            mediaCount = videoCount,
            adminName = "AndroidTest" + sourceDuration,
            nickName = nickName.ifEmpty { "android" },
            startDisplayDate = "2000-01-01 00:00:00",
            version = "1.19.0"
        )

        // Each flatMap starts only after the previous upload succeeds, so the server always
        // receives metadata before the thumbnail, preview, content and list info. The first error
        // skips every later stage and goes straight to the error handler.
        uploadDisposable = converter.convertToTemplate(surfaceSize, stickerRepository)
            .flatMapSingle { content ->
                progressSubject.onNext(
                    ProgressDisplay(
                        title = "Template Upload",
                        desc = "upload template model",
                        progress = 0.2f,
                        show = true,
                        cancelInvoke = {
                            uploadDisposable?.dispose()
                            true
                        }
                    )
                )
                templateMakerRepository.updateMeta(templateModel.id, templateModel)
            }.flatMap {
                progressSubject.onNext(
                    ProgressDisplay(
                        title = "Template Upload",
                        desc = "upload template thumbnail",
                        progress = 0.3f,
                        show = true,
                        cancelInvoke = {
                            uploadDisposable?.dispose()
                            true
                        }
                    )
                )
                templateMakerRepository.uploadThumbnail(templateModel.id, File(thumbnailFilePath))
            }.flatMap {
                progressSubject.onNext(
                    ProgressDisplay(
                        title = "Template Upload",
                        desc = "upload template preview",
                        progress = 0.4f,
                        show = true,
                        cancelInvoke = {
                            uploadDisposable?.dispose()
                            true
                        }
                    )
                )
                // The preview is rebuilt from previewFilePath with the converter's video
                // processor, and the fresh file is uploaded.
                val snapshotPath = generatePreview(templateModel.id, previewFilePath, converter.fileMaker.getVideoProcessor())
                templateMakerRepository.uploadPreview(templateModel.id, File(snapshotPath))
            }.flatMap {
                progressSubject.onNext(
                    ProgressDisplay(
                        title = "Template Upload",
                        desc = "upload template content",
                        progress = 0.5f,
                        show = true,
                        cancelInvoke = {
                            uploadDisposable?.dispose()
                            true
                        }
                    )
                )
                // Uploads the archive at converter.getZipPath(), which convertToTemplate is
                // expected to have produced by this stage.
                templateMakerRepository.uploadContent(templateModel.id, File(converter.getZipPath()))
            }.flatMap {
                progressSubject.onNext(
                    ProgressDisplay(
                        title = "Template Upload",
                        desc = "upload template list info",
                        progress = 0.9f,
                        show = true,
                        cancelInvoke = {
                            uploadDisposable?.dispose()
                            true
                        }
                    )
                )
                // The media count here is the raw mediaPlayInfoList size, including empty entries,
                // unlike mediaCount in the uploaded model.
                val listInfoFile = ListInfoExporter().createListInfo(
                    templateModel.id,
                    templateModel.name,
                    projectTrim.mediaPlayInfoList.size,
                    duration,
                    surfaceSize.aspectRatio(),
                    projectTrim,
                    converter.fileMaker.getSoundList()
                )
                templateMakerRepository.uploadListInfo(templateModel.id, listInfoFile)
            }.flatMap {
                progressSubject.onNext(
                    ProgressDisplay(
                        title = "Template Upload",
                        desc = "refresh device level",
                        progress = 1f,
                        show = true,
                        cancelInvoke = {
                            uploadDisposable?.dispose()
                            true
                        }
                    )
                )
                templateMakerRepository.refreshDeviceLevel(templateModel.id)
            }.subscribe({
                // On success the progress dialog is hidden. On failure the error message is
                // emitted first (or an empty string when the throwable has none), and the dialog
                // is then hidden.
                progressSubject.onNext(ProgressDisplay(show = false))
            }, {
                errorSubject.onNext(it.message.orEmpty())
                progressSubject.onNext(ProgressDisplay(show = false))
            })
    }

    /**
     * Deletes the whole template project folder, including every thumbnail, preview and list-info
     * file written by this model.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        uploadDisposable?.dispose()
        FileUtils2.deleteDirectory(File(StoragePaths.templateProjectPath))
    }

    // Getter and Function

    fun getUploadProgress() = templateMakerRepository.createTemplate()

    fun getSourceDuration() = sourceDuration

    fun getResultUri() = resultUri

    fun getMediaItems() = mediaItems

    fun getPipItems() = pipItems


    fun getErrorSubject() = errorSubject

    fun getProgressSubject() = progressSubject

    fun getDecorationTexts() = decorationTexts

    fun getUploadDisposable() = uploadDisposable

    fun reset() {
    }

    /**
     * Builds the list-info JSON for a template and writes it under listInfo/<id>/ in the template
     * project folder.
     */
    class ListInfoExporter {
        fun createListInfo(
            id: Long,
            name: String,
            mediaCount: Int,
            duration: Long,
            thumbnailRatio: Float,
            projectTrim: ProjectTrim,
            internalFileList: List<InternalSoundData>
        ): File {
            val templateView = TemplateView().apply {
                this.id = id
                this.name = name
                this.mediaCount = mediaCount
                // For example, 15,500,000 becomes 15.5f.
                this.duration = duration / 1000f / 1000f // List info use seconds to duration.
                this.thumbnailRatio = thumbnailRatio
                this.usedResources = buildUsedResources(projectTrim)
                this.internalSoundList = internalFileList
            }
            // Pretty printing keeps the file readable; fields that JsonExclusionStrategy rejects
            // are left out of the JSON.
            val gson = GsonBuilder()
                .setPrettyPrinting()
                .setExclusionStrategies(JsonExclusionStrategy())
                .create()
            val json = gson.toJson(templateView)
            writeListInfoFile(id, "list_info.json", json)
            // Returns a File built again from the same path that writeListInfoFile wrote to.
            return File(getListInfoPath(id))
        }

        fun getListInfoPath(id: Long): String {
            return "${StoragePaths.templateProjectPath}listInfo/$id/list_info.json"
        }

        fun getListInfoDirectory(id: Long): String {
            return "${StoragePaths.templateProjectPath}listInfo/$id/"

        }

        private fun buildUsedResources(trimProject: ProjectTrim): HashMap<String, List<String>> {
            val usedResources = HashMap<String, List<String>>()
            return usedResources
        }

        /**
         * Creates the folder when it is missing and deletes any existing file before writing, so
         * each call fully replaces the previous list info for that id.
         */
        private fun writeListInfoFile(id: Long, name: String, content: String) {
            val listInfoDirectory = File(getListInfoDirectory(id))
            if (listInfoDirectory.exists().not()) listInfoDirectory.mkdirs()
            val listInfoFile = File(getListInfoDirectory(id) + name)
            if (listInfoFile.exists()) listInfoFile.delete()
            listInfoFile.createNewFile()
            FileUtils2.writeStringToFile(listInfoFile, content)
        }
    }
}
