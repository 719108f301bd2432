/*
 * Holds a banner's data and turns its link fields into a target URI. Callers are pointed to
 * imagePath and schemeUri() rather than image and linkType; rawId is transient, so Java
 * serialization skips it.
 */
package com.quavetia.stuckyi.data.local.model

import android.net.Uri
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Banner(
    @Transient
    val rawId: Int = 0,
    val id: Long = -1,
    val type: Type?,
    /** Use [imagePath] */
    val image: String?,
    /** Use [schemeUri] */
    val linkType: LinkType?,
    val positions: List<BannerPosition>?,
    val templateCategoryIds: List<Long>?,
    val endDate: Long?,
    val link: String?,
    val scheme: String?,
    val bgColorCode: String?,
    val desc: String?
): Serializable {
    val imagePath: String
        get() = image ?: ""

    /**
     * EXTERNAL parses link and IN_APP parses scheme; a null or empty string, or any other
     * linkType, gives null, so IN_APP with scheme "" returns null.
     */
    fun schemeUri(): Uri? {
        return when (linkType) {
            LinkType.EXTERNAL -> {
                link?.ifEmpty { null }?.let { Uri.parse(it) }
            }
            LinkType.IN_APP -> {
                scheme?.ifEmpty { null }?.let { Uri.parse(it) }
            }
            else -> null
        }
    }

    companion object {
        /**
         * Placeholder banner with rawId and id -1 and every other field null.
         */
        val EMPTY = Banner(-1, -1, null, null, null, null, null, null, null
            , null, null, null)
    }
}
