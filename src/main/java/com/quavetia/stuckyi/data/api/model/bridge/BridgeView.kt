/*
 * Describes one bridge item, a video or image with a thumbnail, and derives its media type, CDN
 * URLs and local file path from its fields. It can travel as JSON, via Java serialization or in a
 * Parcel, and the Parcel writer and the Parcel constructor must keep the same field order.
 */
package com.quavetia.stuckyi.data.api.model.bridge

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.quavetia.plugin.media.component.video.MediaItemType
import unnamed.JsonSerializable
import unnamed.StoragePaths
import java.io.Serializable
import java.util.Locale

@Keep
class BridgeView() : Serializable, JsonSerializable, Parcelable {

    var id: Long = -1

    var name: String? = ""

    var thumbnail: String? = ""
    var thumbnailRatio: Float? = 1f

    var update: Long? = 0
    var version: Long? = 0

    var video: String? = ""
    var videoDuration: Float? = 0f

    /**
     * Takes the text from the last dot of video, lowercased, so clip.MP4 gives VIDEO while a.gif
     * or a name with no dot gives IMAGE.
     */
    fun getMimeType(): MediaItemType {
        return video.orEmpty().run {
            if (lastIndexOf(".") < 0) "" else substring(lastIndexOf("."), length).lowercase(Locale.getDefault())
        }.let { extension ->
            if (extension == ".mp4") MediaItemType.VIDEO else MediaItemType.IMAGE
        }
    }

    /**
     * The prefix is joined with no separator, so prefix P, id 7 and thumbnail t.jpg give
     * Pbridge/7/t.jpg; a null thumbnail leaves the path ending in a slash.
     */
    fun getThumbnailUrl(cdnPrefix: String): String {
        return cdnPrefix + "bridge/" + id.toString() +
            "/" + (thumbnail ?: "")
    }

    /**
     * With id 7, version 3 and video v.MP4 this yields bridgePath followed by 7/7_3.mp4, so a new
     * version maps to a new local file.
     */
    fun getVideoPath(): String {
        val extension: String = video.orEmpty().run {
            if (lastIndexOf(".") < 0) "" else substring(lastIndexOf("."), length).lowercase(Locale.getDefault())
        }
        return StoragePaths.bridgePath + id + "/" + id + "_" + version + extension
    }

    fun getVideoUrl(cdnPrefix: String): String {
        return cdnPrefix + "bridge/" + id.toString() +
            "/" + (video ?: "")
    }

    override fun toJSON(): String {
        return JsonSerializable.toJsonString(this)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(thumbnail)
        parcel.writeValue(thumbnailRatio)
        parcel.writeValue(update)
        parcel.writeValue(version)
        parcel.writeString(video)
        parcel.writeValue(videoDuration)
    }

    override fun describeContents() = 0

    /**
     * Reads fields in the exact order writeToParcel wrote them; a missing id falls back to -1.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as? Long ?: -1L
        name = parcel.readString()
        thumbnail = parcel.readString()
        thumbnailRatio = parcel.readValue(Float::class.java.classLoader) as? Float
        update = parcel.readValue(Long::class.java.classLoader) as? Long
        version = parcel.readValue(Long::class.java.classLoader) as? Long
        video = parcel.readString()
        videoDuration = parcel.readValue(Float::class.java.classLoader) as? Float
    }

    companion object CREATOR : Parcelable.Creator<BridgeView> {
        override fun createFromParcel(parcel: Parcel): BridgeView {
            return BridgeView(parcel)
        }

        override fun newArray(size: Int): Array<BridgeView?> {
            return arrayOfNulls(size)
        }
    }
}
