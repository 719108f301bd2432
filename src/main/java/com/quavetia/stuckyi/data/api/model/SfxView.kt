/*
 * Holds one sound-effect entry for CommonSoundData and derives its CDN URLs, local file name and
 * "mm:ss" text from its fields. Each URL method joins a caller-supplied prefix, the soundType
 * segment, id and a file name, so the prefix must end with its own separator. durationText is
 * recomputed on every read, so totalDuration must be set first.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import com.linecorp.kuru.utils.StringUtils
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import unnamed.FieldTypeMarker
import unnamed.JsonSerializable
import java.io.Serializable
import java.util.Locale

@Keep
class SfxView : Serializable, JsonSerializable, CommonSoundData {
    /**
     * -1 marks an id not yet filled in, and it would still appear in URLs as "-1".
     */
    override var id = -1L
    override var name: String? = ""
    override var subName: String? = ""
    override var source: String? = ""
    override var thumbnail: String? = ""
    override var totalDuration: Long? = 0
    override var lyric: String? = ""
    override var version: Int? = 0
    override var stickerCategoryId: Long? = 0
    override var stickerId: Long? = 0
    override var startDisplayDate: Long? = null
    override var newMarkEndDate: Long? = 0
    override var eid: BaiduMusicId? = null
    override var downLoadType: StickerV2View.DownloadType? = StickerV2View.DownloadType.NONE
    override var type: SoundView.SoundViewType? = SoundView.SoundViewType.MUSIC
    override var sourceType: String = ""
    override var internalSourceType: AudioTrim.InternalSourceType? = AudioTrim.InternalSourceType.NONE

    // Always derived from totalDuration as "mm:ss"; the stored value is not read back
    @field:FieldTypeMarker
    override var durationText: String = ""
        set(value) {
            field = value
        }
        get() {
            val duration = totalDuration!!
            // Adding 500 rounds to the nearest second, so 499 ms reads "00:00" and 500 ms reads
            // "00:01". Minutes are not capped, so 6,000,000 ms reads "100:00".
            val durationMin = ((duration + 500) / 1000 / 60).toInt()
            // Total seconds are rounded before splitting: 125,400 ms gives 2 and 125 - 120 =
            // 5, so "02:05".
            val durationSecond = (((duration + 500) / 1000) - durationMin * 60).toInt()
            return String.format(Locale.US, "%02d:%02d", durationMin, durationSecond)
        }
    /**
     * SFX puts the "sfx" segment into every URL: prefix "p/", id 42 and source "a.mp3" give
     * "p/sfx/42/a.mp3".
     */
    override var soundType: SoundView.SoundType = SoundView.SoundType.SFX

    private fun getPrefixUrl(prefix: String): String {
        return prefix + soundType.type + "/" + id + "/"
    }

    override fun getSourceUrl(prefix: String): String {
        return getPrefixUrl(prefix) + source
    }

    /**
     * Produces the same string as getSourceUrl, and a null source appears as the text "null".
     */
    fun downloadUrl(cdnPrefix: String): String {
        return "$cdnPrefix${soundType.type}/$id/$source"
    }

    override fun getThumbnailUrl(cdnPrefix: String): String {
        return getPrefixUrl(cdnPrefix) + thumbnail
    }

    override fun getSourceFileName(): String {
        // The elvis applies only to the else branch. With isBaiduSource() true, an eid with id 7
        // and rid 3 gives "7_3.aac". Otherwise the result is source, or an empty string when
        // source is null.
        return if (isBaiduSource() && eid != null) "${eid!!.id}_${eid!!.rid}.aac" else source
            ?: StringUtils.EMPTY
    }

    override fun isBaiduSource(): Boolean {
        return sourceType == "BAIDU"
    }
}
