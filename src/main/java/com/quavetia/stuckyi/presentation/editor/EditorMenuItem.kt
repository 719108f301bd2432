/*
 * Holds one editor menu entry: its type, label, drawable icon and settings info, plus two mutable
 * badge flags that are read when the entry is bound.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.annotation.DrawableRes
import com.quavetia.stuckyi.presentation.submenu.setting.MenuSettingInfo

data class EditorMenuItem(
    val id: Int,
    val type: EditorMenuType,
    val name: String,
    @DrawableRes val imageResId: Int,
    val menuSettingInfo: MenuSettingInfo,
    var newBadge: Boolean = false,
    var dotBadge: Boolean = false,
)
