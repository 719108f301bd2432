/*
 * Immutable entry tagged by a ViewType; toString shows text, falling back to id.
 */
package com.quavetia.stuckyi.common.view

data class IndexData(
    val id: Int,
    val viewType: ViewType,
    val text: String? = null,
    val numericValue: Long? = null
) {
    override fun toString(): String {
        return text ?: id.toString()
    }
}
