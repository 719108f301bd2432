/*
 * Describes one template item and lets it pass between Android components as a Parcelable as well
 * as through Java serialization. writeToParcel and the Parcel constructor must cover the same
 * fields in the same order with matching calls, since a Parcel stores no field names; CREATOR
 * connects the constructor to the platform.
 */
package com.quavetia.stuckyi.data.api.model.template

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.io.Serializable

import unnamed.JsonSerializable

@Keep
open class TemplateView : Serializable, JsonSerializable, Parcelable {
    var id: Long = -1
    var duration: Float? = 0f
    var mediaCount: Int? = 0
    var name: String? = ""
    var previewVideo: String? = ""
    var soundInfoList: List<SoundInfoList>? = emptyList()
    var soundList: List<Long>? = emptyList()
    var internalSoundList: List<InternalSoundData>? = emptyList()
    var thumbnail: String? = ""
    var thumbnailRatio: Float? = 1f
    var update: Long? = 0
    var version: Long? = 0
    var nickname: String? = ""
    var likeCount: Int? = 0
    var useCount: Int? = 0
    var userSeq: Int? = -1
    var userThumbnail: String? = ""
    var usedResources: HashMap<String, List<String>>? = null
    var pickerBanner: String? = ""
    var isNewByLocal = true

    /**
     * Unlike the other flags this one can be null, but parcelling keeps only true or false.
     */
    var isNew: Boolean? = null
    var hasSeenDetail: Boolean = false
    var newBadgeExpiryTimeMillis: Long = 0L

    /**
     * True only while the detail is unseen and the expiry is still ahead of the clock: an expiry
     * of 5000 at a clock of 4000 gives true, a clock of 5000 or later gives false, and the default
     * expiry of 0 never shows the badge.
     */
    fun shouldShowNewBadge(): Boolean {
        return !hasSeenDetail && newBadgeExpiryTimeMillis > System.currentTimeMillis()
    }

    constructor() : super()

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read or write shifts
     * every later field.
     */
    constructor(source: Parcel) : this() {
        // A missing or non-Long value falls back to -1, the same default as the field.
        id = source.readValue(Long::class.java.classLoader) as? Long ?: -1
        duration = source.readValue(Float::class.java.classLoader) as? Float
        mediaCount = source.readValue(Int::class.java.classLoader) as? Int
        name = source.readString()
        previewVideo = source.readString()
        soundInfoList = source.readArrayList(
            SoundInfoList::class.java.classLoader
        ) as? List<SoundInfoList>
        soundList = source.readArrayList(Long::class.java.classLoader) as? List<Long>
        internalSoundList = source.readArrayList(InternalSoundData::class.java.classLoader) as? List<InternalSoundData>
        thumbnail = source.readString()
        thumbnailRatio = source.readValue(Float::class.java.classLoader) as? Float
        update = source.readValue(Long::class.java.classLoader) as? Long
        version = source.readValue(Long::class.java.classLoader) as? Long
        nickname = source.readString()
        likeCount = source.readValue(Int::class.java.classLoader) as? Int
        useCount = source.readValue(Int::class.java.classLoader) as? Int
        isNewByLocal = source.readInt() == 1
        userSeq = source.readValue(Int::class.java.classLoader) as? Int
        userThumbnail = source.readString()
        // written with writeInt, so read back as a raw int
        isNew = source.readInt() == 1
        pickerBanner = source.readString()
        hasSeenDetail = source.readInt() == 1
        // Cast without a fallback, which holds because writeToParcel always writes a non-null Long
        // here.
        newBadgeExpiryTimeMillis = source.readValue(Long::class.java.classLoader) as Long
    }

    override fun describeContents() = 0

    /**
     * Writes nullable numbers with writeValue so null survives, strings with writeString and lists
     * with writeList; the three Boolean flags go out as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeValue(duration)
        dest.writeValue(mediaCount)
        dest.writeString(name)
        dest.writeString(previewVideo)
        dest.writeList(soundInfoList)
        dest.writeList(soundList)
        dest.writeList(internalSoundList)
        dest.writeString(thumbnail)
        dest.writeValue(thumbnailRatio)
        dest.writeValue(update)
        dest.writeValue(version)
        dest.writeString(nickname)
        dest.writeValue(likeCount)
        dest.writeValue(useCount)
        dest.writeInt(if (isNewByLocal) 1 else 0)
        dest.writeValue(userSeq)
        dest.writeString(userThumbnail)
        dest.writeInt(if (isNew == true) 1 else 0)
        dest.writeString(pickerBanner)
        dest.writeInt(if (hasSeenDetail) 1 else 0)
        dest.writeValue(newBadgeExpiryTimeMillis)
    }

    companion object CREATOR : Parcelable.Creator<TemplateView> {
        override fun createFromParcel(parcel: Parcel): TemplateView {
            return TemplateView(parcel)
        }

        override fun newArray(size: Int): Array<TemplateView?> {
            return arrayOfNulls(size)
        }
    }
}
