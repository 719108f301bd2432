/*
 * Contract for a media item: its file path, a hash and a mutable ordering position.
 */
package com.quavetia.plugin.media.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.component.JsonMigrationable

@Keep
interface MediaInfo : JsonMigrationable {
    val filepath: String
    val hash: Int
    var order: Int
}
