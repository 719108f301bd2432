package unnamed

/** Pixels to dp, for whole-pixel sizes and offsets. */
fun Int.toDp(): Float = DensityUtils.toDp(this)
