/*
 * Wraps a BridgeView with its thumbnail path so the pair can pass through a Parcel and be compared
 * in lists.
 */
package com.quavetia.stuckyi.presentation.bridge

import android.os.Parcel
import android.os.Parcelable

import com.quavetia.stuckyi.data.api.model.bridge.BridgeView

class BridgeViewItem(
    val bridge: BridgeView,
    val thumbnailPath: String
): Parcelable {
    /**
     * These UI state fields are neither parcelled nor part of equals or hashCode, so a parcelled
     * copy starts with the defaults, and two items that differ only in these fields compare equal.
     */
    var isSelected = false
    var isFocused = false
    var isChecked = false
    var position = -1
    var isFavorite = false
    var timestamp = 0L
    var isDownloaded = false
    var categoryTitle = ""
    /**
     * Reads in the same order writeToParcel writes; a missing bridge falls back to a default
     * BridgeView and a null path to an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<Parcelable>(BridgeView::class.java.classLoader) as? BridgeView ?: BridgeView(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(bridge, flags)
        parcel.writeString(thumbnailPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BridgeViewItem) return false

        if (bridge != other.bridge) return false
        if (thumbnailPath != other.thumbnailPath) return false

        return true
    }

    /**
     * Uses the same two fields as equals, combined with the usual multiplier of 31, so equal items
     * hash equally.
     */
    override fun hashCode(): Int {
        var result = bridge.hashCode()
        result = 31 * result + thumbnailPath.hashCode()
        return result
    }

    fun setLabel(label: String){
    }

    fun setHighlighted(enable: Boolean){
    }


    companion object CREATOR : Parcelable.Creator<BridgeViewItem> {
        override fun createFromParcel(parcel: Parcel): BridgeViewItem {
            return BridgeViewItem(parcel)
        }

        override fun newArray(size: Int): Array<BridgeViewItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "BridgeViewItem(bridge=$bridge, thumbnailPath=$thumbnailPath)"
    }

}
