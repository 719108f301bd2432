/*
 * Identifies a selected style by id and category; -1 means no style, as in the shared instance
 * returned by empty().
 */
package com.quavetia.stuckyi.presentation.viewmodel

data class StyleSelectInfo(
    val id: Long,
    val categoryId: Long
) {
    fun hasStyleId() = id != -1L

    companion object {
        private val EMPTY = StyleSelectInfo(-1, -1)

        fun empty(): StyleSelectInfo {
            return EMPTY
        }
    }
}
