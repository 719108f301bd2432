/*
 * Parcelable media folder entry with a title, a path and mutable loader data: item count, video
 * list, thumbnail and bucket id. Only title and path go into a parcel, so the other fields come
 * back at their defaults after unparceling. A special "all media" folder is marked by a sentinel
 * path and built by createAllFolder with a localized title.
 */
package com.quavetia.stuckyi.presentation.loader

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

@Keep
data class FolderItem(
        val title: String,
        val path: String
) : Parcelable {
    /**
     * These fields are declared in the body, so the data class's equals, hashCode and copy ignore
     * them.
     */
    var numOfItem = 0
    val videoItems = ArrayList<VideoItem>()
    var thumbnailPath = ""
    var bucketId = ""

    /**
     * Reads in the same order as writeToParcel. A null string is read back as "".
     */
    private constructor(parcel: Parcel): this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    val isAllMediaFolder: Boolean
        get() = path == ALL_MEDIA_FOLDER_PATH

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only these two fields are written. Item count, videos, thumbnail and bucket id are lost
     * across a parcel round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(path)
    }

    companion object {
        private const val ALL_MEDIA_FOLDER_PATH = "ALL"

        @JvmField
        val CREATOR = object : Parcelable.Creator<FolderItem> {
            override fun createFromParcel(parcel: Parcel): FolderItem {
                return FolderItem(parcel)
            }

            override fun newArray(size: Int): Array<FolderItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The title comes from the all_btn string resource, and the path is the sentinel, so
         * isAllMediaFolder returns true for the result.
         */
        fun createAllFolder(): FolderItem {
            val all = StuckyiApplication.getContext().getString(R.string.all_btn)

            return FolderItem(all, ALL_MEDIA_FOLDER_PATH)
        }
    }
}
