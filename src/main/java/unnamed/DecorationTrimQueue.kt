package unnamed

import com.quavetia.stuckyi.media.model.DecorationTrim

/**
 * The decorations (texts, stickers) the favorites panel added in one session, in the order they
 * came; [value] is the last one, the one being placed now. The panel sets their expression when
 * the session ends and forgets them.
 */
class DecorationTrimQueue : Iterable<DecorationTrim> {
    private val trims = ArrayList<DecorationTrim>()

    /** The decoration added last, or null while none was. */
    val value: DecorationTrim?
        get() = trims.lastOrNull()

    fun current(): DecorationTrim? = value

    fun add(trim: DecorationTrim) {
        trims.removeAll { it.viewTag == trim.viewTag }
        trims.add(trim)
    }

    /** Runs [action] for each queued decoration (on a copy, so [action] may change the queue). */
    fun forEachQueued(action: (DecorationTrim) -> Unit) = trims.toList().forEach(action)

    fun clear() = trims.clear()

    /** Forgets the decoration drawn by the view [viewTag] (its view was deleted). */
    fun remove(viewTag: String) = trims.removeAll { it.viewTag == viewTag }

    override fun iterator(): Iterator<DecorationTrim> = trims.toList().iterator()
}
