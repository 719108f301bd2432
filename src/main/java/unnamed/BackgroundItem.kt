package unnamed

/**
 * An entry of the template maker's lists: a text decoration or a clip (main or picture-in-picture)
 * of the project being made into a template. The maker marks which entries the template's users may
 * replace (selected), and for clips which play muted.
 */
sealed class BackgroundItem(val id: Long, val order: Int) {

    var selected: Boolean = false

    fun stableId(): Long = id

    class TextItem(id: Int, order: Int, val text: String) : BackgroundItem(id.toLong(), order)

    class VideoItem2(
        hash: Int,
        order: Int,
        val path: String,
        var muted: Boolean,
        val cutoff: Boolean = false
    ) : BackgroundItem(hash.toLong(), order) {
        var locked: Boolean = false
    }
}
