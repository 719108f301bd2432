package unnamed

/**
 * Makes a numeric id from a string id (DownloadModel.Giphy keys its download by the giphy id),
 * the same way the other string-keyed download models do: the string's hash code.
 */
object HashIdGenerator {
    fun generate(key: String): Long = key.hashCode().toLong()
}
