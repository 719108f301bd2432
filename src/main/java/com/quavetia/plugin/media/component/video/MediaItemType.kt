/*
 * Lists the kinds of media an item can be and lets each kind pass through a Parcel by its constant
 * name. The companion holds fixed durations in microseconds, and the millisecond minimum is
 * derived from the microsecond one.
 */
package com.quavetia.plugin.media.component.video

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

import androidx.annotation.Keep

@Keep
enum class MediaItemType(
) : Parcelable {
    VIDEO,
    IMAGE,
    TEST;


    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the name is written, so renaming a constant stops parcels written under the old
        // name from being read back.
        parcel.writeString(this.name)
    }

    companion object {
        private val IMAGE_DEFAULT_DURATION_US = 2000000L
        private val MEDIA_MIN_DURATION_US = 100000L
        /**
         * 100000 us divided by 1000 gives 100 ms.
         */
        private val MEDIA_MIN_DURATION_MS = MEDIA_MIN_DURATION_US / 1000L
        @JvmField
        val CREATOR: Creator<MediaItemType> = ParcelCreator()

        val imageDefaultDurationUs: Long
            get() = IMAGE_DEFAULT_DURATION_US

        val mediaMinDurationUs: Long
            get() = MEDIA_MIN_DURATION_US

        val mediaMinDurationMs: Long
            get() = MEDIA_MIN_DURATION_MS
    }

    class ParcelCreator : Creator<MediaItemType> {
        override fun createFromParcel(parcel: Parcel): MediaItemType {
            return MediaItemType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<MediaItemType?> {
            return arrayOfNulls(size)
        }
    }
}
