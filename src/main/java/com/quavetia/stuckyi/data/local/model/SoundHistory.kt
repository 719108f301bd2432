package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

/**
 * A row of the soundHistory table: the sound used, when, and the category it was picked from.
 * mId is stored in the id column.
 */
@Keep
data class SoundHistory(
    val mId: Long,
    val timeStamp: Long,
    val categoryId: Long
)
