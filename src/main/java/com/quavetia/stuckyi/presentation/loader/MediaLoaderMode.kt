/*
 * Modes for the media loader: five stateless singletons plus Default and Pip, which carry flags.
 * Every mode is Parcelable through its own CREATOR. The singletons write a placeholder int, and
 * their creators read it and return the same object, so identity checks like isTemplate still hold
 * after unparceling. Default and Pip parcel only their constructor flags; Default's runtime flags
 * are not written and come back false. The properties at the end map each mode to behavior:
 * special video type, replaceability, replace mode and bridge use.
 */
package com.quavetia.stuckyi.presentation.loader

import android.os.Parcel
import android.os.Parcelable
import com.quavetia.plugin.media.component.video.SpecialVideoItem

sealed class MediaLoaderMode : Parcelable {
    object Template : MediaLoaderMode() {
        @JvmField
        val CREATOR = TemplateParcelCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Placeholder int. The matching creator must read it so the parcel position stays
            // aligned for any data written after this mode.
            parcel.writeInt(1)
        }
    }
    object Cover : MediaLoaderMode() {
        @JvmField
        val CREATOR = CoverParcelCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }
    object GallerySticker : MediaLoaderMode() {
        @JvmField
        val CREATOR = GalleryStickerParcelCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }
    object CutoutGallerySticker : MediaLoaderMode() {
        @JvmField
        val CREATOR = CutoutGalleryStickerParcelCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }
    object MediaBackground : MediaLoaderMode() {
        @JvmField
        val CREATOR = MediaBackgroundParcelCreator()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    class Default(
        private val isReplaceMode: Boolean,
        private val enableBridge: Boolean
    ) : MediaLoaderMode() {

        /**
         * These runtime flags are not written by writeToParcel, so a recreated Default starts with
         * all four false.
         */
        private var loadingFlag = false
        private var bridgeFlag = false
        private var hasCover = false
        private var hasPreview = false

        fun setLoading(loading: Boolean) {
            this.loadingFlag = loading
        }

        fun isBridgeFlag(): Boolean = bridgeFlag

        fun isBridgeEnabled(): Boolean = enableBridge

        fun isReplaceMode(): Boolean = isReplaceMode

        fun hasCover(): Boolean = hasCover

        fun hasPreview(): Boolean = hasPreview

        fun isLoading(): Boolean = loadingFlag

        fun setBridgeFlag(bridgeFlag: Boolean) {
            this.bridgeFlag = bridgeFlag
        }

        fun setHasCover(hasCover: Boolean) {
            this.hasCover = hasCover
        }

        fun setHasPreview(hasPreview: Boolean) {
            this.hasPreview = hasPreview
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The write order must match DefaultParcelCreator, which reads isReplaceMode first and
            // enableBridge second.
            parcel.writeInt(if (isReplaceMode) 1 else 0)
            parcel.writeInt(if (enableBridge) 1 else 0)
        }

        class DefaultParcelCreator : Parcelable.Creator<Default> {
            override fun createFromParcel(parcel: Parcel): Default {
                // Kotlin evaluates arguments left to right, so the first int becomes
                // isReplaceMode. Any nonzero value reads as true.
                return Default(parcel.readInt() != 0, parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<Default?> {
                return arrayOfNulls(size)
            }

        }

        companion object {
            @JvmField
            val CREATOR = DefaultParcelCreator()
        }
    }

    class Pip(
        private val isReplaceMode: Boolean,
        private val enableBridge: Boolean,
        private val pipEffect: Boolean
    ) : MediaLoaderMode() {

        fun isBridgeEnabled(): Boolean = enableBridge

        fun isPipEffect(): Boolean = pipEffect

        fun isReplaceMode(): Boolean = isReplaceMode

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isReplaceMode) 1 else 0)
            parcel.writeInt(if (enableBridge) 1 else 0)
            parcel.writeInt(if (pipEffect) 1 else 0)
        }

        class PipParcelCreator : Parcelable.Creator<Pip> {
            override fun createFromParcel(parcel: Parcel): Pip {
                // Reads in the same order as Pip.writeToParcel: replace, bridge, then pipEffect.
                return Pip(parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<Pip?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = PipParcelCreator()
        }
    }

    companion object {
        /**
         * Default(false, false) is not in replace mode and has no bridge, so isDefaultNotReplace
         * is true and getSpecialVideoType gives BLANK.
         */
        fun createDefault(): MediaLoaderMode {
            return Default(false, false)
        }
    }

    class TemplateParcelCreator : Parcelable.Creator<Template> {
        override fun createFromParcel(parcel: Parcel): Template {
            // Reads and discards the placeholder, then returns the singleton rather than a new
            // instance.
            parcel.readInt()

            return Template
        }

        override fun newArray(size: Int): Array<Template?> {
            return arrayOfNulls(size)
        }
    }

    class CoverParcelCreator : Parcelable.Creator<Cover> {
        override fun createFromParcel(parcel: Parcel): Cover {
            parcel.readInt()

            return Cover
        }

        override fun newArray(size: Int): Array<Cover?> {
            return arrayOfNulls(size)
        }
    }

    class GalleryStickerParcelCreator : Parcelable.Creator<GallerySticker> {
        override fun createFromParcel(parcel: Parcel): GallerySticker {
            parcel.readInt()

            return GallerySticker
        }

        override fun newArray(size: Int): Array<GallerySticker?> {
            return arrayOfNulls(size)
        }
    }

    class CutoutGalleryStickerParcelCreator : Parcelable.Creator<CutoutGallerySticker> {
        override fun createFromParcel(parcel: Parcel): CutoutGallerySticker {
            parcel.readInt()

            return CutoutGallerySticker
        }

        override fun newArray(size: Int): Array<CutoutGallerySticker?> {
            return arrayOfNulls(size)
        }
    }

    class MediaBackgroundParcelCreator : Parcelable.Creator<MediaBackground> {
        override fun createFromParcel(parcel: Parcel): MediaBackground {
            parcel.readInt()

            return MediaBackground
        }

        override fun newArray(size: Int): Array<MediaBackground?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The checks apply in order. GallerySticker maps to CUTOUT, while CutoutGallerySticker falls
     * through to NONE, as do Cover, MediaBackground and Pip.
     */
    fun getSpecialVideoType(): SpecialVideoItem {
        return when (this) {
            is GallerySticker -> SpecialVideoItem.CUTOUT
            is Default, is Template -> SpecialVideoItem.BLANK
            else -> SpecialVideoItem.NONE
        }
    }

    val isPip: Boolean
        get() = this is Pip

    /**
     * Compares against the singleton; this stays true after unparceling because
     * TemplateParcelCreator returns the same object.
     */
    val isTemplate: Boolean
        get() = this == Template

    /**
     * Template counts as replaceable but is excluded from isReplaceModeActive. For example,
     * Template gives isReplaceable true, isReplaceModeActive false and isTrim false.
     */
    val isReplaceable: Boolean
        get() = when (this) {
            is Default -> this.isReplaceMode()
            is Pip -> this.isReplaceMode()
            is Template -> true
            else -> false
        }

    val isDefaultNotReplace: Boolean
        get() = this is Default && !this.isReplaceMode()

    val isReplaceModeActive: Boolean
        get() = when (this) {
            is Default -> this.isReplaceMode()
            is Pip -> this.isReplaceMode()
            else -> false
        }

    /**
     * The safe cast yields null for any mode other than Default, and null == true is false.
     */
    val isDefaultBridgeFlagged: Boolean
        get() = (this as? Default)?.isBridgeFlag() == true

    /**
     * Reports the constructor's enableBridge, not Default's runtime bridgeFlag.
     */
    val isBridgeActive: Boolean
        get() = when (this) {
            is Default -> this.isBridgeEnabled()
            is Pip -> this.isBridgeEnabled()
            else -> false
        }

    /** A replace pick (Default or Pip in replace mode) goes through the trim step (ReplaceVideoTrimFragment). */
    fun isTrim(): Boolean = isReplaceModeActive

    // No mode of this class opens the picker from the store, so no mode is the store page.
    fun isStorePage(): Boolean = false
}
