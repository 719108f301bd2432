/*
 * Carries a sticker id and its list of adjustment items across Parcel, Java serialization and JSON
 * boundaries. The parcel constructor reads the id and then the list, in the same order
 * writeToParcel writes them, and CREATOR rebuilds instances from that stream.
 */
package com.quavetia.stuckyi.presentation.effect.adjust

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class EffectAdjustInfo() : Serializable, JsonSerializable, Parcelable {

    /**
     * -1 marks no sticker, and the parcel constructor also falls back to it when the value read
     * back is not a Long.
     */
    var stickerId: Long = -1L
    var effectAdjustList: List<EffectAdjustItem>? = emptyList()

    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this() {
        stickerId = parcel.readValue(Long::class.java.classLoader) as? Long ?: -1L
        // If the written list was null, or reads back as something other than a List, the field
        // becomes null rather than empty.
        effectAdjustList = parcel.readArrayList(EffectAdjustItem::class.java.classLoader) as? List<EffectAdjustItem>
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(stickerId)
        parcel.writeList(effectAdjustList)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EffectAdjustInfo> {
        override fun createFromParcel(parcel: Parcel): EffectAdjustInfo = EffectAdjustInfo(parcel)

        override fun newArray(size: Int): Array<EffectAdjustInfo?> = arrayOfNulls(size)
    }
}
