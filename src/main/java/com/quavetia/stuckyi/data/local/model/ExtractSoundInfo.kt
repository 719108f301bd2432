/*
 * Serializable record of an extracted sound file and its metadata.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class ExtractSoundInfo : Serializable, JsonSerializable {
    /**
     * The id embeds the creation time in milliseconds, so two objects made in one millisecond
     * share an id.
     */
    var id: String = "extract_${System.currentTimeMillis()}"
    var title: String? = null
    var thumbnail: String? = null
    var filePath: String? = null
    var name: String? = null
    var duration: Long? = 0
    var createdTime: Long? = 0
}
