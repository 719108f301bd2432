/*
 * Project is a parcelable media project: an ordered list of media items, an aspect-ratio,
 * resolution and frame-rate configuration, and bookkeeping such as counters, name and thumbnail.
 * Project.create builds a new project from picked items, fills in missing size, rotation and image
 * duration, then derives originRatio from the first item and totalDuration from the sum of all
 * items. The Parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * the two must always be changed together. Equality and hashing use only createdAt. copyWith
 * duplicates a project with copied items and configuration.
 */
package com.quavetia.stuckyi.data.local.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.config.FrameRate
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.config.Resolution
import com.quavetia.plugin.media.model.VideoResolution
import java.io.File
import unnamed.TimeFormatter

@Keep
data class Project(val createdAt: Long) : Parcelable {

    /**
     * Default id is derived from createdAt, e.g. createdAt 1234 gives "project_1234".
     */
    var id: String = createId(createdAt)

    var updatedAt: Long = createdAt
    var items: ArrayList<VideoItem> = arrayListOf<VideoItem>() // 동영상의 경우 클립

    /**
     * The Builder defaults give ratio -1.0 and originRatio 1.0, so projectRatio reports 1.0 until
     * either value is changed.
     */
    var configuration: Configuration = Configuration.Builder().build()

    /**
     * The primary constructor runs first with the leading long as createdAt, so every property
     * initializer, including the generated name and id, runs before this body overwrites them. An
     * id missing from the parcel is rebuilt from updatedAt, not createdAt. copiedTimestamp goes
     * through readValue so that null survives the round trip.
     */
    private constructor(parcel: Parcel) : this(parcel.readLong()) {
        items = parcel.createTypedArrayList(VideoItem.CREATOR) ?: arrayListOf<VideoItem>()
        configuration = parcel.readParcelable<Configuration>(Configuration::class.java.classLoader)
            ?: Configuration.Builder().build()
        updatedAt = parcel.readLong()
        totalDuration = parcel.readLong()
        id = parcel.readString() ?: createId(updatedAt)
        recordingCount = parcel.readInt()
        audioExtractCount = parcel.readInt()
        name = parcel.readString() ?: ""
        thumbnailPath = parcel.readString() ?: ""
        isSampleProject = parcel.readInt() != 0
        sampleStandardWidth = parcel.readInt()
        copiedTimestamp = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    fun addFile(item: VideoItem) {
        items.add(item)
    }

    fun addFiles(items: List<VideoItem>) {
        this.items.addAll(items)
    }

    /**
     * Passing null keeps the original createdAt, so the copy compares equal to the original. Items
     * are copied one by one into a new list and the configuration is copied too, so editing the
     * copy's list or configuration leaves this project unchanged. isMediaAllMute is copied here
     * even though writeToParcel does not write it.
     */
    fun copyWith(createdAt: Long?): Project {
        return Project(createdAt ?: this.createdAt).also {
            it.id = this.id
            it.updatedAt = this.updatedAt
            it.totalDuration = this.totalDuration
            it.items = arrayListOf<VideoItem>().also { list -> list.addAll(items.map { item -> item.copy() }) }
            it.configuration = this.configuration.copy()
            it.recordingCount = this.recordingCount
            it.audioExtractCount = this.audioExtractCount
            it.name = this.name
            it.isMediaAllMute = this.isMediaAllMute
            it.thumbnailPath = this.thumbnailPath
            it.isSampleProject = this.isSampleProject
            it.sampleStandardWidth = this.sampleStandardWidth
            it.copiedTimestamp = this.copiedTimestamp
        }
    }

    /**
     * Returns true when no item path points to an existing file, which includes a project with no
     * items.
     */
    fun isAllResourceDeleted(): Boolean {
        for (item in items) {
            if (File(item.path).exists()) {
                return false
            }
        }
        return true
    }

    /**
     * An explicit thumbnail wins. Otherwise the first item's path is used, and the result is null
     * only when there is no thumbnail and no items.
     */
    fun getThumbNailPath(): String? {
        if (thumbnailPath.isNotEmpty()) return thumbnailPath
        return items.firstOrNull()?.path
    }

    /**
     * Items without stockInfo are always kept. Only stock items whose id appears in the given list
     * are removed.
     */
    fun removeDownloadFailItem(downloadedBridgeIds: List<Long>) {
        items.removeAll { item ->
            item.stockInfo != null && downloadedBridgeIds.any { id -> id == item.stockInfo?.id }
        }
    }

    /**
     * Indexes at or past the current size are ignored instead of throwing.
     */
    fun removeFile(index: Int) {
        if (items.size > index) {
            items.removeAt(index)
        }
    }

    override fun toString(): String {
        return "id : $id / items : $items / configuration : $configuration"
    }

    /**
     * A null destination writes nothing. This order must match the Parcel constructor field for
     * field.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        with(dest ?: return) {
            writeLong(createdAt)
            writeTypedList(items.toMutableList())
            writeParcelable(configuration, flags)
            writeLong(updatedAt)
            writeLong(totalDuration)
            writeString(id)
            writeInt(recordingCount)
            writeInt(audioExtractCount)
            writeString(name)
            writeString(thumbnailPath)
            writeInt(if (isSampleProject) 1 else 0)
            writeInt(sampleStandardWidth)
            writeValue(copiedTimestamp)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Identity rests on createdAt alone and replaces the data-class equality, so two projects with
     * the same createdAt are equal even when their ids, items or names differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Project) return false

        return createdAt == other.createdAt
    }

    override fun hashCode(): Int {
        return createdAt.hashCode()
    }

    @Keep
    class Configuration(
        var ratio: Double,
        var originRatio: Double,
        var resolution: Int?,
        var fps: Int?
    ) : Parcelable {

        /**
         * A ratio of -1.0 means no explicit ratio was chosen, so the ratio detected from the media
         * (originRatio) is used instead.
         */
        val projectRatio: Double
            get() {
                return if (ratio == -1.0) {
                    originRatio
                } else ratio
            }

        fun copy(): Configuration {
            return Configuration(ratio, originRatio, resolution, fps)
        }

        data class Builder(
            private val ratio: Double = -1.0,
            private val originRatio: Double = 1.0,
            private val resolution: Int = Resolution.DEFAULT.resolution,
            private val fps: Int = FrameRate.DEFAULT.fps
        ) {
            fun build(): Configuration {
                return Configuration(ratio, originRatio, resolution, fps)
            }
        }

        override fun toString(): String {
            return "ratio : $ratio"
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Each nullable int is written as a presence flag followed by the value only when it is
         * present, e.g. a null resolution writes 0, while 1080 writes 1 and then 1080.
         * createFromParcel mirrors this.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeDouble(ratio)
            out.writeDouble(originRatio)
            resolution.also {
                if (it == null) {
                    out.writeInt(0)
                } else {
                    out.writeInt(1)
                    out.writeInt(it)
                }
            }
            fps.also {
                if (it == null) {
                    out.writeInt(0)
                } else {
                    out.writeInt(1)
                    out.writeInt(it)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Configuration> = ConfigurationCreator()
        }

        class ConfigurationCreator : Parcelable.Creator<Configuration> {
            override fun createFromParcel(parcel: Parcel): Configuration {
                // Named arguments are evaluated in the order they are written, so the reads follow
                // the same sequence as writeToParcel, including the flag-then-value pairs.
                return Configuration(
                    ratio = parcel.readDouble(),
                    originRatio = parcel.readDouble(),
                    resolution = if (parcel.readInt() == 0) null else parcel.readInt(),
                    fps = if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<Configuration?> {
                return arrayOfNulls(size)
            }
        }
    }

    var recordingCount: Int = 1

    var audioExtractCount: Int = 1

    /**
     * The setter turns an empty string back into the name generated from createdAt, so name is
     * never empty after an assignment.
     */
    var name: String = TimeFormatter.getProjectName(createdAt)
        set(v) {
            field = v.ifEmpty {
                TimeFormatter.getProjectName(createdAt)
            }
        }

    @Deprecated("Project.isMediaAllMute not using", ReplaceWith("MediaPlayInfoProvider.isMediaAllMute() method"))
    var isMediaAllMute: Boolean = false

    var thumbnailPath: String = ""
    var sampleStandardWidth: Int = -1
    var totalDuration: Long = 0

    var isSampleProject: Boolean = false

    var copiedTimestamp: Long? = null // 해당 프로젝트가 복사본이라면(= 유저의 로컬 프로젝트가 된 경우), 복사 된 시간 저장

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Project> = object : Parcelable.Creator<Project> {
            override fun createFromParcel(parcel: Parcel): Project {
                return Project(parcel)
            }

            override fun newArray(size: Int): Array<Project?> {
                return arrayOfNulls(size)
            }
        }

        fun createId(createdAt: Long): String {
            return "project_$createdAt"
        }

        fun create(
            items: List<VideoItem>,
            getBackgroundColor: (() -> Double?)? = null
        ): Project {
            // createdAt comes from the current clock time, so two projects created within the same
            // millisecond get the same id and compare equal.
            return Project(System.currentTimeMillis()).also { project ->
                project.updatedAt = project.createdAt
                project.addFiles(
                    items.map {
                        // case 1. size 구하기
                        if (it.width == 0 || it.height == 0) {
                            // Size is read only when width or height is missing. The map returns
                            // the same item objects, so the caller's items are changed in place.
                            when (it.type) {
                                MediaItemType.VIDEO -> {
                                    val size = MediaCodecHelper.readVideoSize(it.validUri)
                                    it.width = size.width
                                    it.height = size.height
                                }

                                MediaItemType.IMAGE -> {
                                    val size = MediaCodecHelper.getImageSize(
                                        PluginConfig.appContext,
                                        it.validUri
                                    )
                                    it.width = size.width
                                    it.height = size.height
                                }

                                else -> {}
                            }
                        }

                        // case 2. rotation 구하기
                        if (it.type == MediaItemType.VIDEO) {
                            // Rotation is always read again for every item, and any type other
                            // than video goes through the image reader.
                            it.rotation = MediaCodecHelper.getVideoRotation(it.validUri)
                        } else {
                            it.rotation = ImageUtils.readRotationFromStream(it.validUri)
                        }

                        // case 3. image vs duration
                        if (it.type == MediaItemType.IMAGE && it.duration == 0L) {
                            // Only images without a duration get the default, which is divided by
                            // 1000 to convert the microsecond constant into the unit durations use
                            // here.
                            it.duration = MediaItemType.imageDefaultDurationUs / 1000L
                        }

                        it
                    }
                )

                // case 5. project 의 ratio 재조정
                project.items.firstOrNull()?.let {
                    // Only the first item decides the ratio. If that item still has zero width and
                    // height after the size lookup, the callback's value is used when it is
                    // positive, and otherwise 1.0 is used, e.g. a null or 0.0 result gives 1.0.
                    // Only originRatio is set, so ratio stays -1.0 and projectRatio returns this
                    // value.
                    val resolution = VideoResolution(it.path, 0, false, it.type)
                    var ratio = resolution.outResolution.width.toDouble() / resolution.outResolution.height

                    if (it.width == 0 && it.height == 0) {
                        ratio = getBackgroundColor?.invoke().takeIf { backgroundRatio ->
                            backgroundRatio != null && backgroundRatio > 0.0
                        } ?: 1.0
                    }

                    project.configuration.originRatio = ratio
                }

                // case 7. project 의 duration 설정
                if (items.isNotEmpty()) {
                    // reduce throws on an empty list, which is why it is guarded. The sum covers
                    // the same mutated items, so image defaults are included, e.g. 3000 and 2000
                    // give 5000.
                    val totalDuration = items
                        .map { item -> item.duration }
                        .reduce { accDuration, duration -> accDuration + duration }
                    project.totalDuration = totalDuration
                }
            }
        }
    }
}
