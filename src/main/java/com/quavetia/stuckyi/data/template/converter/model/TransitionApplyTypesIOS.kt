/*
 * Turns an optional type name and leading flag into an apply strategy. The private detailParams is
 * read only through applyStrategy, which recomputes the result on each access.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class TransitionApplyTypesIOS (
    private val detailParams: DetailParams?
) {
    @Keep
    data class DetailParams(
        val typeName: String,
        val isLeading: Boolean
    )

    enum class ApplyStrategy {
        LEADING_FIRST,
        LEADING_FIRST_TO_LAST,
        TRAILING_FIRST;

        companion object {
            fun fromDetailParams(detailParams: DetailParams?): ApplyStrategy? {
                if (detailParams == null) return null
                // Only three name and side pairs give a strategy. For example, "toEnd" with
                // isLeading true gives LEADING_FIRST_TO_LAST, while "toEnd" with false, or any
                // other name, gives null.
                return when (detailParams.typeName) {
                    "onlyFirst" -> if (detailParams.isLeading) LEADING_FIRST else null
                    "toEnd" -> if (detailParams.isLeading) LEADING_FIRST_TO_LAST else null
                    "onlyLast" -> if (!detailParams.isLeading) TRAILING_FIRST else null
                    else -> null
                }
            }
        }
    }

    val applyStrategy: ApplyStrategy?
        get() = ApplyStrategy.fromDetailParams(detailParams)
}
