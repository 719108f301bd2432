/*
 * Ties a media key id to a group id and a private share index.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class ShareGroup(
    val groupId: Int,
    private val shareIndex: Int,
    val shareMediaKeyId: String
) {
    /**
     * Built again on each read, so groupId 2 with shareIndex 5 gives "2-5".
     */
    val visibleIndexString get() = "$groupId-$shareIndex"
}
