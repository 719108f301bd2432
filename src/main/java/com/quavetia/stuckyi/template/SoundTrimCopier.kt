/*
 * Copies audio trims that come from local sources into the template directory and records an
 * InternalSoundData entry for each file it writes. copySound is the entry point: it rejects audio
 * that is not local, asks the shared ResourceRegistry whether the source path still needs copying,
 * builds a destination name, writes the file and registers the saved path. Later trims with the
 * same source then get that path back without a second copy. soundDataList only grows across
 * calls; nothing here clears it.
 */
package com.quavetia.stuckyi.template

import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.data.api.model.template.InternalSoundData
import unnamed.FfmpegAudioEditor
import unnamed.FileUtils2
import java.io.File

class SoundTrimCopier(
    private val templateDir: String,
    private val trimIndex: TemplateFileMaker.ResourceRegistry
) {
    companion object {
        private const val MP3_EXTENSION = ".mp3"
    }
    private val recordCopier = FfmpegAudioEditor()
    val soundDataList: MutableList<InternalSoundData> = ArrayList()

    /**
     * Device and video-to-audio sources are named by the registry's next index for the trim type
     * and keep the source extension. Record sources are named by trim.order and always end in
     * .mp3. Any other type uses trim.order with the source extension, e.g. order 3 and source
     * "x.wav" give "<templateDir>/sound_3.wav".
     */
    private fun buildSoundPath(trim: AudioTrim): String {
        val srcFile = File(trim.source.filePath)

        return when (trim.source.audioType) {
            AudioTrim.AudioType.MY_DEVICE,
            AudioTrim.AudioType.VIDEO_TO_AUDIO -> {
                val localIndex = trimIndex.nextIndex(trim.type)
                "$templateDir/sound_${localIndex}.${srcFile.extension}"
            }

            AudioTrim.AudioType.RECORD -> {
                val recordFile = File(trim.source.filePath)
                "$templateDir/sound_${trim.order}${MP3_EXTENSION}"
            }

            else -> {
                "$templateDir/sound_${trim.order}.${srcFile.extension}"
            }
        }
    }

    private fun isRecord(trim: AudioTrim): Boolean {
        return trim.source.audioType == AudioTrim.AudioType.RECORD
    }

    /**
     * Device, video-to-audio and record sources always count as local. A NONE-type source counts
     * only when its parent directory name contains "template". Every other type is treated as not
     * local.
     */
    private fun isLocalSound(trim: AudioTrim): Boolean {
        if (
            trim.source.audioType == AudioTrim.AudioType.MY_DEVICE
            || trim.source.audioType == AudioTrim.AudioType.VIDEO_TO_AUDIO
            || trim.source.audioType == AudioTrim.AudioType.RECORD
        ) {
            return true
        }
        if (trim.source.audioType == AudioTrim.AudioType.NONE) {
            val path = File(trim.source.filePath).parentFile.name
            if (path.contains("template")) {
                return true
            }
        }
        return false
    }

    fun copySound(trim: AudioTrim): String {
        if (isLocalSound(trim)) {
            var savedFilePath = ""
            // When needsCopy is false, the registry already holds a copy for this source, so the
            // else branch returns that stored path instead.
            if (trimIndex.needsCopy(trim.source.filePath)) {
                val sourceFile = File(trim.source.filePath)
                val destinationPath = buildSoundPath(trim)

                val targetFile = File(destinationPath)
                // An existing target is deleted so the new write fully replaces it. Otherwise any
                // missing parent directories are created before writing.
                if (targetFile.exists()) {
                    targetFile.delete()
                } else {
                    if (!targetFile.parentFile.exists()) {
                        targetFile.parentFile.mkdirs()
                    }
                }

                // Record sources go through the ffmpeg editor's reverseAudio into the .mp3
                // destination. All other local sources get a plain file copy.
                if (isRecord(trim)) {
                    recordCopier.reverseAudio(trim.source.filePath, destinationPath)
                } else {
                    FileUtils2.copyFile(sourceFile, destinationPath)
                }

                val newFile = File(destinationPath)
                // A missing destination after the write throws a bare Throwable, so callers must
                // catch Throwable rather than Exception.
                if (!newFile.exists()) {
                    throw Throwable("audio copy file error!")
                }

                savedFilePath = destinationPath
                // The registry entry is written only after the file is confirmed on disk, so a
                // failed copy leaves no mapping to a missing file.
                trimIndex.putSavedPath(trim.source.filePath, destinationPath)

                // file keeps only the file name. duration divides totalDuration by 1000, e.g.
                // 12_000 becomes 12.0.
                val internalSoundData = InternalSoundData(
                    title = null,
                    file = destinationPath.split("/").last(),
                    duration = trim.source.totalDuration / 1000f
                )
                soundDataList.add(internalSoundData)
            } else {
                savedFilePath = trimIndex.getSavedPath(trim.source.filePath)
            }
            return savedFilePath
        } else {
            // Audio that is not local is neither copied nor added to soundDataList. It returns an
            // empty path.
            return ""
        }
    }
}
