/*
 * Records one sticker use with its time, deco type, category and optional store package. copy
 * returns a field-for-field duplicate, optionally with a new timestamp.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.sticker.Sticker

@Keep
class StickerHistory(
    val mId: Long,
    val timeStamp: Long,
    val decoType: Int,
    val categoryId: Long,
    val localStickerType: Sticker.LocalStickerType = Sticker.LocalStickerType.NONE,
    val storePackageId: Long = NO_STORE_ID
) {
    companion object {
        /**
         * Marks an entry with no store package and is the constructor's default.
         */
        const val NO_STORE_ID = -1L

        private val EMPTY = StickerHistory(
            mId = -1,
            timeStamp = -1,
            decoType = 0,
            categoryId = 0L
        )
    }

    fun copy() = StickerHistory(
        mId,
        timeStamp,
        decoType,
        categoryId,
        localStickerType,
        storePackageId
    )

    /**
     * Keeps every other field and takes only timeStamp from the argument.
     */
    fun copy(timestamp: Long) = StickerHistory(
        mId,
        timestamp,
        decoType,
        categoryId,
        localStickerType,
        storePackageId
    )
}
