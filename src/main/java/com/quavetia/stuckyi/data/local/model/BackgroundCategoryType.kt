package com.quavetia.stuckyi.data.local.model

/**
 * The type of a background category (CategoryData.type, CustomTextStyle.backgroundType), stored
 * by name. The code names no constant of it; values come from the server's overview.
 */
enum class BackgroundCategoryType {
    ;

    // Whether one mask bitmap spans all lines of a text top to bottom (else each line on its own).
    fun maskFillTextAreaYAxis(): Boolean = true

    /** Whether the category holds text backgrounds; the type names no such constant, so none does. */
    val isTextCategory: Boolean get() = false
}
