package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.ColorInfo
import com.quavetia.stuckyi.data.local.model.ColorPickerType
import unnamed.lh5

/**
 * Colors are read, counted and observed per picker type, but deleted by row id alone.
 */
interface ColorPickerDao {
    fun insertColor(colorInfo: ColorInfo)

    fun getColors(type: ColorPickerType): List<ColorInfo>

    fun observeColors(type: ColorPickerType): lh5<List<ColorInfo>>

    fun getColorCount(type: ColorPickerType): Int

    fun deleteColor(id: Long)
}
