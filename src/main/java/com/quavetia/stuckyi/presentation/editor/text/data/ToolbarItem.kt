/*
 * Models the text editor's toolbar as a sealed hierarchy in which each button supplies three lists
 * of option items: primary, secondary and tertiary. Several buttons build color swatch lists from
 * ColorConstant.TEXT_COLOR_LIST in init. They rebuild those lists in updateColors, splicing
 * user-picked colors in after the first two defaults. TextButton holds three nested tabs and
 * forwards its lists and its color updates to the selected tab. The gradation and image tabs
 * receive their items only through TextButton's setters. Every instance looks up its title string
 * through StuckyiApplication.getInstance() at construction, so the application instance must be
 * available before any button is created.
 */
package com.quavetia.stuckyi.presentation.editor.text.data

import android.view.Gravity
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.local.model.ColorInfo
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.AlignOptionItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.BackgroundOptionItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.ColorOptionItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.DefaultOptionItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.EmptyOptionItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.FontBgRadiusSeekBarItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.FontBgSpaceSeekBarItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.LetterSeekBarItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.LineSeekBarItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.OpacitySeekBarItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.PickedColorOptionItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.ResourceOptionItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.ShadowAngleSeekBarItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.ShadowBlurSeekBarItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.ShadowDistanceSeekBarItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.StickerCutoffSeekBarItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.TextTypeOptionItem
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem.ThicknessSeekBarItem
import com.fendezo.vitacn.R

/**
 * The ids repeat across subclasses: ColorButton, GradationButton and ImageButton2 use 0, 1 and 2,
 * matching their positions in TextButton.tabs. The top-level buttons run from TextButton at 0 to
 * EmphasisButton at 6.
 */
