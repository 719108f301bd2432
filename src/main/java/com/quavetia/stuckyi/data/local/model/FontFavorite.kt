/*
 * Pairs a font id with a timestamp for a favorite entry.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
data class FontFavorite(
        val id: Long,
        val timeStamp: Long)
