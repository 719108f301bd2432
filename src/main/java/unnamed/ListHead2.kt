/*
 * Walks the circular node list from the node after this head until it returns to the head,
 * printing only JobDisposableHandle entries; toString uses that form only while CoroutineDebug
 * reports debug mode, and the frame properties always report this head as its own ready frame.
 */
package unnamed

class ListHead2 : ListHead(), FrameSource {
    
    fun formatList(state: String): String {
        val sb = StringBuilder()
        sb.append("List{")
        sb.append(state)
        sb.append("}[")
        var first = true
        var cur: CancellableCont = nextObject() as CancellableCont
        while (cur != this) {
            if (cur is JobDisposableHandle) {
                val node = cur as JobDisposableHandle
                // The first flag puts separators only between printed entries, so skipped nodes
                // leave no stray commas.
                if (first) first = false else sb.append(", ")
                sb.append(node)
            }
            cur = cur.nextNode()
        }
        sb.append("]")
        return sb.toString()
    }

    override fun toString(): String = when {
        CoroutineDebug.isDebugEnabled() -> formatList("Active")
        else -> super.toString()
    }

    override val isFrameReady: Boolean
        get() = true

    override val frame: ListHead2
        get() = this
}
