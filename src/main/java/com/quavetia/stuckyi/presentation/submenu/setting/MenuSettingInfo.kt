/*
 * Holds one menu entry's favorite flag and its sort position.
 */
package com.quavetia.stuckyi.presentation.submenu.setting

import androidx.annotation.Keep

@Keep
data class MenuSettingInfo(val isFavorite: Boolean, val order: Int)
