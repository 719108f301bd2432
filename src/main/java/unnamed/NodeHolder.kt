/*
 * Exposes a fixed list head as a flow provider whose head is never ready; in debug mode it prints
 * the list labelled "New".
 */
package unnamed

class NodeHolder(private val node: ListHead2) : FlowProvider {
    override val head: ListHead2
        get() = node
    override val isHeadReady: Boolean
        get() = false

    override fun toString(): String =
        if (CoroutineDebug.isDebugEnabled) {
            head.formatList("New")
        } else {
            super.toString()
        }
}
