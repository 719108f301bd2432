package com.quavetia.stuckyi.data.local.model

/**
 * The type of a background category (CategoryData.type, CustomTextStyle.backgroundType), stored
 * by name. The code names no constant of it; values come from the server's overview.
 */
enum class BackgroundCategoryType
