package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fendezo.vitacn.R

/**
 * The adjustments of the filter edit screen, in list order. Each maps onto one ImageDetailParam
 * field (see ImageAdjustViewModel.TrimEditor.setFilterValue); min..max is the param's range, which
 * the slider shows as 0..100 and the item stores as a 0..1 fraction. Two-sided types (-1..1) show
 * the recommend mark at their default; one-sided ones (0..1) start at the left end.
 * Reset is the list's first item and edits nothing.
 */
enum class CustomFilterType(
    @StringRes val nameResId: Int,
    @DrawableRes val iconResId: Int,
    val min: Float,
    val max: Float,
    val defaultValue: Float = 0f
) {
    Reset(R.string.custom_filter_reset, R.drawable.btn_applyreset, 0f, 1f),
    Brightness(R.string.custom_filter_brightness, R.drawable.btn_common_tab_adjust, -1f, 1f),
    Contract(R.string.custom_filter_contrast, R.drawable.btn_common_tab_adjust, -1f, 1f),
    Saturation(R.string.custom_filter_saturation, R.drawable.btn_common_tab_adjust, -1f, 1f),
    Sharpen(R.string.custom_filter_sharpen, R.drawable.btn_common_tab_adjust, 0f, 1f),
    Highlight(R.string.custom_filter_highlight, R.drawable.btn_common_tab_adjust, -1f, 1f),
    Shadow(R.string.shadow_btn, R.drawable.btn_common_tab_adjust, -1f, 1f),
    Grain(R.string.custom_filter_grain, R.drawable.btn_common_tab_adjust, 0f, 1f),
    Warmth(R.string.custom_filter_warmth, R.drawable.btn_common_tab_adjust, -1f, 1f),
    Tint(R.string.custom_filter_tint, R.drawable.btn_common_tab_adjust, -1f, 1f),
    Fade(R.string.custom_filter_fade, R.drawable.btn_common_tab_adjust, 0f, 1f),
    Vignette(R.string.custom_filter_vignette, R.drawable.btn_common_tab_adjust, 0f, 1f);

    /** The view holder's names for the range. */
    val minValue: Float get() = min
    val maxValue: Float get() = max

    /** The value the slider's recommend mark points at: the type's neutral default. */
    val current: Float get() = defaultValue

    /** Only two-sided types have a neutral point inside the range worth marking. */
    val showRecommend: Boolean get() = min < defaultValue
}
