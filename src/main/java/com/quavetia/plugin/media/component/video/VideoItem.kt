/*
 * Describes one media item by its path, duration, size, id, kind and rotation, and carries it
 * between components as a Parcelable. The write method and the private Parcel constructor must
 * keep the same field order. The companion supplies fixed ids built by hashing fixed names, and
 * builds an image item sized from the blank image in PluginConfig. Derived properties give a
 * cached mm:ss or hh:mm:ss duration text and a Uri that falls back to the path.
 */
package com.quavetia.plugin.media.component.video

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.quavetia.plugin.media.bridge.BridgeDataInfo
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri

import java.util.Locale

import kotlin.jvm.JvmField

@Keep
data class VideoItem(
    var path: String,
    var duration: Long,
    var width: Int,
    var height: Int,
    val id: Long,
    var type: MediaItemType = MediaItemType.VIDEO,
    var rotation: Int = 0,
    var stockInfo: BridgeDataInfo? = null,
    var uri: Uri? = null
) : Parcelable {

    /**
     * This property is declared outside the constructor, so equals, hashCode, copy and the parcel
     * all leave it out.
     */
    var srcDeleted: Boolean = false

    // Formatted duration, computed on first access and cached
    private var cachedFormattedDuration: String? = null

    /**
     * Divides duration by 1000 into whole seconds and adds an hours field only from 60 minutes up,
     * so 65000 gives 01:05 and 3725000 gives 01:02:05. The first result is cached and returned on
     * later reads, even if duration changes afterwards.
     */
    val formattedDuration: String
        get() {
            if (cachedFormattedDuration != null) {
                return cachedFormattedDuration as String;
            }
            val durationInSeconds = duration / 1000
            val seconds = durationInSeconds % 60
            var minutes = durationInSeconds / 60
            var hours: Long? = null
            if (minutes >= 60) {
                hours = minutes / 60
                minutes %= 60
            }

            // The text is built in a local variable of the same name, and the field itself is set
            // only further down.
            var cachedFormattedDuration = String.format(Locale.US, "%02d", minutes.toInt())
                .plus(":")
                .plus(String.format(Locale.US, "%02d", seconds.toInt()));
            if (hours != null) {
                cachedFormattedDuration = String.format(Locale.US, "%02d", hours.toInt())
                    .plus(":")
                    .plus(cachedFormattedDuration)
            }
            this.cachedFormattedDuration = cachedFormattedDuration;
            return cachedFormattedDuration
        }

    val validUri: Uri
        get() = uri ?: FileUri.getOrCreate(path).uri


    /**
     * The write order must match the private Parcel constructor field by field, and a null dest
     * writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(path)
        dest?.writeLong(duration)
        dest?.writeInt(width)
        dest?.writeInt(height)
        dest?.writeLong(id)
        dest?.writeParcelable(type, flags);
        dest?.writeInt(rotation);
        dest?.writeParcelable(stockInfo, flags);
        dest?.writeParcelable(uri, flags);
    }

    override fun toString(): String {
        return "path : $path / duration : $duration / width : $width / height : $height / id : $id " +
                "/ type : $type "
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private val BLANK_ID: Long = HashUtils.hashString("Blank").toLong()

        private val CUTOUT_ID: Long = HashUtils.hashString("Cutout").toLong()

        private val BANNER_ID: Long = HashUtils.hashString("Banner").toLong()


        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoItem> {
            override fun createFromParcel(parcel: Parcel): VideoItem {
                return VideoItem(parcel)
            }

            override fun newArray(size: Int): Array<VideoItem?> {
                return arrayOfNulls(size)
            }
        }

        fun createImageItem(id: Long): VideoItem {
            // Only the bounds are requested, so the decode fills outWidth and outHeight, which
            // become the item's size, with duration 0 and type IMAGE.
            val option = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            ImageUtils.decodeUriBitmapWithOptions(
                PluginConfig.appContext,
                FileUri.getOrCreate(PluginConfig.blankImagePath).uri,
                option
            )
            return VideoItem(
                PluginConfig.blankImagePath,
                0,
                option.outWidth,
                option.outHeight,
                id,
                MediaItemType.IMAGE
            )
        }

        val blankId: Long
            get() {
                return BLANK_ID;
            }

        val cutoutId: Long
            get() {
                return CUTOUT_ID;
            }

        val bannerId: Long
            get() {
                return BANNER_ID;
            }
    }

    /**
     * A null path string becomes empty, and a missing type becomes IMAGE rather than the VIDEO
     * default of the main constructor.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readParcelable(MediaItemType::class.java.classLoader) ?: MediaItemType.IMAGE,
        parcel.readInt(),
        parcel.readParcelable(BridgeDataInfo::class.java.classLoader),
        parcel.readParcelable(Uri::class.java.classLoader)
    )

    /**
     * Returns true only for IMAGE items whose path ends in .gif, matched without regard to case.
     */
    fun isGif(): Boolean {
        if (type != MediaItemType.IMAGE) {
            return false;
        }
        return path.endsWith(".gif", true);
    }
}
