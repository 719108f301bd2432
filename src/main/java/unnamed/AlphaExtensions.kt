/*
 * Maps alpha linearly onto blur strength: 0 gives 0.05, 1 gives 1.0.
 */
package unnamed

fun GaussianBlurDrawer.setScaledAlpha(alpha: Float) {
    strength = 0.95f * alpha + 0.05f
}
