/*
 * Collects the media a project uses into the template directory and then writes the template's
 * JSON files and a zip. Track clips, picture-in-picture sources, gallery stickers and audio are
 * each handled by a public method that wraps a companion helper in an RxJava Single. Each helper
 * writes a file under templateDir and, for tracks and pips, records the file name in the matching
 * iOS-model object. A shared ResourceRegistry maps a source path to where it was saved, so a pip
 * source or sticker used twice is copied once. exportTemplate runs last, after the resources are
 * in place.
 */
package com.quavetia.stuckyi.template

import android.util.Log
import androidx.annotation.Keep
import com.google.gson.GsonBuilder
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.data.api.model.admin.ZipHelper
import com.quavetia.stuckyi.data.api.model.template.InternalSoundData
import com.quavetia.stuckyi.data.local.model.GallerySticker
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerHelper
import com.quavetia.stuckyi.data.template.converter.model.CMTime
import com.quavetia.stuckyi.data.template.converter.model.PipContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateInfoIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.extension.sizeInMb
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import unnamed.FFmpegVideoProcessor
import unnamed.FileUtils2
import unnamed.JsonExclusionStrategy
import io.reactivex.Single
import unnamed.StoragePaths
import java.io.File

class TemplateFileMaker(private val templateDir: String) {
    /**
     * The same registry instance is handed to the sound copier, so its path map and counters are
     * shared with the pip and sticker helpers.
     */
    private val resourceRegistry = ResourceRegistry()
    private val soundExporter = SoundTrimCopier(templateDir, resourceRegistry)
    /**
     * One processor per maker; flush cancels it and getVideoProcessor hands out this same
     * instance.
     */
    private val videoProcessor = FFmpegVideoProcessor()

