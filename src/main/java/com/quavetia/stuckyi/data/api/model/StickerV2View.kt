/*
 * Models one sticker, with almost every field nullable and null by default. The JSON key "id" is
 * read into _id, and stickerId exposes it as a nullable Long. DownloadType and EncryptType add
 * small predicates. createEmpty builds a placeholder holding only an id and fixed types.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class StickerV2View : Serializable {
    var exceptMyTab: Boolean? = null
    var extension: StickerExtension? = null
    var giphyData: GiphyData? = null
    var minDeviceLevel: String? = null
    var mission: String? = null
    var name: String? = null
    var newMarkEndDate: Long? = null
    var relatedSoundIds: List<Int>? = null
    var relatedStickerIds: List<Int>? = null
    var sound: Boolean? = null
    var startDisplayDate: Long? = null
    var stickerType: EncryptType? = null
    var thumbnail: String? = null
    var thumbnailLarge: String? = null
    var thumbnailPreview: String? = null
    var thumbnailPreviewLarge: String? = null
    var thumbnailResize: String? = null
    var thumbnailSub: String? = null
    var version: Long? = null

    /**
     * Defaults to -1, which is also what a null stickerId assignment stores.
     */
    @SerializedName(value = "id")
    var _id: Long = -1
    var downloadType: DownloadType? = DownloadType.MANUAL

    /**
     * Reading returns _id, so it is never null; assigning null stores -1 and reads back as -1.
     */
    var stickerId: Long?
        get() = _id
        set(id) {
            _id = id?.toLong() ?: -1
        }

    @Keep
    data class GiphyData(var giphyId: String? = null, var giphyUrl: String? = null, var title: String? = null,
                         var updateDate: Long = 0, var giphyFrameCount: Int = 0, var giphyFps: Int = 0)

    @Keep
    enum class DownloadType(val value: Int) : Serializable, JsonSerializable {
        NONE(-1),
        AUTO(0),
        MANUAL(1),
        RESOURCE(2);

        /**
         * Scans values linearly, and any unmatched int such as 5 gives NONE. It is an instance
         * member, but the receiver does not change the result.
         */
        fun fromDbValue(value: Int): DownloadType {
            for (type in values()) if (type.value == value) return type
            return NONE
        }

        fun isLocal(): Boolean {
            return RESOURCE == this
        }

        fun isManual(): Boolean {
            return MANUAL == this
        }

        fun isNone(): Boolean {
            return NONE == this
        }

        /**
         * Everything except RESOURCE counts as remote, so NONE, AUTO and MANUAL all return true.
         */
        fun isRemote(): Boolean {
            return !isLocal()
        }

        override fun toJSON(): String {
            return super.toJSON()
        }
    }

    @Keep
    enum class EncryptType : Serializable, JsonSerializable {
        NONE,
        PNG;

        /**
         * True only for PNG, matched by name.
         */
        fun isZipPassword(): Boolean {
            return name == PNG.name
        }

        override fun toJSON(): String {
            return super.toJSON()
        }
    }

    /**
     * True whenever giphyData is set, even if all its fields hold defaults.
     */
    val isGiphy: Boolean
        get() = giphyData != null

    companion object {
        fun createEmpty(id: Long): StickerV2View {
            val view = StickerV2View()
            view._id = id
            view.downloadType = DownloadType.MANUAL
            view.stickerType = EncryptType.PNG
            // The empty thumbnail makes getThumbnailUrl return null for this placeholder.
            view.thumbnail = ""
            return view
        }
    }
}
