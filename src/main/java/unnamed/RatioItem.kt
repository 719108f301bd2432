/*
 * Pairs a named ratio with an icon. cacheKey hashes name followed by ratio.
 */
package unnamed

import androidx.annotation.DrawableRes

data class RatioItem(
    val name: String,
    val ratio: Double,
    @DrawableRes val imageResId: Int,
) {
    val cacheKey: Int = "$name$ratio".hashCode()
}