    @Keep
    companion object {
        private fun copyPipResource(
            iosInfo: PipContentsIOS,
            pipTrim: PipTrim,
            maker: TemplateFileMaker
        ): PipContentsIOS {
            // Media that is picked, cloned, shared or downloaded from stock when the template is
            // applied is not bundled, so the object comes back without a resourceFileName.
            if (iosInfo.mediaKey.detailParams.needToSelectFile ||
                iosInfo.mediaKey.detailParams.needToCloneFile ||
                iosInfo.mediaKey.detailParams.needToShareFile ||
                iosInfo.mediaKey.detailParams.downloadToStockFile != null
            ) {
                return iosInfo
            }
            val src = pipTrim.source
            val mediaPlayInfo = src.mediaPlayInfo
            // A cut-off clip uses its cutoff file when one exists and falls back to the source
            // file otherwise.
            val path = if (mediaPlayInfo.isCutoff) {
                mediaPlayInfo.videoResolution.cutoffFilePath ?: mediaPlayInfo.videoResolution.srcFilePath
            } else {
                mediaPlayInfo.videoResolution.srcFilePath
            }
            // The first use of a path copies it, for example as pip_resource_0.mp4 and then
            // pip_resource_1.mov for the next pip of that trim type. A later pip with the same
            // path only takes the last path segment of the saved copy as its file name.
            if (maker.resourceRegistry.needsCopy(path)) {
                val file = File(path)
                val index = maker.resourceRegistry.nextIndex(pipTrim.type)
                val name = "pip_resource_$index.${file.extension}"
                iosInfo.mediaKey.detailParams.resourceFileName = name
                val outPath = maker.templateDir + "/" + name
                maker.prepareTarget(outPath)
                FileUtils2.copyFile(file, outPath)
                maker.resourceRegistry.putSavedPath(path, outPath)
            } else {
                iosInfo.mediaKey.detailParams.resourceFileName = maker.resourceRegistry.getSavedPath(path).split("/").last()
            }
            return iosInfo
        }

        private fun saveAudioTrim(maker: TemplateFileMaker, trim: AudioTrim): String {
            val path = maker.soundExporter.copySound(trim)
            return path
        }

        private fun copyDecorationSticker(trim: DecorationTrim, maker: TemplateFileMaker): DecorationTrim {
            val src = trim.source
            // The cast requires a DecorationImageItem, and any other item type throws here.
            val decorationItem = (src.decorationItem) as DecorationImageItem
            if (!decorationItem.isGallerySticker()) return trim

            val stickerId = decorationItem.stickerId
            val stickerInfo = decorationItem.stickerItems.firstOrNull()

            val srcDirPath = StoragePaths.firstStickerFilePath(stickerId)
            val templateFileName = GallerySticker.toLegacyId(stickerId)

            // A sticker directory is written once per source directory. Repeated uses write
            // nothing, and the trim itself is returned unchanged in every branch.
            if (maker.resourceRegistry.needsCopy(srcDirPath)) {
                // json 경로
                val outDirPath = maker.templateDir + "/userSticker/" + templateFileName
                maker.prepareTarget(outDirPath)

                // json 생성
                val dir = File(outDirPath)
                dir.mkdirs()
                // Without sticker items, the JSON is written with one frame at 30 fps.
                StickerHelper.updateLocalStickerJson(
                    stickerDir = dir,
                    id = templateFileName,
                    name = templateFileName.toString(),
                    localStickerType = Sticker.LocalStickerType.NONE,
                    itemFrameCount = stickerInfo?.frameCount ?: 1,
                    itemResourceName = "photo",
                    fps = stickerInfo?.fps ?: 30
                )

                val srcImgFileDir = srcDirPath + "/" + "photo"
                val dstImgFileDir = outDirPath + "/" + "photo"
                val srcFile = File(srcImgFileDir)
                // Every frame file is copied byte for byte, and only its name changes: "0.tex" is
                // stored as "0.png".
                for (file in srcFile.listFiles()) {
                    val srcFileName = file.name
                    val dstFileName = srcFileName.replace(".tex", ".png")
                    val dstPath = dstImgFileDir + "/" + dstFileName
                    maker.prepareTarget(dstPath)
                    FileUtils2.copyFile(file, dstPath)
                }

                val srcThumbPath = StoragePaths.stickerThumbPath + stickerId + "/thumb.png"
                val dstThumbPath = outDirPath + "/" + "thumbnail.png"
                maker.prepareTarget(dstThumbPath)
                // A scaled copy of the thumbnail is tried first. When that reports failure, the
                // original thumb.png is copied as is.
                val isSuccess = ImageUtils.saveScaledFromUri(FileUri.getOrCreate(srcThumbPath).uri, dstThumbPath, 200)
                if (!isSuccess) {
                    val thumbFile = File(srcThumbPath)
                    FileUtils2.copyFile(thumbFile, dstThumbPath)
                }

                maker.resourceRegistry.putSavedPath(srcDirPath, outDirPath)
            } else {
                return trim
            }
            return trim
        }

        private fun copyTrackResource(
            info: MediaPlayInfo,
            iosInfo: TrackContentsIOS,
            maker: TemplateFileMaker,
            trackIdentifier: TemplateTrimTracker
        ): TrackContentsIOS {
            val backgroundData = info.transform.backgroundData
            // An imported background is copied as background_<order> even when the clip itself is
            // not bundled. If loadAsset or its mediaKey is null, the file is still written but no
            // name is recorded.
            if (backgroundData is BackgroundImport) {
                val file = File(backgroundData.filePath)
                val name = "background_${info.order}.${file.extension}"
                val outPath = maker.templateDir + "/" + name
                val srcFile = File(backgroundData.filePath)
                maker.prepareTarget(outPath)
                FileUtils2.copyFile(srcFile, outPath)
                iosInfo.background.loadAsset?.mediaKey?.detailParams?.resourceFileName = name
            }

            val mediaKey = iosInfo.mediaKey
            val needFile = mediaKey.detailParams.needToSelectFile ||
                mediaKey.detailParams.needToCloneFile ||
                mediaKey.detailParams.needToShareFile ||
                mediaKey.detailParams.downloadToStockFile != null
            if (needFile) {
                return iosInfo
            }
            // Still images are copied whole, with no trimming or resizing.
            if (!info.videoResolution.isVideo) {
                val file = File(info.videoResolution.srcFilePath)
                val name = "track_resource_${info.order}.${file.extension}"
                val outPath = maker.templateDir + "/" + name
                maker.prepareTarget(outPath)
                FileUtils2.copyFile(file, outPath)
                iosInfo.mediaKey.detailParams.resourceFileName = name
                return iosInfo
            }
            // The normalized file is preferred over the source, both for its extension and for the
            // plain copy.
            val file = File(info.videoResolution.normalizedFilePath ?: info.videoResolution.srcFilePath)
            val fileName = "track_resource_${info.order}.${file.extension}"
            // 최종파일
            val outPath = maker.templateDir + "/" + fileName
            maker.prepareTarget(outPath)
            // The trimmed or copied clip first goes to this temp file, which is deleted once the
            // final file is written.
            val tempPath = maker.templateDir + "/" + "tempVideo${info.order}.${file.extension}"

            // trim
            if (trackIdentifier.trimEmbeddedMedia && info.durationWithoutTransition != info.originalDuration) {
                val InfoStartTimeUs = info.trimInfo.trimStartTimeUs
                val InfoEndTimeUs = InfoStartTimeUs + (info.durationWithoutTransition * info.speed).toLong()
                maker.videoProcessor.trimRange(srcPath = info.videoResolution.normalizedFilePath ?: info.videoResolution.srcFilePath, dstPath = tempPath, startUs = InfoStartTimeUs, endUs = InfoEndTimeUs, originalDurationUs = info.originalDuration)
            } else {
                FileUtils2.copyFile(file, tempPath)
            }
            // resize
            if (File(tempPath).sizeInMb() > 3.0) {
                maker.videoProcessor.resize(tempPath, outPath, info.videoResolution.outResolution.width)
            } else {
                val srcFile = File(tempPath)
                FileUtils2.copyFile(srcFile, outPath)
            }
            FileUtils2.deleteFile(tempPath)
            iosInfo.mediaKey.detailParams.resourceFileName = fileName
            //  speed change 된 duration 계산
            val durationTime = MediaCodecHelper.getDurationUsFromUri(FileUri.getOrCreate(outPath).uri) / 1000 * 1_000L
            val changedDuration = info.durationWithoutTransition * info.speed
            // If the written clip, already speed-scaled, falls more than one frame short of the
            // expected length, the template duration is cut to the real one. For example, expected
            // 2_000_000 × 1.5 = 3_000_000 vs a 3_000_000 file leaves it unchanged.
            if (changedDuration - TrimConstant.ONE_FRAME_DURATION > durationTime) {
                iosInfo.durationTime = CMTime.timeUsToCMTime(durationTime, applyRound = false)
            }
            return iosInfo
        }
    }

