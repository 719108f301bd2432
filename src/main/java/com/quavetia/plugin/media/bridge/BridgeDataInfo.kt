/*
 * Carries an id and a mutable version across Android Parcel boundaries as two longs.
 */
package com.quavetia.plugin.media.bridge

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class BridgeDataInfo(val id: Long, var version: Long): Parcelable {

    /**
     * Reads the longs in the order writeToParcel writes them, id then version; changing one side
     * alone would mix the fields.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readLong())


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework can find it.
     */
    companion object CREATOR : Parcelable.Creator<BridgeDataInfo> {
        override fun createFromParcel(parcel: Parcel): BridgeDataInfo {
            return BridgeDataInfo(parcel)
        }

        override fun newArray(size: Int): Array<BridgeDataInfo?> {
            return arrayOfNulls(size)
        }
    }
}
