/*
 * Describes a serializable splash popup and works out which Uri its link settings should open.
 */
package com.quavetia.stuckyi.data.local.model

import android.net.Uri

import androidx.annotation.Keep

import com.quavetia.stuckyi.data.scheme.HostSchemeRouter

import java.io.Serializable

@Keep
data class Splash(
        val id: Long = -1L,
        val link: String?,
        val linkType: LinkType?,
        val message: String?,
        val popupResource: PopupResource?,
        val scheme: String?,
        val title: String?,
        var type: PopupType?,
        var displayCount: Int?,
        val displayDuration: Int?,
        val displayCountPeriod: String?,
        var order: Int?

) : Serializable {

    /**
     * True only when scheme contains "landing=" followed by HostSchemeRouter.One; a null scheme
     * gives false.
     */
    val isStylePopup: Boolean
        get() {
            return scheme?.contains("landing=${HostSchemeRouter.One}")?:false
        }

    /**
     * IN_APP parses scheme and EXTERNAL parses link with Uri.parse; a null linkType, another type,
     * or a null or empty string returns null, so EXTERNAL with link "" gives null.
     */
    fun schemeUri(): Uri? {
        return linkType?.let {
            when(it) {
                LinkType.IN_APP -> scheme?.ifEmpty { null }?.let(Uri::parse)
                LinkType.EXTERNAL -> link?.ifEmpty { null }?.let(Uri::parse)
                else -> null
            }
        }
    }

}
