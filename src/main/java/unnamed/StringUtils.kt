/*
 * Checks for a ".gif" suffix ignoring case, and strips the first listed prefix the string starts
 * with.
 */
package unnamed

fun String.isGifPath(): Boolean {
    return this.endsWith(".gif", true)
}

/**
 * 删除本字符串起始的匹配的一个前缀
 */
fun String.removeFirstMatchingPrefix(vararg prefixes: String): String {
    prefixes.forEach {
        if (this.startsWith(it)) {
            return this.substring(it.length)
        }
    }
    return this
}
