/*
 * Maps each kind of media working file (thumbnails, converted audio, reversed clips, previews,
 * transcode temp files, encoded copies, logs) to a path under the app's internal files folder, or
 * its cache folder for nvc/encode. Construction schedules the creation of the base folders on an
 * RxJava io thread and returns at once, so a folder may not exist yet right after construction;
 * many getters that add subfolders create them themselves through ensureDir. The cvaudioc and
 * videoinfoc folders carry byte limits in sizeLimits, which the trim methods enforce by deleting
 * the oldest files first.
 */
package com.quavetia.plugin.media.common

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.util.Log
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import java.io.File

class FileCachePaths(private val context: Context) {

    private val filesDir = context.filesDir.path
    private val cacheDir = context.cacheDir.path
    private val thumbDir =  "${filesDir}/thmb"
    private val sampleDir =  "${filesDir}/ausample"
    private val cvAudioDir =  "${filesDir}/cvaudio"
    private val cvAudioCacheDir =  "${filesDir}/cvaudioc"
    private val vToADir = "${filesDir}/VtoA"
    private val reverseDir = "${filesDir}/reverse"
    private val treverseDir = "${filesDir}/Treverse"
    private val autoCaptionDir =  "${filesDir}/autocaption"
    private val giftToMp4Dir =  "${filesDir}/giftomp4"
    private val nvcDir = "${filesDir}/nvc"
    /**
     * Unlike the other folders, this one sits under the cache folder, not the files folder.
     */
    private val nvcEncodeDir = "${cacheDir}/nvc/encode"
    private val recordingDir = "${filesDir}/recording"
    private val copyDir =  "${filesDir}/copy"
    private val tempDir =  "${filesDir}/temp"
    private val transitionDir =  "${filesDir}/transition"
    private val popupBannerDir =  "${filesDir}/popupbanner"
    private val cartoonSourceDir =  "${filesDir}/cartoonsource"
    private val cartoonOutDir =  "${filesDir}/cartoonout"
    private val captureOutDir =  "${filesDir}/captureout"
    private val sampleResourceDir =  "${filesDir}/sampleresource"
    private val pipPreviewDir =  "${filesDir}/pippreview"
    private val localResDir =  "${filesDir}/localres"
    private val shareCopyDir =  "${filesDir}/sharecopy"
    private val videoInfoDir =  "${filesDir}/videoinfoc"
    private val errorLogDir =  "${filesDir}/errorlog"

    /**
     * This block must stay below the path fields: initializers run in declaration order, and the
     * background task reads those fields, so moving it up could let that task see them unset.
     */
    init {
        Maybe.fromCallable { ensureAllDirs(this) }.subscribeOn(Schedulers.io()).subscribe()
    }

    // Maximum total size in bytes per trimmed cache directory
    private val sizeLimits: HashMap<String, Long> = hashMapOf(
            cvAudioCacheDir to 10485760L,
            videoInfoDir to 3145728L)

