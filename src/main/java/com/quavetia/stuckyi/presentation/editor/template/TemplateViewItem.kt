/*
 * Pairs a TemplateView with a thumbnail path and makes the pair Parcelable, with value equality
 * over both fields. writeToParcel writes the template and then the path, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together.
 */
package com.quavetia.stuckyi.presentation.editor.template

import android.os.Parcel
import android.os.Parcelable
import com.quavetia.stuckyi.data.api.model.template.TemplateView

class TemplateViewItem(val template: TemplateView, val thumbnailPath: String): Parcelable {
    /**
     * A missing or wrong-typed parcelable falls back to TemplateView() and a null string to an
     * empty path, so the restored fields are never null.
     */
    constructor(parcel: Parcel) : this(
        (parcel.readParcelable<Parcelable>(TemplateView::class.java.classLoader) as? TemplateView) ?: TemplateView(),
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(template, flags)
        parcel.writeString(thumbnailPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is TemplateViewItem) return false
        if(template != other.template) return false
        if(thumbnailPath != other.thumbnailPath) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals, so equal items hash alike; for example, a template
        // hash of 2 and a path hash of 5 give 2*31+5 = 67.
        return template.hashCode() * 31 + thumbnailPath.hashCode()
    }

    override fun toString(): String {
        return "TemplateViewItem(template=" + template + ", thumbnailPath=" + thumbnailPath + ")"
    }

    companion object CREATOR : Parcelable.Creator<TemplateViewItem> {
        override fun createFromParcel(parcel: Parcel): TemplateViewItem {
            return TemplateViewItem(parcel)
        }

        override fun newArray(size: Int): Array<TemplateViewItem?> {
            return arrayOfNulls(size)
        }
    }

}
