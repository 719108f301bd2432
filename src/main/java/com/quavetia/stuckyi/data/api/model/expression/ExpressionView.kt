/*
 * A mutable, serializable model of one expression asset. It holds the asset's type, thumbnails,
 * ordering, timing, file, font size and optional voice settings, and derives a folder name from
 * the file path.
 */
package com.quavetia.stuckyi.data.api.model.expression

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class ExpressionView : Serializable, JsonSerializable {
    var id: Long = -1L
    var name: String? = null
    var type: ExpressionType? = null
    var thumbnail: String? = null
    var horizontalThumbnail: String? = null
    var order: Int = 0
    var startDisplayDate: Long? = null
    var modified: Long? = null
    var file: String? = null
    var fontSize: Double? = null
    var voice: Voice? = null

    /**
     * Takes the last "/" segment of file and strips a trailing ".zip", so "a/b/c.zip" gives "c";
     * null when file is null.
     */
    val folderName: String?
        get() = file?.split("/")?.last()?.removeSuffix(".zip")

    enum class ExpressionType : Serializable, JsonSerializable {
        ANIMATION,
        NONE,
        FONT,
        ADDITIONAL_INFO,
        VOICE;
    }

    companion object {
        /**
         * A shared placeholder that is marked by id Long.MAX_VALUE rather than the default -1.
         */
        val none = ExpressionView().apply {
            id = Long.MAX_VALUE
        }
    }

    @Keep
    data class Voice(
        var pitch: String = "",
        var speaker: String = "",
        var speed: String = ""
    )
}