    /**
     * Does nothing if the path exists, even as a plain file; the mkdirs result is ignored.
     */
    private fun ensureDir(path: String) {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    // Deletes the oldest files until the directory fits the limit; wipes the directory on failure
    private fun trimDirToSize(limit: Long, path: String) {
        val dir = File(path)
        if (!dir.exists() || !dir.isDirectory) return
        try {
            // listFiles returns null for an unreadable folder, which ends the trim quietly.
            val files = dir.listFiles()?: return
            // Only the direct entries are summed, each by File.length().
            val sum = files.map { it.length() }.sum()
            if (sum <= limit) return

            if (files.size > 1) {
                // Ascending lastModified order, so the oldest files are deleted first.
                files.sortWith(LastModifiedComparator())
            }

            val iterator = files.iterator()
            var removeSum = 0L
            // Example: limit 10 MiB, files of 1, 1.5 and 3 MiB oldest first, 12 MiB in all: the
            // first two go (12 to 11 to 9.5) and the loop stops. removeSum counts a file even when
            // its delete fails.
            while (sum - removeSum > limit) {
                if (!iterator.hasNext()) {
                    break
                }

                val file = iterator.next()
                removeSum += file.length()
                file.delete()
                Log.d(TAG, "$path removeSum:$removeSum")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            try {
                if (dir.exists() && dir.isDirectory) {
                    // On any error the whole folder is deleted and remade empty; an error in this
                    // step is swallowed.
                    dir.deleteRecursively()
                    dir.mkdirs()
                }
            } catch (ex2: Exception) {
            }
        }
    }

    fun getCvAudioDir(): String {
        return cvAudioDir
    }

    /**
     * Only builds the path; getSampleFilePath is the one that creates the folder.
     */
    fun getSamplePath(groupId: Long, sampleId: Long): String {
        return "${sampleResourceDir}/${groupId}/${sampleId}"
    }

    fun getSampleFilePath(groupId: Long, sampleId: Long, sourceFilename: String): String {
        val parentDir = getSamplePath(groupId, sampleId)
        ensureDir(parentDir)
        return "${parentDir}/${sourceFilename}"
    }

    fun getCvAudioCacheFilePath(index: Int, trackId: Int): String {
        // Track 3, index 0 gives "cvaudioc/3_0.aac".
        return "${cvAudioCacheDir}/${trackId}_${index}.aac"
    }

    fun getCvAudioFilePath(index: Int, trackId: Int): String {
        return "${cvAudioDir}/${trackId}_${index}.aac"
    }

    fun getShareCopyFilePath(name: String): String {
        ensureDir(shareCopyDir)
        return "${shareCopyDir}/${name}"
    }

    fun getVToAFilePath(index: Int): String {
        return "${vToADir}/${index}.aac"
    }

    fun getTreverseDir(): String {
        return treverseDir
    }

    fun getCopyDir(): String {
        return copyDir
    }

    fun getTransitionDir(): String {
        return transitionDir
    }

    fun getTempJpgPath(name: String? = null): String {
        // Without a name every caller shares temp.jpg, so a later write replaces an earlier one.
        return if (name != null) "${tempDir}/${name}.jpg" else "${tempDir}/temp.jpg"
    }

    fun getDecodePngPath(): String {
        return "${tempDir}/decode.png"
    }

    fun getTempMp4Path(name: String? = null): String {
        return if (name != null) "${tempDir}/${name}.mp4" else "${tempDir}/temp.mp4"
    }

    fun getTreverseMp4Path(index: Int?): String {
        return "${treverseDir}/${index}.mp4"
    }

    fun getThumbPath(index: Int, id: Long? = null, high: Boolean = false): String {
        // Index 2, id 7, high gives "thmb/high2/7"; nothing is created.
        var prefix = if (high) "${thumbDir}/high${index}" else "${thumbDir}/${index}"
        return if(id != null) "${prefix}/${id}" else prefix
    }

    fun getTransitionPath(index: Int, timestamp: Long): String {
        val d = "${transitionDir}/${index}"
        ensureDir(d)
        return "${d}/${timestamp}"
    }

    fun createTempFilePath(extension: String): String {
        // The extension must include its dot; isTempFile recognises paths built here by their
        // "tempFile" prefix.
        return "${copyDir}/tempFile_${System.currentTimeMillis()}${extension}"
    }

    fun getVideoInfoPath(filepath: String): String {
        ensureDir(videoInfoDir)
        // The file name is the String hashCode of the source path, so it can be negative.
        return "${videoInfoDir}/${filepath.hashCode()}"
    }

    fun trimCvAudioCache() {
        // The limit here is 10485760 bytes, i.e. 10 MiB.
        val limit = sizeLimits[cvAudioCacheDir]?: return
        trimDirToSize(limit, cvAudioCacheDir)
    }

    fun deleteCoverThumb(projectId: String) {
        // getCoverThumbPath creates the coverthmb folder as a side effect, even when there is
        // nothing to delete.
        val tmpFile = File(getCoverThumbPath(projectId))
        if (tmpFile.exists()) {
            tmpFile.delete()
        }
    }

    fun deleteCacheFile(filepath: String) {
        // Only paths under nvcDir are deleted; any other path is left alone.
        if (!isNvcFile(filepath)) return
        val sourceFile = File(filepath)
        if (sourceFile.exists()) sourceFile.delete()
    }

    fun isTempFile(filepath: String): Boolean {
        return filepath.startsWith("${copyDir}/tempFile")
    }

    fun trimVideoInfoCache() {
        val limit = sizeLimits[videoInfoDir]?: return
        // The limit here is 3145728 bytes, i.e. 3 MiB.
        trimDirToSize(limit, videoInfoDir)
    }

    fun isNvcFile(filepath: String): Boolean {
        return filepath.startsWith(nvcDir)
    }

    fun getSampleDir(index: Int? = null): String {
        return if(index != null) "${sampleDir}/${index}" else "${sampleDir}"
    }

    fun getAutoCaptionAudioPath(index: Int): String {
        return "${autoCaptionDir}/${index}.mp3"
    }

    fun getBlankPngPath(): String {
        return "${localResDir}/blank.png"
    }

    fun getCartoonSourceDir(): String {
        return cartoonSourceDir
    }

    fun getCaptureOutPath(index: Int, sourceFilepath: String, timestamp: Long): String {
        // Layout is captureout/<hash of source path>/<index>/<timestamp>.
        val d = "${captureOutDir}/${sourceFilepath.hashCode()}/${index}"
        ensureDir(d)
        return "${d}/$timestamp"
    }

    fun getCartoonSourcePath(index: Int, timestamp: Long): String {
        val d = "${cartoonSourceDir}/${index}"
        ensureDir(d)
        return "${d}/$timestamp"
    }

    fun getCartoonOutPath(sourceFilepath: String, timestamp: Long): String {
        val d = "${cartoonOutDir}/${sourceFilepath.hashCode()}"
        ensureDir(d)
        return "${d}/$timestamp"
    }

    fun getCoverThumbPath(projectId: String): String {
        val d = "${localResDir}/coverthmb"
        ensureDir(d)
        return "${d}/${projectId}.png"
    }

    fun getErrorLogPath(name: String): String {
        ensureDir(errorLogDir)
        return "${errorLogDir}/${name}"
    }

    fun getGiftToMp4Path(filePath: String, fileExtension: String): String {
        // The folder is not created here; it relies on ensureAllDirs, and fileExtension is
        // appended as given.
        return giftToMp4Dir + "/" + HashUtils.hashString(filePath) + fileExtension
    }

    fun getCoverPath(id: Long): String {
        val d = "${localResDir}/cover"
        ensureDir(d)
        return "${d}/${id}.png"
    }

    fun getNvcEncodePath(filePath: String, fileExtension: String, index: Int): String {
        val name = HashUtils.hashString(filePath)
        val d = "${nvcEncodeDir}/${index}"
        ensureDir(d)
        // Same hashed name as getNvcPath, but under cache/nvc/encode/<index>.
        return d + "/" + name + fileExtension
    }

    fun getNvcPath(filePath: String, fileExtension: String = ".mp4"): String {
        val name = HashUtils.hashString(filePath)
        // Paths built here pass isNvcFile, so deleteCacheFile will remove them.
        return nvcDir + "/" + name + fileExtension
    }

    /**
     * The one frame a picture-in-picture replace keeps as its clip's background while the picker
     * is open; each new replace writes over it.
     */
    fun importBackgroundPath(): String {
        ensureDir(pipPreviewDir)
        return "${pipPreviewDir}/import_background.jpg"
    }

    fun getPipPreviewDir(): String {
        return pipPreviewDir
    }

    fun getPipPreviewPath(index: Int, timestamp: Long): String {
        val d = "${pipPreviewDir}/${index}"
        ensureDir(d)
        // Preview frames and the split file of one index share a folder.
        return "${d}/${timestamp}"
    }

    fun getPipSplitPath(index: Int): String {
        val d = "${pipPreviewDir}/${index}"
        ensureDir(d)
        return "${d}/split"
    }

    fun getPopupImageDir(id: Long): String {
        val d = "${popupBannerDir}/image/${id}"
        ensureDir(d)
        return d
    }

    fun getPopupVideoDir(id: Long): String {
        val d = "${popupBannerDir}/video/${id}"
        ensureDir(d)
        return d
    }

    fun getRecordingDir(): String {
        return recordingDir
    }

    fun getReversePath(index: Int): String {
        return "${reverseDir}/${index}.mp4"
    }

    fun getCvAudioCacheDir(): String {
        return cvAudioCacheDir
    }

    companion object {

        private const val TAG = "f"

        /**
         * Creates every base folder but recording, sharecopy and captureout; the last two are made
         * by their own getters.
         */
        private fun ensureAllDirs(paths: FileCachePaths) {
            paths.ensureDir(paths.thumbDir)
            paths.ensureDir(paths.sampleDir)
            paths.ensureDir(paths.cvAudioDir)
            paths.ensureDir(paths.cvAudioCacheDir)
            paths.ensureDir(paths.vToADir)
            paths.ensureDir(paths.reverseDir)
            paths.ensureDir(paths.treverseDir)
            paths.ensureDir(paths.autoCaptionDir)
            paths.ensureDir(paths.nvcDir)
            paths.ensureDir(paths.nvcEncodeDir)
            paths.ensureDir(paths.copyDir)
            paths.ensureDir(paths.tempDir)
            paths.ensureDir(paths.transitionDir)
            paths.ensureDir(paths.popupBannerDir)
            paths.ensureDir(paths.cartoonSourceDir)
            paths.ensureDir(paths.cartoonOutDir)
            paths.ensureDir(paths.sampleResourceDir)
            paths.ensureDir(paths.pipPreviewDir)
            paths.ensureDir(paths.giftToMp4Dir)
            paths.ensureDir(paths.localResDir)
            paths.ensureDir(paths.videoInfoDir)
            paths.ensureDir(paths.errorLogDir)
        }

        fun hasFreeExternalSpace(minThresholdInMegs: Long): Boolean {
            val path = Environment.getExternalStorageDirectory().absolutePath
            val stat = StatFs(path)
            // The value is in MiB despite its name: 4096-byte blocks times 262144 free blocks
            // gives 1024.
            val bytesAvailable = stat.blockSizeLong * stat.availableBlocksLong / 1048576

            if (bytesAvailable <= minThresholdInMegs) {
                Log.w("InternFileProvider", "checkFreeExternalSpace under threshold. free:$bytesAvailable")
            }
            // Strictly greater: 1024 MiB free against a threshold of 1024 returns false.
            return bytesAvailable > minThresholdInMegs
        }

        fun containsSpace(str: String): Boolean {
            var i = 0
            while (i < str.length) {
                // Only the ASCII space counts; tabs and other whitespace do not.
                if (str[i] == ' ') {
                    return true
                }
                i++
            }
            return false
        }
    }

    class LastModifiedComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            // Ascending order by modification time, oldest first.
            return compareValues(o1.lastModified(), o2.lastModified())
        }
    }

    /** Folder of VideoTranscoder's working copies (the source copied to a path without spaces). */
    val cropFile: String
        get() = tempDir

    /** VideoTranscoder's audio pass output (AAC in an MP4 container). */
    fun getAudioConversionOutput(): String = "$tempDir/transcode_audio.mp4"

    /** The PNG that VideoTranscoder's frame pass overwrites for every frame. */
    fun getFrameImagePath(): String = "$tempDir/transcode_frame.png"

    /** Empties the temp folder (transcode working files, temp mp4/jpg) and keeps the folder. */
    fun clearTempDir() {
        // A missing folder gives a null list, so nothing happens; subfolders are removed with
        // their contents.
        File(tempDir).listFiles()?.forEach { it.deleteRecursively() }
    }

    /** Empties the copies made for ffmpeg (copyDir) and the encoder's cache folder (nvc/encode). */
    fun clearCacheDir() {
        // Each folder is kept and only its contents are deleted.
        File(copyDir).listFiles()?.forEach { it.deleteRecursively() }
        File(nvcEncodeDir).listFiles()?.forEach { it.deleteRecursively() }
    }
}