    /**
     * Holds the per-export state shared by all helpers: source path to saved path, and a running
     * counter per trim type.
     */
    class ResourceRegistry {
        private val savedPaths = HashMap<String, String>()
        private val typeCounters = HashMap<TrimType, Int>()

        /**
         * Counters start at 0 and advance on every call, so the returned value is the index before
         * the increment.
         */
        fun nextIndex(trimType: TrimType): Int {
            val current = typeCounters[trimType] ?: 0
            typeCounters[trimType] = current + 1
            return current
        }

        fun getSavedPath(originalPath: String): String {
            // An unknown path yields an empty string, which needsCopy also treats as not yet
            // saved.
            return savedPaths[originalPath] ?: ""
        }

        fun needsCopy(originalPath: String): Boolean {
            val saved = savedPaths[originalPath]
            return saved.isNullOrEmpty()
        }

        fun putSavedPath(originalPath: String, savedPath: String) {
            savedPaths[originalPath] = savedPath
        }
    }

    /**
     * An existing file or directory at the target is removed so the copy starts fresh. Otherwise,
     * missing parent directories are created. A removed sticker directory is recreated by its
     * caller with mkdirs.
     */
    private fun prepareTarget(path: String) {
        val file = File(path)
        if (file.exists()) {
            if (file.isDirectory) {
                FileUtils2.deleteRecursive(file)
            } else {
                file.delete()
            }
        } else {
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
        }
    }

