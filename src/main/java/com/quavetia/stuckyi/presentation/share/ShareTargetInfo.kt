package com.quavetia.stuckyi.presentation.share

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * What the share chooser hands to the picked app: the layer that asked for the share, the shared
 * uri with its mime type, and the optional message and hashtag that go with it.
 */
class ShareTargetInfo(
    val shareLayerType: ShareType,
    val shareTarget: Uri?,
    val mimeType: String,
    val customShareMessage: String?,
    val customHashTag: String?,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(shareLayerType.name)
        dest.writeParcelable(shareTarget, flags)
        dest.writeString(mimeType)
        dest.writeString(customShareMessage)
        dest.writeString(customHashTag)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareTargetInfo> = object : Parcelable.Creator<ShareTargetInfo> {
            override fun createFromParcel(source: Parcel): ShareTargetInfo = ShareTargetInfo(
                ShareType.valueOf(source.readString()!!),
                source.readParcelable(Uri::class.java.classLoader),
                source.readString()!!,
                source.readString(),
                source.readString(),
            )

            override fun newArray(size: Int): Array<ShareTargetInfo?> = arrayOfNulls(size)
        }
    }
}
