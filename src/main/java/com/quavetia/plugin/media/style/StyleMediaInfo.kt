/*
 * Parcelable holder for one media id, written to and read back from a Parcel as a single long.
 */
package com.quavetia.plugin.media.style

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class StyleMediaInfo(
    val id: Long,
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
    }

    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StyleMediaInfo> = object : Parcelable.Creator<StyleMediaInfo> {

            override fun createFromParcel(parcel: Parcel): StyleMediaInfo {
                // Must read fields in the same order that writeToParcel writes them, so adding a
                // field means changing both.
                return StyleMediaInfo(parcel.readLong())
            }

            override fun newArray(size: Int): Array<StyleMediaInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
