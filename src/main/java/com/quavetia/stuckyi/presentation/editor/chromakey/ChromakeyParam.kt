/*
 * Identifies which editor item a chromakey edit targets: a track by media hash, a
 * picture-in-picture or sticker by trim id, or nothing. Each variant writes its ints to a Parcel,
 * and its CREATOR reads them back in the same order. Pip and Sticker also expose the event types
 * to report on apply and reset.
 */
package com.quavetia.stuckyi.presentation.editor.chromakey

import android.os.Parcel
import android.os.Parcelable
import unnamed.EventTracker

sealed class ChromakeyParam : Parcelable {
    class Track(val mediaHash: Int) : ChromakeyParam() {
        override fun describeContents(): Int = 0

        /**
         * Equality rests on mediaHash alone.
         */
        override fun equals(other: Any?): Boolean {
            return other is Track && other.mediaHash == mediaHash
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(mediaHash)
        }

        class TrackCreator : Parcelable.Creator<Track> {
            /**
             * Reads the single int that writeToParcel wrote.
             */
            override fun createFromParcel(parcel: Parcel) = Track(parcel.readInt())

            override fun newArray(size: Int) = arrayOfNulls<Track?>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Track> = TrackCreator()
        }
    }

    class Pip(val trimId: Int) : ChromakeyParam() {
        /**
         * Pip always reports the PIP event types, unlike Sticker, which picks its types from a
         * flag.
         */
        val applyAction = EventTracker.EventType.PIP_CHROMAKEY_APPLY
        val resetAction = EventTracker.EventType.PIP_CHROMAKEY_RESET

        override fun equals(other: Any?): Boolean {
            return other is Pip && other.trimId == trimId
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(trimId)
        }

        class PipCreator : Parcelable.Creator<Pip> {
            override fun createFromParcel(parcel: Parcel): Pip {
                return Pip(parcel.readInt())
            }

            override fun newArray(size: Int): Array<Pip?> = arrayOfNulls(size)

        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Pip> = PipCreator()
        }

    }

    class Sticker(val trimId: Int, val isGiphy: Boolean) : ChromakeyParam() {

        override fun equals(other: Any?): Boolean {
            // isGiphy is ignored here, so two stickers with the same trimId are equal even when
            // one is giphy and one is not.
            return other is Sticker && other.trimId == trimId
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(trimId)
            // The Boolean travels as an int, 1 for true and 0 for false, and must follow trimId to
            // match the read order.
            parcel.writeInt(if (isGiphy) 1 else 0)
        }

        class StickerCreator : Parcelable.Creator<Sticker> {
            override fun createFromParcel(parcel: Parcel): Sticker {
                // Reads trimId first, then the flag; any nonzero value counts as true.
                return Sticker(parcel.readInt(), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<Sticker?> = arrayOfNulls(size)
        }

        val applyAction
            get() = if (isGiphy) EventTracker.EventType.GIPHY_CHROMAKEY_APPLY else EventTracker.EventType.STICKER_CHROMAKEY_APPLY

        val resetAction
            get() = if (isGiphy) EventTracker.EventType.GIPHY_CHROMAKEY_RESET else EventTracker.EventType.STICKER_CHROMAKEY_RESET

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Sticker> = StickerCreator()
        }
    }

    object Empty : ChromakeyParam() {
        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            // Empty is a singleton, so identity is the whole test.
            return other === this
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A placeholder int, read and discarded by EmptyCreator so the parcel position stays
            // in step.
            parcel.writeInt(1)
        }

        class EmptyCreator : Parcelable.Creator<Empty> {
            override fun createFromParcel(parcel: Parcel): Empty {
                parcel.readInt()
                // Returns the singleton, not a new object, so the identity equality above still
                // holds after unparceling.
                return Empty
            }

            override fun newArray(size: Int): Array<Empty?> = arrayOfNulls(size)
        }

        /**
         * CREATOR sits on the object itself because an object cannot declare a companion.
         */
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Empty> = EmptyCreator()
    }

}
