/*
 * Parcelable holder for a trim id and an optional category id. The id is written as a long, then a
 * flag int, then the category only when it is present, and createFromParcel reads them back in
 * that same order.
 */
package com.quavetia.plugin.media.style

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class StyleTrimInfo(
    val id: Long,
    val categoryId: Long?,
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)

        // Flag 0 marks a null category with no long after it; flag 1 is followed by the category
        // long.
        if (categoryId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(categoryId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StyleTrimInfo> = object : Parcelable.Creator<StyleTrimInfo> {

            override fun createFromParcel(parcel: Parcel): StyleTrimInfo {
                return StyleTrimInfo(
                    parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<StyleTrimInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
