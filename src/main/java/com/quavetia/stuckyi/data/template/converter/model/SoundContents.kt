/*
 * Keeps one sound clip's template settings. Helpers classify the clip by resourceType and derive
 * values from its fields: a doubled volume, a file name, and numeric ids taken from the last
 * underscore-separated piece of a key.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import unnamed.TemplateVersion

@Keep
data class SoundContents(
    val anchor: TemplateAnchorIOS,
    val volume: Double,
    val soundResourceKey: String,
    val resourceType: Int,
    val defaultDuration: CMTime,
    val remoteID: SoundContentRemoteID?,
    val soundType: Int,
    val fadeOut: Boolean,
    val fadeIn: Boolean,
    val trim: TemplateContentTrimIOS,
    val name: String,
    val sourceURL: String?,
    val anchorSource: ProjectAnchorSourceModelIOS?,
    val identifier: String,
    val userSoundMarks: Array<CMTime>?,
    var order: Int,
    val version: Int = TemplateVersion.currentVersion(),
    val speed: Double?,
    val pitch: Boolean?,
    val internalSourceType: AudioTrim.InternalSourceType?,
    val epidemicRecordingId: String? = null,
    val fadeInDuration: Double?,
    val fadeOutDuration: Double?,
    val voiceEffectKey: String? = null,
) {
    var isStyleContent: Boolean = false

    /**
     * True only when resourceType is 2, 3 or 4, the values checked by the three helpers below; any
     * other value gives false.
     */
    fun isEmbeddedSound(): Boolean {
        return isMovieSound() || isRecordSound() || isTtsSound()
    }

    fun isMovieSound() : Boolean{
        return resourceType == 2
    }

    fun isRecordSound() : Boolean{
        return resourceType == 3
    }

    fun isTtsSound() : Boolean {
        return resourceType == 4
    }

    /**
     * Recomputed on every read, so volume 0.5 gives 1.0.
     */
    val convertedVolume: Double
        get() = volume * 2

    /**
     * sourceURL 을 / 로 split 한 뒤 가장 끝의 값(file 명)을 리턴
     */
    val movieResFileName: String?
        get() = sourceURL?.split("/")?.last()

    /**
     * ResourceKey 를 _(언더바) 로 split 한 뒤 가장 끝의 값을 soundId 로 리턴
     */
    val soundId: Long? get() {
        // A key like "a_12" gives 12; a non-numeric last piece, as in "a_b", throws inside toLong
        // and is caught here to return null.
        return try {
            soundResourceKey.split("_").last().toLong()
        } catch(e: Exception) {
            null
        }
    }

    /**
     * Gives -1 only when voiceEffectKey is null; "fx_7" gives 7.
     */
    val voiceChangeAssetId get() = voiceEffectKey?.split("_")?.last()?.toLong() ?: -1
}
