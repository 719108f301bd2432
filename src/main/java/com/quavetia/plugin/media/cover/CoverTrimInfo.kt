/*
 * Carries an optional cover template id across Android parcels. The nullable id is written as an
 * int presence flag, followed by the long only when the id is present. CREATOR reads them back in
 * the same order, so writer and reader must change together.
 */
package com.quavetia.plugin.media.cover

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 封面剪辑数据
 *
 * @param templateId 模板 ID
 */
@Keep
data class CoverTrimInfo(
    val templateId: Long?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Flag 0 marks a null id, and no long follows it.
        if (templateId == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(templateId)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoverTrimInfo> = object : Parcelable.Creator<CoverTrimInfo> {
            override fun createFromParcel(parcel: Parcel): CoverTrimInfo {
                // For example, flag 1 followed by 42L rebuilds templateId 42, while flag 0 gives
                // null without reading further.
                return create(if (parcel.readInt() == 0) null else parcel.readLong())
            }

            override fun newArray(size: Int): Array<CoverTrimInfo?> {
                return arrayOfNulls(size)
            }
        }

        fun create(templateId: Long? = null): CoverTrimInfo {
            return CoverTrimInfo(templateId)
        }
    }
}
