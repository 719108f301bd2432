package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle

/**
 * Helper class to re-construct CustomTextStyle
 */
class CustomTextStyleType : TypeToken<CustomTextStyle>()
