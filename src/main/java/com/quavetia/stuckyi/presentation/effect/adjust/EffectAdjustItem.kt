/*
 * Describes one adjustable effect control: its key, widget kind, label, current and default
 * values, optional buttons and slider category. Companion helpers map a data-layer adjust type and
 * button count to a widget kind, and pick a localized button label from the slider category.
 * getAnalyticsTitleString turns the category into a fixed tag.
 */
package com.quavetia.stuckyi.presentation.effect.adjust

import androidx.annotation.Keep
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.sticker.EffectAdjustType
import com.quavetia.stuckyi.data.sticker.EffectSlider
import com.quavetia.stuckyi.data.sticker.SliderType
import com.fendezo.vitacn.R
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
data class EffectAdjustItem(
    var key: String,
    var type: ItemType,
    var title: String,
    var value: Float,
    var defaultValue: Float? = null,
    var buttons: List<EffectSlider.Button>? = null,
    var metaType: MetaType? = null,
    var sliderType: SliderType? = null
) : Serializable, JsonSerializable {

    /**
     * Each widget kind carries its own distinct integer code.
     */
    enum class ItemType(val value: Int) {
        SLIDER(1), SPEED(2), BUTTON_2(3), BUTTON_4(4)
    }

    enum class MetaType {
        SliderMeta, SliderMeta2
    }

    /**
     * Returns null when sliderType is null, and any category outside the eight listed maps to
     * NONE.
     */
    fun getAnalyticsTitleString(): String? = sliderType?.let {
        when (it) {
            SliderType.BLUR -> "BLUR"
            SliderType.FILTER -> "FILTER"
            SliderType.KIRAKIRA -> "KIRAKIRA"
            SliderType.MAKEUP -> "MAKEUP"
            SliderType.SPEED -> "SPEED"
            SliderType.ETC -> "ETC"
            SliderType.STRENGTH -> "STRENGTH"
            SliderType.ALPHA -> "ALPHA"
            else -> "NONE"
        }
    }

    /**
     * The copy shares the same buttons list instance, so only the item's own fields become
     * independent of the original.
     */
    fun copy(): EffectAdjustItem {
        return EffectAdjustItem(
            key,
            type,
            title,
            value,
            defaultValue,
            buttons,
            metaType,
            sliderType
        )
    }

    companion object {
        /**
         * A BUTTON type whose count is not exactly 2 becomes BUTTON_4, so 3 buttons also give
         * BUTTON_4. Types other than SPEED and BUTTON become SLIDER.
         */
        fun toItemType(type: EffectAdjustType, buttonSize: Int): ItemType = when (type) {
            EffectAdjustType.SPEED -> ItemType.SPEED
            EffectAdjustType.BUTTON -> {
                if (buttonSize == 2) {
                    ItemType.BUTTON_2
                } else {
                    ItemType.BUTTON_4
                }
            }
            else -> ItemType.SLIDER
        }

        /**
         * Reads strings through the application context. A null category, and every category
         * besides BLUR, FILTER and KIRAKIRA, falls back to the main adjust label.
         */
        fun getButtonTitle(type: SliderType?): String = when (type) {
            SliderType.BLUR -> StuckyiApplication.getContext().getString(R.string.blur_slider_btn_title)
            SliderType.FILTER -> StuckyiApplication.getContext().getString(R.string.filter_btn)
            SliderType.KIRAKIRA -> StuckyiApplication.getContext().getString(R.string.kirakira_slider_btn_title)
            null -> StuckyiApplication.getContext().getString(R.string.adjust_main_btn)
            else -> StuckyiApplication.getContext().getString(R.string.adjust_main_btn)
        }
    }
}
