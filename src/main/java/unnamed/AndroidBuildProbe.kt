/*
 * Checks once whether android.os.Build can be loaded and keeps the result.
 */
package unnamed

private val androidBuildAvailable: Boolean = runCatching {
    Class.forName("android.os.Build")
}.isSuccess

fun isAndroidBuildAvailable(): Boolean = androidBuildAvailable