sealed class ToolbarItem(
    var isSelected: Boolean = false,
    val title: String,
    val id: Long
) {
    /**
     * Declared as var so that updateColors and the TextButton setters can swap in a freshly built
     * list instead of mutating the current one.
     */
    abstract var primaryItems: List<TextOptionItem>

    /**
     * In every shown subclass this is either the same list instance as primaryItems or is assigned
     * alongside it.
     */
    abstract var secondaryItems: List<TextOptionItem>

    /**
     * Holds the slider items for the button. Each slider's constructor argument is its starting
     * value, for example 100f for full opacity.
     */
    abstract val tertiaryItems: List<TextOptionItem>

    /**
     * Implemented by the buttons whose swatch lists must be rebuilt when the user's saved colors
     * change. TextButton implements it only to pass the call on to its tabs.
     */
    interface ColorUpdatable {
        fun updateColors(colorInfoList: List<ColorInfo>)
    }

    /**
     * Acts as a container: it has no option lists of its own and always answers with the lists of
     * one of its tabs.
     */
    class TextButton : ToolbarItem(isSelected = false, StuckyiApplication.getInstance().getString(R.string.text_btn), 0), ColorUpdatable {
        /**
         * ColorButton starts selected so that it matches the initial selectedIndex of 0.
         */
        val tabs: List<ToolbarItem> = listOf(
            ColorButton().apply { isSelected = true },
            GradationButton(),
            ImageButton2()
        )

        /**
         * The setter keeps exactly one tab's isSelected flag true for indices 0 to 2. Setting 1,
         * for example, selects GradationButton and clears the other two. An out-of-range value
         * clears all three, and the getters below then fall back to the first tab.
         */
        var selectedIndex: Int = 0
            set(value) {
                tabs.forEachIndexed { index, toolbarItem ->
                    toolbarItem.isSelected = index == value
                }
                field = value
            }

        /**
         * Only ColorButton among the tabs implements ColorUpdatable. The safe cast skips
         * GradationButton and ImageButton2.
         */
        override fun updateColors(colorInfoList: List<ColorInfo>) {
            tabs.forEach { (it as? ColorUpdatable)?.updateColors(colorInfoList) }
        }

        /**
         * The getter never reads the backing field. An assignment to TextButton.primaryItems is
         * stored but never returned, so items must be set on a tab instead.
         */
        override var primaryItems: List<TextOptionItem> = emptyList()
            get() = tabs.getOrNull(selectedIndex)?.primaryItems ?: tabs.first().primaryItems

        /**
         * Same forwarding as primaryItems: reads always come from the selected tab, or from the
         * first tab if the index is out of range.
         */
        override var secondaryItems: List<TextOptionItem> = emptyList()
            get() = tabs.getOrNull(selectedIndex)?.secondaryItems ?: tabs.first().secondaryItems

        /**
         * Has no backing field, so it always reflects the slider list of the currently selected
         * tab.
         */
        override val tertiaryItems: List<TextOptionItem>
            get() = tabs.getOrNull(selectedIndex)?.tertiaryItems ?: tabs.first().tertiaryItems

        /**
         * Sets both lists because GradationButton.secondaryItems was initialised with the empty
         * primaryItems value and is not tied to later assignments. Does nothing if no
         * GradationButton tab exists.
         */
        fun setGradationItems(items: List<BackgroundOptionItem>) {
            tabs.firstOrNull { it is GradationButton }?.apply {
                primaryItems = items
                secondaryItems = items
            }
        }

        /**
         * Same as setGradationItems but targets the ImageButton2 tab.
         */
        fun setImageItems(items: List<BackgroundOptionItem>) {
            tabs.firstOrNull { it is ImageButton2 }?.apply {
                primaryItems = items
                secondaryItems = items
            }
        }
    }

    /**
     * The first item in each list is an add button, followed by one ColorOptionItem for each
     * default color, numbered by its index in the default list.
     */
    class ColorButton : ToolbarItem(isSelected = false, StuckyiApplication.getInstance().getString(R.string.color_btn), 0), ColorUpdatable {
        override var primaryItems: List<TextOptionItem> = emptyList()

        override var secondaryItems: List<TextOptionItem> = emptyList()

        /**
         * There is a single opacity slider, starting at 100.
         */
        override val tertiaryItems: List<TextOptionItem> = listOf(OpacitySeekBarItem(100f))

        /**
         * Builds one list and assigns it to both primaryItems and secondaryItems, so the two share
         * the same instance.
         */
        init {
            val newItems = mutableListOf<TextOptionItem>().apply {
                add(ResourceOptionItem(R.drawable.btn_text_add))
                ColorConstant.TEXT_COLOR_LIST.forEachIndexed { index, colorInt ->
                    add(ColorOptionItem(colorInt, index))
                }
            }
            primaryItems = newItems
            secondaryItems = newItems
        }

        /**
         * The result is the add button, the first two default colors, the picked colors followed
         * by an EmptyOptionItem, and then the remaining defaults. The index counter runs across
         * default and picked colors alike. With 2 picked colors, for example, the first defaults
         * get 0 and 1, the picked colors get 2 and 3, and the rest of the defaults continue from
         * 4. EmptyOptionItem takes no index.
         */
        override fun updateColors(colorInfoList: List<ColorInfo>) {
            val newItems = mutableListOf<TextOptionItem>()
            // 추가 버튼
            newItems.add(ResourceOptionItem(R.drawable.btn_text_add))
            // 현재 디폴트 색 추출
            val defaultColors = ColorConstant.TEXT_COLOR_LIST
            // TEXT_COLOR_LIST must hold at least two colors, or subList(0, 2) throws.
            val colorList = defaultColors.toMutableList()
            // color item index
            var index = 0
            // 앞쪽 디폴트 색상 두 개 삽입
            colorList.subList(0, 2).forEach {
                // Post-increment hands out 0 and 1 here and leaves index at 2 for whatever comes
                // next.
                newItems.add(ColorOptionItem(it, index++))
            }
            // 나머지 디폴트 컬러 미루어둠
            val lastColors = defaultColors.subList(2, defaultColors.size)
            // 직접 선택한 색상 뒤에 빈 아이템 삽입
            if (colorInfoList.isNotEmpty()) {
                // Each picked color keeps its stored id alongside its color and its running index.
                colorInfoList.forEach { item ->
                    newItems.add(PickedColorOptionItem(item.color, index++, item.id))
                }
                // The empty item is added only when picked colors exist. With an empty input the
                // list has no gap, and the indices match the ones init assigns.
                newItems.add(EmptyOptionItem())
            }
            // The remaining defaults continue the count, so their indices shift by the number of
            // picked colors.
            lastColors.forEach {
                newItems.add(ColorOptionItem(it, index++))
            }
            // Both lists are replaced with one new shared instance, so holders of the old list do
            // not see this update.
            primaryItems = newItems
            secondaryItems = newItems
        }
    }

    class GradationButton : ToolbarItem(isSelected = false, StuckyiApplication.getInstance().getString(R.string.cover_font_gradation_btn), 1) {
        override var primaryItems: List<TextOptionItem> = emptyList()

        override var secondaryItems: List<TextOptionItem> = primaryItems

        override val tertiaryItems: List<TextOptionItem> = listOf(OpacitySeekBarItem(100f))
    }

    class ImageButton2 : ToolbarItem(isSelected = false, StuckyiApplication.getInstance().getString(R.string.image_btn), 2) {
        override var primaryItems: List<TextOptionItem> = emptyList()

        override var secondaryItems: List<TextOptionItem> = primaryItems

        override val tertiaryItems: List<TextOptionItem> = listOf(OpacitySeekBarItem(100f))
    }

    /**
     * The list starts with a default item, then the add button, then the swatches. It has one
     * thickness slider starting at 0.
     */
    class BorderButton : ToolbarItem(isSelected = false, StuckyiApplication.getInstance().getString(R.string.border_btn), 1), ColorUpdatable {
        override var primaryItems: List<TextOptionItem> = emptyList()

        /**
         * Initialised to the then-empty primaryItems. init reassigns it right after, so both end
         * up sharing one list.
         */
        override var secondaryItems: List<TextOptionItem> = primaryItems

        override val tertiaryItems: List<TextOptionItem> = listOf(ThicknessSeekBarItem(0f))

        init {
            val newItems = mutableListOf<TextOptionItem>().apply {
                add(DefaultOptionItem())
                add(ResourceOptionItem(R.drawable.btn_text_add))
                ColorConstant.TEXT_COLOR_LIST.forEachIndexed { index, colorInt ->
                    add(ColorOptionItem(colorInt, index))
                }
            }
            primaryItems = newItems
            secondaryItems = newItems
        }

        /**
         * Follows ColorButton.updateColors, with a leading DefaultOptionItem that does not consume
         * a color index.
         */
        override fun updateColors(colorInfoList: List<ColorInfo>) {
            val newItems = mutableListOf<TextOptionItem>()
            // 기본버튼
            newItems.add(DefaultOptionItem())
            // 추가 버튼
            newItems.add(ResourceOptionItem(R.drawable.btn_text_add))
            // 현재 디폴트 색 추출
            val defaultColors = ColorConstant.TEXT_COLOR_LIST
            // This also requires at least two default colors for the subList(0, 2) call.
            val colorList = defaultColors.toMutableList()
            // color item index
            var index = 0
            // 앞쪽 디폴트 색상 두 개 삽입
            colorList.subList(0, 2).forEach {
                newItems.add(ColorOptionItem(it, index++))
            }
            // 나머지 디폴트 컬러 미루어둠
            val lastColors = defaultColors.subList(2, defaultColors.size)
            // 직접 선택한 색상 뒤에 빈 아이템 삽입
            if (colorInfoList.isNotEmpty()) {
                // Picked colors are numbered continuing after the first two defaults, exactly as
                // in ColorButton.
                colorInfoList.forEach { item ->
                    newItems.add(PickedColorOptionItem(item.color, index++, item.id))
                }
                // The empty item appears only when at least one picked color was added.
                newItems.add(EmptyOptionItem())
            }
            lastColors.forEach {
                newItems.add(ColorOptionItem(it, index++))
            }
            // Both lists again point to the same new instance.
            primaryItems = newItems
            secondaryItems = newItems
        }
    }

    /**
     * There are four shadow sliders, and all of them start at 50.
     */
    class ShadowButton : ToolbarItem(isSelected = false, StuckyiApplication.getInstance().getString(R.string.shadow_btn), 2), ColorUpdatable {
        override var primaryItems: List<TextOptionItem> = emptyList()

        override var secondaryItems: List<TextOptionItem> = emptyList()

        override val tertiaryItems: List<TextOptionItem> = listOf(
            OpacitySeekBarItem(50f),
            ShadowBlurSeekBarItem(50f),
            ShadowDistanceSeekBarItem(50f),
            ShadowAngleSeekBarItem(50f)
        )

        /**
         * The initial list has the default item and swatches but no add button.
         */
        init {
            val newItems = mutableListOf<TextOptionItem>().apply {
                add(DefaultOptionItem())
                ColorConstant.TEXT_COLOR_LIST.forEachIndexed { index, colorInt ->
                    add(ColorOptionItem(colorInt, index))
                }
            }
            primaryItems = newItems
            secondaryItems = newItems
        }

        /**
         * Unlike init, this rebuild inserts the add button after the default item. After the first
         * call the list is therefore one item longer, and every later item shifts one position
         * even when no colors were picked.
         */
        override fun updateColors(colorInfoList: List<ColorInfo>) {
            val newItems = mutableListOf<TextOptionItem>()
            // 기본버튼
            newItems.add(DefaultOptionItem())
            // 추가 버튼
            newItems.add(ResourceOptionItem(R.drawable.btn_text_add))
            // 현재 디폴트 색 추출
            val defaultColors = ColorConstant.TEXT_COLOR_LIST
            val colorList = defaultColors.toMutableList()
            // color item index
            var index = 0
            // 앞쪽 디폴트 색상 두 개 삽입
            colorList.subList(0, 2).forEach {
                newItems.add(ColorOptionItem(it, index++))
            }
            // 나머지 디폴트 컬러 미루어둠
            val lastColors = defaultColors.subList(2, defaultColors.size)
            // 직접 선택한 색상 뒤에 빈 아이템 삽입
            if (colorInfoList.isNotEmpty()) {
                colorInfoList.forEach { item ->
                    newItems.add(PickedColorOptionItem(item.color, index++, item.id))
                }
                newItems.add(EmptyOptionItem())
            }
            lastColors.forEach {
                newItems.add(ColorOptionItem(it, index++))
            }
            primaryItems = newItems
            secondaryItems = newItems
        }
    }

    /**
     * There are four label sliders: opacity starts at 100, and the other three start at 0.
     */
    class LabelButton : ToolbarItem(isSelected = false, StuckyiApplication.getInstance().getString(R.string.label_btn), 3), ColorUpdatable {
        override var primaryItems: List<TextOptionItem> = emptyList()

        /**
         * Assigned while primaryItems is still empty. init later sets both to the same list.
         */
        override var secondaryItems: List<TextOptionItem> = primaryItems

        override val tertiaryItems: List<TextOptionItem> = listOf(
            OpacitySeekBarItem(100f),
            StickerCutoffSeekBarItem(0f),
            FontBgRadiusSeekBarItem(0f),
            FontBgSpaceSeekBarItem(0f)
        )

        /**
         * Like ShadowButton, the initial list contains a default item and swatches without an add
         * button.
         */
        init {
            val newItems = mutableListOf<TextOptionItem>().apply {
                add(DefaultOptionItem())
                ColorConstant.TEXT_COLOR_LIST.forEachIndexed { index, colorInt ->
                    add(ColorOptionItem(colorInt, index))
                }
            }
            primaryItems = newItems
            secondaryItems = newItems
        }

        /**
         * Same splicing as the other updateColors methods. The add button is included here even
         * though init omits it.
         */
        override fun updateColors(colorInfoList: List<ColorInfo>) {
            val newItems = mutableListOf<TextOptionItem>()
            // 기본버튼
            newItems.add(DefaultOptionItem())
            // 추가 버튼
            newItems.add(ResourceOptionItem(R.drawable.btn_text_add))
            // 현재 디폴트 색 추출
            val defaultColors = ColorConstant.TEXT_COLOR_LIST
            val colorList = defaultColors.toMutableList()
            // color item index
            var index = 0
            // 앞쪽 디폴트 색상 두 개 삽입
            colorList.subList(0, 2).forEach {
                newItems.add(ColorOptionItem(it, index++))
            }
            // 나머지 디폴트 컬러 미루어둠
            val lastColors = defaultColors.subList(2, defaultColors.size)
            // 직접 선택한 색상 뒤에 빈 아이템 삽입
            if (colorInfoList.isNotEmpty()) {
                colorInfoList.forEach { item ->
                    newItems.add(PickedColorOptionItem(item.color, index++, item.id))
                }
                newItems.add(EmptyOptionItem())
            }
            lastColors.forEach {
                newItems.add(ColorOptionItem(it, index++))
            }
            primaryItems = newItems
            secondaryItems = newItems
        }
    }

    /**
     * Has only fixed alignment options, so it does not implement ColorUpdatable.
     */
    class AlignButton : ToolbarItem(isSelected = false, StuckyiApplication.getInstance().getString(R.string.align_btn), 4) {
        /**
         * The last three reuse LEFT, CENTER and RIGHT with the boolean set to true. Only that flag
         * distinguishes them from the first three.
         */
        override var primaryItems: List<TextOptionItem> = listOf(
            AlignOptionItem(R.drawable.btn_text_align_left, Gravity.LEFT, false),
            AlignOptionItem(R.drawable.btn_text_align_center, Gravity.CENTER, false),
            AlignOptionItem(R.drawable.btn_text_align_right, Gravity.RIGHT, false),
            AlignOptionItem(R.drawable.btn_text_align_vtop, Gravity.LEFT, true),
            AlignOptionItem(R.drawable.btn_text_align_vcenter, Gravity.CENTER, true),
            AlignOptionItem(R.drawable.btn_text_align_vbottom, Gravity.RIGHT, true)
        )

        /**
         * This is the same list instance as primaryItems.
         */
        override var secondaryItems: List<TextOptionItem> = primaryItems

        override val tertiaryItems: List<TextOptionItem> = emptyList()
    }

    /**
     * There are no selectable items, only a letter-spacing slider starting at 3 and a line-spacing
     * slider starting at 24.
     */
    class SpaceButton : ToolbarItem(isSelected = false, StuckyiApplication.getInstance().getString(R.string.space_btn), 5) {
        override var primaryItems: List<TextOptionItem> = emptyList()

        override var secondaryItems: List<TextOptionItem> = emptyList()

        override val tertiaryItems: List<TextOptionItem> = listOf(
            LetterSeekBarItem(3f),
            LineSeekBarItem(24f)
        )
    }

    /**
     * Provides one toggle item for each of four TextDecorationType values, each paired with its
     * icon.
     */
    class EmphasisButton : ToolbarItem(isSelected = false, StuckyiApplication.getInstance().getString(R.string.cover_font_emphasis_btn), 6) {
        override var primaryItems: List<TextOptionItem> = listOf(
            TextTypeOptionItem(R.drawable.btn_text_bold, TextDecorationType.BOLD),
            TextTypeOptionItem(R.drawable.btn_text_italic, TextDecorationType.ITALIC),
            TextTypeOptionItem(R.drawable.btn_text_underline, TextDecorationType.UNDER_LINE),
            TextTypeOptionItem(R.drawable.btn_text_strikethrough, TextDecorationType.CENTER_LINE)
        )

        /**
         * The secondary list shares the primary instance.
         */
        override var secondaryItems: List<TextOptionItem> = primaryItems

        override val tertiaryItems: List<TextOptionItem> = emptyList()
    }
}
