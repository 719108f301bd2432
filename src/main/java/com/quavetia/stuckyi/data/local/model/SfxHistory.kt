package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

/**
 * A row of the sfxHistory table: the sound effect used, when, and the category it was picked
 * from. mId is stored in the id column.
 */
@Keep
data class SfxHistory(
    val mId: Long,
    val timeStamp: Long,
    val categoryId: Long
)
