/*
 * Acts as the top-level container for expression data: a CDN prefix, the categories and the
 * expression list, all nullable.
 */
package com.quavetia.stuckyi.data.api.model.expression

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class ExpressionOverview : Serializable, JsonSerializable {
    override fun toJSON(): String = JsonSerializable.JsonSerialization.toJsonString(this)

    var cdnPrefix: String? = null
    /**
     * id defaults to the fixed string "ExpressionOverview" rather than null.
     */
    var id: String? = "ExpressionOverview"
    var categories: List<ExpressionCategory>? = null
    var expressions: List<ExpressionView>? = null

    companion object {
        /**
         * EMPTY is one shared instance whose fields are vars, so any change to it is seen by every
         * user of EMPTY.
         */
        @Transient
        val EMPTY = ExpressionOverview()
    }
}