    /**
     * The directory is created on demand and any earlier file with that name is replaced.
     */
    private fun writeTemplateFile(fileName: String, content: String) {
        val dir = File(templateDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val file = File(templateDir + "/" + fileName)
        if (file.exists()) {
            file.delete()
        }

        file.createNewFile()
        FileUtils2.writeText(file, content)
    }

    fun writeTemplateInfo(info: TemplateInfoIOS) {
        // Pretty-printed, with fields filtered by the shared exclusion strategy, the same as
        // writeTemplateData.
        val gson = GsonBuilder().setPrettyPrinting().setExclusionStrategies(JsonExclusionStrategy()).create()
        val itemJson = gson.toJson(info)
        writeTemplateFile("template_info.json", itemJson)
    }

    private fun writeTemplateData(data: TemplateIOS) {
        val gson = GsonBuilder().setPrettyPrinting().setExclusionStrategies(JsonExclusionStrategy()).create()
        val itemJson = gson.toJson(data)
        writeTemplateFile("template_data.json", itemJson)
        Log.d("TemplateMeta", "json:$itemJson")
    }

    /**
     * Only the video processor is cancelled. Copies already made stay on disk until
     * deleteTemplateDir is called.
     */
    fun flush() {
        videoProcessor.cancel()
    }

    /**
     * fromCallable defers the copy until subscription, and any exception thrown while copying
     * reaches the subscriber's onError.
     */
    fun preparePipContents(pipTrim: PipTrim, iosInfo: PipContentsIOS): Single<PipContentsIOS>  {
        return Single.fromCallable { copyPipResource(iosInfo, pipTrim, this) }
    }

    /**
     * The returned string is whatever path the sound copier reports. The collected sound entries
     * are read afterwards through getSoundList.
     */
    fun saveAudioAsync(trim: AudioTrim): Single<String> {
        return Single.fromCallable { saveAudioTrim(this, trim) }
    }

    fun getSoundList(): MutableList<InternalSoundData> {
        return soundExporter.soundDataList
    }

    fun getVideoProcessor(): FFmpegVideoProcessor {
        return videoProcessor
    }

    /**
     * Removes the directory and everything copied into it. A zip written beside it by
     * exportTemplate is not touched.
     */
    fun deleteTemplateDir() {
        val templateDirFile = File(templateDir)
        FileUtils2.deleteRecursive(templateDirFile)
    }

    fun prepareDecoration(trim: DecorationTrim): Single<DecorationTrim> {
        return Single.fromCallable { copyDecorationSticker(trim, this) }
    }

    fun prepareTrack(
        info: MediaPlayInfo,
        iosInfo: TrackContentsIOS,
        trackIdentifier: TemplateTrimTracker
    ): Single<TrackContentsIOS> {
        return Single.fromCallable { copyTrackResource(info, iosInfo, this, trackIdentifier) }
    }

    /**
     * Both JSON files are written before zipping, so the archive contains them. An existing <dir
     * name>.zip next to the directory is deleted before zipFolder is called.
     */
    fun exportTemplate(templateInfo: TemplateInfoIOS, templateMeta: TemplateIOS) {
        writeTemplateData(templateMeta)
        writeTemplateInfo(templateInfo)
        val templateDir = templateDir
        val templateDirFile = File(templateDir)
        val parent = templateDirFile.parent
        val zipName = "%s.zip".format(templateDirFile.name)
        val zipFile = File(parent, zipName)
        if (zipFile.exists()) {
            zipFile.delete()
        }
        ZipHelper.zipFolder(File(templateDir))
    }
}
