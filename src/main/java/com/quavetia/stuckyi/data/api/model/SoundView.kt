/*
 * Holds one sound entry for CommonSoundData, with the same URL, file-name and duration logic as
 * the sound-effect model plus two optional extra fields. It also nests the enums that classify
 * sounds. soundType supplies the URL path segment and defaults to "sound", so URLs take the form
 * prefix + "sound/" + id + "/" + file.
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
class SoundView : Serializable, JsonSerializable, CommonSoundData {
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
    override var type: SoundViewType? = SoundViewType.MUSIC
    override var sourceType: String = ""
    override var internalSourceType: AudioTrim.InternalSourceType? = AudioTrim.InternalSourceType.NONE
    var epidemicRecordingId: String? = null
    var ttsText: String? = null

    // Always derived from totalDuration as "mm:ss"; the stored value is not read back
    @field:FieldTypeMarker
    override var durationText: String = ""
        set(value) {
            field = value
        }
        get() {
            // Throws NullPointerException when totalDuration is null. Rounding adds 500 ms, so
            // 1,499 ms reads "00:01".
            val duration = totalDuration!!
            val durationMin = (((duration + 500) / 1000) / 60).toInt()
            // Total seconds are rounded, then split: 125,400 ms gives 125, so 2 and 125 - 120 =
            // 5, so "02:05".
            val durationSecond = (((duration + 500) / 1000) - durationMin * 60).toInt()
            return String.format(Locale.US, "%02d:%02d", durationMin, durationSecond)
        }
    override var soundType: SoundType = SoundType.SOUND

    private fun getPrefixUrl(prefix: String): String {
        // No separator is added after the prefix: "p/" with id 9 gives "p/sound/9/", but "p" gives
        // "psound/9/".
        return prefix + soundType.type + "/" + id + "/"
    }

    override fun getSourceUrl(prefix: String): String {
        return getPrefixUrl(prefix) + source
    }

    fun downloadUrl(cdnPrefix: String): String {
        return "$cdnPrefix${soundType.type}/$id/$source"
    }

    override fun getThumbnailUrl(cdnPrefix: String): String {
        return getPrefixUrl(cdnPrefix) + thumbnail
    }

    override fun getSourceFileName(): String {
        // The elvis covers only the else branch. With isBaiduSource() true, an eid with id 7 and
        // rid 3 gives "7_3.aac". Otherwise a null source gives an empty string.
        return if (isBaiduSource() && eid != null) "${eid!!.id}_${eid!!.rid}.aac" else source
            ?: StringUtils.EMPTY
    }

    /**
     * The comparison is exact and case-sensitive, and sourceType starts empty, so this is false
     * until sourceType is set.
     */
    override fun isBaiduSource(): Boolean {
        return sourceType == "BAIDU"
    }

    enum class SoundViewType : Serializable, JsonSerializable {
        DUBBING,
        MUSIC,
        ;
    }

    /**
     * type is the path segment used by getPrefixUrl and downloadUrl, so TTS gives "tts/".
     */
    enum class SoundType(val type: String) {
        SOUND("sound"),
        SFX("sfx"),
        TEMPLATE_SOUND("template"),
        TTS("tts"),
    }

    enum class SoundCategoryType : Serializable, JsonSerializable {
        SCHEME, WEB_VIEW, SOUND_LIST, OPEN_LIST, BANNER;
    }
}
