/*
 * Mutable, serializable tag model whose fields default to null, except tagId, which starts at -1,
 * and rawId.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class TemplateTag : Serializable {
    var tagId: Long? = -1

    /**
     * Transient, so Java serialization skips rawId and a deserialized tag reads it as 0.
     */
    @Transient
    var rawId: Int = 0

    var ids: List<Long>? = null

    var mainThumbnails: List<String>? = null

    var desc: String? = null

    var totalTemplateCount: Int? = null

    var title: String? = null

    var totalUseCount: Int? = null
}
