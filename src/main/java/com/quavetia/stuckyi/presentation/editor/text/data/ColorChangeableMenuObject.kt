/*
 * Keeps the state of a color-change menu for one text style and publishes it through LiveData.
 * bindTextStyle must run first: it stores the style as the source, makes a working copy, restores
 * the selected menu from lastMenuType, posts the menu flags and starting color, then hands that
 * color to applyColor. applyColor writes a color into the copy as text color, opaque fill or
 * half-transparent fill, depending on the selected menu, and posts the copy after rebuilding its
 * spans.
 */
package com.quavetia.stuckyi.presentation.editor.text.data

import android.graphics.Color
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.bg.BGSource
import com.quavetia.stuckyi.ui.decoration.data.bg.RectObject

/**
 * 색상 변경 메뉴의 설정값과 LiveData를 가지고 있는 객체
 */
class ColorChangeableMenuObject {
    /**
     * Only bindTextStyle changes it, and it keeps the old value when lastMenuType is missing from
     * the new list.
     */
    private var selectedMenuIndex = 0
    private var currentTextStyle: DecorationTextStyle? = null
    /**
     * Read by applyColor to rebuild backgrounds, so it must be bound before a background branch
     * runs.
     */
    private lateinit var textStyleSourceData: DecorationTextStyle
    private var menuTypes: Array<MenuType> =
        arrayOf(MenuType.TEXT_COLOR, MenuType.BG_COLOR, MenuType.BG_COLOR_ALPHA)

    private val colorPairLiveData = MutableLiveData<Pair<Boolean, Int>>()
    private val multipleMenusLiveData = MutableLiveData<Boolean>()
    private val lastMenuTypeLiveData = MutableLiveData<MenuType>()
    val currentStyleLiveData = MutableLiveData<DecorationTextStyle>()
    val refreshedStyleLiveData = MutableLiveData<DecorationTextStyle>()
    private val colorLiveData = MutableLiveData<Int>()

    private var hasMultipleMenus = true

    fun bindTextStyle(textStyle: DecorationTextStyle) {
        textStyleSourceData = textStyle

        // 새 메뉴 목록에서 마지막으로 선택된 메뉴의 위치를 찾음
        textStyle.lastMenuType.let {
            val index = textStyle.menuTypes.indexOfFirst { type -> type == it }
            if (index != -1) {
                selectedMenuIndex = index
            }
        }

        // Edits go into this copy while textStyleSourceData keeps the original background.
        currentTextStyle = textStyle.copy()
        menuTypes = textStyle.menuTypes.toTypedArray()
        val hasMenus = menuTypes.isNotEmpty()
        hasMultipleMenus = menuTypes.isNotEmpty() && menuTypes.size > 1
        multipleMenusLiveData.postValue(hasMultipleMenus)
        lastMenuTypeLiveData.postValue(textStyle.lastMenuType)

        // Text color for TEXT_COLOR and NONE; otherwise the first editable rect's fill, or 0 when
        // there is no background or no editable rect.
        val color = when (textStyle.lastMenuType) {
            MenuType.TEXT_COLOR -> textStyle.mTextColor

            MenuType.BG_COLOR, MenuType.BG_COLOR_ALPHA -> {
                val rectObject =
                    textStyle.bgSource?.rectList?.firstOrNull { rect -> rect.editable }
                rectObject?.fillColor ?: 0
            }

            MenuType.NONE -> textStyle.mTextColor
        }

        // postValue delivers later on the main thread, so observers don't see this value
        // synchronously.
        colorPairLiveData.postValue(hasMenus to color)
        currentTextStyle?.let { currentStyleLiveData.postValue(it) }

        applyColor(color)
    }

    fun applyColor(color: Int) {
        // Falls back to NONE when there is one menu or none, or when the index is past the end.
        val type = if (hasMultipleMenus && menuTypes.count() > selectedMenuIndex) {
            menuTypes[selectedMenuIndex]
        } else {
            MenuType.NONE
        }

        if (hasMultipleMenus) {
            when (type) {
                MenuType.TEXT_COLOR -> {
                    currentTextStyle?.mTextColor = color
                    // Restores the source background, discarding fills set earlier by the
                    // background branches.
                    currentTextStyle?.bgSource = textStyleSourceData.bgSource
                }

                MenuType.BG_COLOR -> {
                    // Black text on a white fill, white text on any other color.
                    if (color == Color.WHITE) {
                        currentTextStyle?.mTextColor = Color.BLACK
                    } else {
                        currentTextStyle?.mTextColor = Color.WHITE
                    }

                    val tempBgSource = textStyleSourceData.bgSource
                    if (tempBgSource != null) {
                        // Rebuilt from the source rects on each call, replacing only the fill, so
                        // repeated calls never stack.
                        val tempRectList = ArrayList<RectObject>()

                        tempBgSource.rectList.forEach {
                            tempRectList.add(
                                RectObject(
                                    color,
                                    it.rect,
                                    it.outlineColor,
                                    it.outlineWidth,
                                    it.radius,
                                    it.editable
                                )
                            )
                        }

                        currentTextStyle?.bgSource =
                            BGSource(-1, tempRectList)
                    }
                }

                MenuType.BG_COLOR_ALPHA -> {
                    if (color == Color.WHITE) {
                        currentTextStyle?.mTextColor = Color.BLACK
                    } else {
                        currentTextStyle?.mTextColor = Color.WHITE
                    }

                    val tempBgSource = textStyleSourceData.bgSource
                    if (tempBgSource != null) {
                        // Alpha 127 of 255 over the same RGB, e.g. 0xFFFF0000 becomes 0x7FFF0000;
                        // the contrast check above used the opaque color.
                        val newColor: Int = Color.argb(127, Color.red(color), Color.green(color), Color.blue(color))

                        val tempRectList = ArrayList<RectObject>()

                        tempBgSource.rectList.forEach {
                            tempRectList.add(
                                RectObject(
                                    newColor,
                                    it.rect,
                                    it.outlineColor,
                                    it.outlineWidth,
                                    it.radius,
                                    it.editable
                                )
                            )
                        }

                        currentTextStyle?.bgSource =
                            BGSource(-1, tempRectList)
                    }
                }

                else -> {

                }
            }
        } else {
            // With a single menu the selected index is ignored, and the color applies only when
            // the first menu is TEXT_COLOR.
            currentTextStyle?.menuTypes?.firstOrNull()?.let { menu ->
                when (menu) {
                    MenuType.TEXT_COLOR -> currentTextStyle?.mTextColor = color
                    else -> {

                    }
                }
            }
        }

        // Nothing is posted until bindTextStyle has set the copy.
        currentTextStyle?.let {
            it.recreateSpan()
            refreshedStyleLiveData.postValue(it)
        }
    }

    @Keep
    enum class MenuType {
        TEXT_COLOR,
        BG_COLOR,
        BG_COLOR_ALPHA,
        NONE
    }
}
