package com.quavetia.plugin.media.compat

/**
 * Size arithmetic shared by the editor and the template debug project.
 */
object SizeUtils {

    /** Width over height; 0 for a size with no height. */
    fun getRatio(size: SizeCompat): Double =
        if (size.height == 0) 0.0 else size.width.toDouble() / size.height
}
