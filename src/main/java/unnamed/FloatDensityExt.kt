package unnamed

/** Pixels to dp, by the display density (DensityUtils.toDp), in the extension form its callers use. */
fun Float.toDp(): Float = DensityUtils.toDp(this)

/** Dp to pixels as a Float, by the display density (DensityUtils.dpToPx). */
fun Float.toFloatPx(): Float = DensityUtils.dpToPx(this)
