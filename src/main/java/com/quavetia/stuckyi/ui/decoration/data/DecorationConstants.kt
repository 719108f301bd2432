package com.quavetia.stuckyi.ui.decoration.data

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.LocaleResources
import com.fendezo.vitacn.R
import unnamed.BuildFlavor
import java.util.Locale

/**
 * Values are fixed when the object first initializes. Category ids depend on whether the build
 * flavor is China.
 */
object DecorationConstants {
    val BASE_STROKE_WIDTH: Float = 24f
    val MIN_SCALE: Int = 0
    val MAX_SCALE: Float = (20 * DisplayUtil.dipToPx(1f))
    val SECONDARY_CATEGORY_ID: Long = if(BuildFlavor.isChina) 10057 else 10055
    val TERTIARY_CATEGORY_ID: Long = if(BuildFlavor.isChina) 10060 else 10061
    val CATEGORY_IDS: List<Long> = if(BuildFlavor.isChina) listOf(SECONDARY_CATEGORY_ID) else listOf(
        SECONDARY_CATEGORY_ID,
        10070L
    )
    val MIN_STROKE_WIDTH: Float = DisplayUtil.dipToPx(2f)
    val MIN_SPACING: Float = -4f
    val MAX_ITEMS: Int = 30
    val MIN_ITEMS: Int = 0
    val ITEM_COUNT: Int = 10
    val MIN_ANGLE: Int = -4
    val MAX_ANGLE: Int = 180
    val DEFAULT_ANGLE: Float = 45f
    val MIN_ROTATION_DEGREES: Int = -180
    val DEFAULT_COUNT: Int = 0
    val STROKE_WIDTH_UNIT: Float = DisplayUtil.dipToPx(1f)
    val MARGIN_UNIT: Int = 0
    val PRIMARY_CATEGORY_ID: Long = if(BuildFlavor.isChina) 10027 else 10023
    val OFFSET_UNIT: Float = 0f
    /**
     * Resolved once, in the locale at init time.
     */
    val STRING_DEFAULT_TEXT: String = StuckyiApplication.getContext().getString(R.string.enter_text_desc)
    val STRING_DEFAULT_TEXT_EN =
        LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.enter_text_desc, Locale.ENGLISH)
    val BASE_ROTATION: Float = 0f
    /**
     * Null, empty, and the placeholder in either the init locale or English all count as default
     * text.
     */
    fun isDefaultText(text: String?): Boolean =
        text.isNullOrEmpty() || text == STRING_DEFAULT_TEXT || text == STRING_DEFAULT_TEXT_EN
    val TEXT_PADDING: Int = 16
    val START_INDEX: Int = 0
    /**
     * With MIN_SCALE 0, this is 12% of MAX_SCALE. If dipToPx(1f) is 3, it is 60 x 0.12 = 7.2.
     */
    val ROTATION_STEP: Float = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * 0.12f
    val BASE_STROKE_FACTOR: Float = MIN_STROKE_WIDTH * 2
    /**
     * If dipToPx(1f) is 3, BASE_STROKE_FACTOR is 12 and this is 0.01 + 11.99 x 0.15 = 1.8085.
     */
    val SCALE_FACTOR: Float = 0.01f + (BASE_STROKE_FACTOR - 0.01f) * 0.15f
    val EPSILON: Float = 0.01f
    /**
     * A new text's size: 24 dp in pixels, the basic font size of CustomTextStyle.
     */
    val defaultTextSize: Float = DisplayUtil.dipToPx(24f)
    /**
     * The extra margin of a text label that nobody has changed.
     */
    val defaultLabelExtraMargin: Float = 0f

    /*
     * The ranges the text style sliders cover (the same ends CustomTextStyle's changeXByProgress
     * map a 0..1 progress onto) and the values a shadow or label starts with when it is first
     * switched on.
     */
    val minShadowDx: Float get() = MIN_SCALE.toFloat()
    val maxShadowDx: Float get() = MAX_SCALE
    val minShadowRadius: Float get() = EPSILON
    val maxShadowRadius: Float get() = BASE_STROKE_FACTOR
    val minShadowRotation: Float get() = MIN_ROTATION_DEGREES.toFloat()
    val maxShadowRotation: Float get() = MAX_ANGLE.toFloat()
    val minLabelExtraMargin: Float get() = MIN_ANGLE.toFloat()
    val maxLabelExtraMargin: Float get() = TEXT_PADDING.toFloat()
    val minLabelOutlineWidth: Float get() = MIN_ITEMS.toFloat()
    val maxLabelOutlineWidth: Float get() = ITEM_COUNT.toFloat()
    val minLabelRadius: Float get() = DEFAULT_COUNT.toFloat()
    val maxLabelRadius: Float get() = MAX_ITEMS.toFloat()

    /** 12% of the shadow distance range, on both axes. */
    val defaultShadowDx: Float get() = ROTATION_STEP
    val defaultShadowDy: Float get() = ROTATION_STEP
    /** 15% of the shadow blur range. */
    val defaultShadowRadius: Float get() = SCALE_FACTOR
    val defaultShadowRotation: Float get() = DEFAULT_ANGLE
    /** A label starts without an outline. */
    val defaultLabelOutlineWidth: Float = 0f
}
