/*
 * Declares storage for picked colors grouped by ColorPickerType: insert one, read them once or as
 * a Flowable that emits lists, count them per type, and delete one by id.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.ColorInfo
import com.quavetia.stuckyi.data.local.model.ColorPickerType
import io.reactivex.Flowable

interface ColorPickerDao {
    fun insertColor(colorInfo: ColorInfo)

    fun getColors(type: ColorPickerType): List<ColorInfo>

    fun observeColors(type: ColorPickerType): Flowable<List<ColorInfo>>

    fun getColorCount(type: ColorPickerType): Int

    fun deleteColor(id: Long)
}
