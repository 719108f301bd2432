/*
 * Holds one special filter's server fields, each given a default so a bare instance such as EMPTY
 * already has values. getThumbnailUrl builds an image URL from a caller-given prefix, the id and
 * the thumbnail.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class SpecialFilterView : Serializable, JsonSerializable {
    var resourceId: Long = 0
    /**
     * Starts at -1, which EMPTY keeps.
     */
    var id: Long = -1
    var name: String? = ""
    var subName: String? = ""
    var updated: Long? = 0
    var version: Long? = 0
    var newmarkEndDate: Long? = 0
    var thumbnail: String? = ""
    var cdnPrefix: String? = ""
    var screenCaptureMode: Boolean? = false
    var downloadType: StickerV2View.DownloadType? = StickerV2View.DownloadType.RESOURCE
    var displayType: DisplayType? = DisplayType.SHOW
    var type: FilterType? = FilterType.SERVER

    /**
     * The parameter shadows the cdnPrefix field, which is not read here. The prefix is joined with
     * no separator, so prefix "p/", id 7 and thumbnail "a.png" give "p/specialFilter/7/a.png".
     */
    fun getThumbnailUrl(cdnPrefix: String): String =
        "${cdnPrefix}specialFilter/$id/$thumbnail"

    enum class DisplayType : Serializable, JsonSerializable {
        SHOW,
        HIDDEN;

        override fun toJSON(): String {
            return super.toJSON()
        }
    }

    override fun toJSON(): String {
        return super.toJSON()
    }

    companion object {
        /**
         * One shared instance whose var fields any holder can change.
         */
        val EMPTY = SpecialFilterView()
    }
}
