/*
 * Models the options shown in a picture-in-picture editor list, each with an icon resource, a
 * display label, a view type and a mutable selected flag. Blend wraps a BlendType and Mask wraps a
 * MaskType. Each works out its icon and label through its own companion lookups at construction
 * and passes them up to PipOption, together with view type BLEND or MASK. The label is read from
 * the application context when the option is built, so an option keeps the text of the locale in
 * force at that moment.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import com.quavetia.plugin.media.model.MaskType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.sticker.StickerItem.BlendType
import com.quavetia.stuckyi.extension.LocaleResources
import com.fendezo.vitacn.R
import java.util.Locale

/**
 * Sealed, so every option is either a Blend or a Mask, and a when over PipOption needs no else
 * branch. drawableId, name and viewType are fixed once the option is built; only selected changes
 * afterwards.
 */
sealed class PipOption(
    val drawableId: Int,
    val name: String,
    val viewType: Int,
) {
    /**
     * Declared in the base class body and not in the subclasses' primary constructors, so it takes
     * no part in the data classes' equals, hashCode or copy. Two Blend(NORMAL) values are equal
     * even if only one is selected, and copy() returns an option with selected back at false.
     */
    var selected: Boolean = false

    /**
     * The three superclass arguments come from the companion functions below and are computed
     * before the instance exists. For example, Blend(BlendType.BLEND_ADD) gets
     * R.drawable.blend_add, the add_btn string and viewType 0.
     */
    data class Blend(val type: BlendType) : PipOption(getIconRes(type), getLabel(type), BLEND) {

        companion object {
            /**
             * Resolves the label through the application context, so it follows the app's current
             * locale. Every type in allBlendTypes has its own branch; any other BlendType falls
             * into else and is shown with the NORMAL label, origin_btn.
             */
            fun getLabel(type: BlendType): String {
                return when (type) {
                    BlendType.NORMAL -> StuckyiApplication.getContext().getString(R.string.origin_btn)
                    BlendType.BLEND_ADD -> StuckyiApplication.getContext().getString(R.string.add_btn)
                    BlendType.BLEND_AVERAGE -> StuckyiApplication.getContext().getString(R.string.average_btn)
                    BlendType.BLEND_COLOR_BURN -> StuckyiApplication.getContext().getString(R.string.colorburn_btn)
                    BlendType.BLEND_COLOR_DODGE -> StuckyiApplication.getContext().getString(R.string.colordodge_btn)
                    BlendType.BLEND_DARKEN -> StuckyiApplication.getContext().getString(R.string.darken_btn)
                    BlendType.BLEND_DIFFERENCE -> StuckyiApplication.getContext().getString(R.string.difference_btn)
                    BlendType.BLEND_GLOW -> StuckyiApplication.getContext().getString(R.string.glow_btn)
                    BlendType.BLEND_HARDLIGHT -> StuckyiApplication.getContext().getString(R.string.hardlight_btn)
                    BlendType.BLEND_LIGHTEN -> StuckyiApplication.getContext().getString(R.string.lighten_btn)
                    BlendType.BLEND_LINEAR_BURN -> StuckyiApplication.getContext().getString(R.string.linearburn_btn)
                    BlendType.BLEND_LINEAR_DODGE -> StuckyiApplication.getContext().getString(R.string.lineardodge_btn)
                    BlendType.BLEND_LINEAR_LIGHT -> StuckyiApplication.getContext().getString(R.string.linearlight_btn)
                    BlendType.BLEND_MULTIPLY -> StuckyiApplication.getContext().getString(R.string.multiply_btn)
                    BlendType.BLEND_OVERLAY -> StuckyiApplication.getContext().getString(R.string.overlay_btn)
                    BlendType.BLEND_REFLECT -> StuckyiApplication.getContext().getString(R.string.reflect_btn)
                    BlendType.BLEND_SCREEN -> StuckyiApplication.getContext().getString(R.string.screen_btn)
                    else -> StuckyiApplication.getContext().getString(R.string.origin_btn)
                }
            }

            /**
             * Uses the same string ids as getLabel, in the same order, but asks LocaleResources
             * for them with Locale.ENGLISH. When a type is added, both whens must be kept in step.
             * Unlisted types again fall back to origin_btn.
             */
            fun getEnglishLabel(type: BlendType): String {
                return when (type) {
                    BlendType.NORMAL -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.origin_btn, Locale.ENGLISH)
                    BlendType.BLEND_ADD -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.add_btn, Locale.ENGLISH)
                    BlendType.BLEND_AVERAGE -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.average_btn, Locale.ENGLISH)
                    BlendType.BLEND_COLOR_BURN -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.colorburn_btn, Locale.ENGLISH)
                    BlendType.BLEND_COLOR_DODGE -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.colordodge_btn, Locale.ENGLISH)
                    BlendType.BLEND_DARKEN -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.darken_btn, Locale.ENGLISH)
                    BlendType.BLEND_DIFFERENCE -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.difference_btn, Locale.ENGLISH)
                    BlendType.BLEND_GLOW -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.glow_btn, Locale.ENGLISH)
                    BlendType.BLEND_HARDLIGHT -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.hardlight_btn, Locale.ENGLISH)
                    BlendType.BLEND_LIGHTEN -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.lighten_btn, Locale.ENGLISH)
                    BlendType.BLEND_LINEAR_BURN -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.linearburn_btn, Locale.ENGLISH)
                    BlendType.BLEND_LINEAR_DODGE -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.lineardodge_btn, Locale.ENGLISH)
                    BlendType.BLEND_LINEAR_LIGHT -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.linearlight_btn, Locale.ENGLISH)
                    BlendType.BLEND_MULTIPLY -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.multiply_btn, Locale.ENGLISH)
                    BlendType.BLEND_OVERLAY -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.overlay_btn, Locale.ENGLISH)
                    BlendType.BLEND_REFLECT -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.reflect_btn, Locale.ENGLISH)
                    BlendType.BLEND_SCREEN -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.screen_btn, Locale.ENGLISH)
                    else -> LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.origin_btn, Locale.ENGLISH)
                }
            }

            /**
             * Icon counterpart of getLabel. Any BlendType without a branch gets blend_original,
             * the NORMAL icon, so an unlisted type both looks and reads like NORMAL.
             */
            fun getIconRes(type: BlendType): Int {
                return when (type) {
                    BlendType.NORMAL -> R.drawable.blend_original
                    BlendType.BLEND_ADD -> R.drawable.blend_add
                    BlendType.BLEND_AVERAGE -> R.drawable.blend_average
                    BlendType.BLEND_COLOR_BURN -> R.drawable.blend_colorburn
                    BlendType.BLEND_COLOR_DODGE -> R.drawable.blend_colordodge
                    BlendType.BLEND_DARKEN -> R.drawable.blend_darken
                    BlendType.BLEND_DIFFERENCE -> R.drawable.blend_difference
                    BlendType.BLEND_GLOW -> R.drawable.blend_glow
                    BlendType.BLEND_HARDLIGHT -> R.drawable.blend_hardlight
                    BlendType.BLEND_LIGHTEN -> R.drawable.blend_lighten
                    BlendType.BLEND_LINEAR_BURN -> R.drawable.blend_linearburn
                    BlendType.BLEND_LINEAR_DODGE -> R.drawable.blend_lineardodge
                    BlendType.BLEND_LINEAR_LIGHT -> R.drawable.blend_linearlight
                    BlendType.BLEND_MULTIPLY -> R.drawable.blend_multiply
                    BlendType.BLEND_OVERLAY -> R.drawable.blend_overlay
                    BlendType.BLEND_REFLECT -> R.drawable.blend_reflect
                    BlendType.BLEND_SCREEN -> R.drawable.blend_screen
                    else -> R.drawable.blend_original
                }
            }

            /**
             * Holds 17 types with NORMAL first. Each has an explicit branch in getLabel,
             * getEnglishLabel and getIconRes, so none of them reaches an else fallback. A type
             * added here without matching branches would show as NORMAL.
             */
            val allBlendTypes: List<BlendType> = listOf(
                BlendType.NORMAL,
                BlendType.BLEND_ADD,
                BlendType.BLEND_AVERAGE,
                BlendType.BLEND_COLOR_BURN,
                BlendType.BLEND_COLOR_DODGE,
                BlendType.BLEND_DARKEN,
                BlendType.BLEND_DIFFERENCE,
                BlendType.BLEND_GLOW,
                BlendType.BLEND_HARDLIGHT,
                BlendType.BLEND_LIGHTEN,
                BlendType.BLEND_LINEAR_BURN,
                BlendType.BLEND_LINEAR_DODGE,
                BlendType.BLEND_LINEAR_LIGHT,
                BlendType.BLEND_MULTIPLY,
                BlendType.BLEND_OVERLAY,
                BlendType.BLEND_REFLECT,
                BlendType.BLEND_SCREEN
            )
        }
    }

    /**
     * Same pattern as Blend, with viewType MASK (1); equality again depends only on type.
     */
    data class Mask(val type: MaskType) : PipOption(getIconRes(type), getLabel(type), MASK) {

        companion object {
            fun getLabel(type: MaskType): String {
                // There is no else branch, so the when must cover every MaskType value. If
                // MaskType gains a value, the compiler rejects this function and getIconRes until
                // matching branches are added.
                return when (type) {
                    MaskType.NONE -> StuckyiApplication.getContext().getString(R.string.none_btn)
                    MaskType.LINEAR -> StuckyiApplication.getContext().getString(R.string.mask_linear_btn)
                    MaskType.RADIAL -> StuckyiApplication.getContext().getString(R.string.mask_radial_btn)
                    MaskType.MIRROR -> StuckyiApplication.getContext().getString(R.string.mask_mirror_btn)
                    MaskType.HEART -> StuckyiApplication.getContext().getString(R.string.mask_heart_btn)
                    MaskType.RECTANGLE -> StuckyiApplication.getContext().getString(R.string.mask_rectangle_btn)
                }
            }

            fun getIconRes(type: MaskType): Int {
                return when (type) {
                    MaskType.NONE -> R.drawable.btn_transition_none_2
                    MaskType.LINEAR -> R.drawable.btn_pip_mask_linear
                    MaskType.RADIAL -> R.drawable.btn_pip_mask_radial
                    MaskType.MIRROR -> R.drawable.btn_pip_mask_mirror
                    MaskType.HEART -> R.drawable.btn_pip_mask_heart
                    MaskType.RECTANGLE -> R.drawable.btn_pip_mask_rectangle
                }
            }
        }
    }

    /**
     * These values are passed as viewType: 0 for every Blend and 1 for every Mask, so a list can
     * tell the two kinds apart by an int.
     */
    companion object {
        const val BLEND: Int = 0
        const val MASK: Int = 1
    }
}
