/*
 * plus returns a new wrapper that holds the bare element after the first add and moves to an
 * ArrayList after the second.
 */
package unnamed

/** Holds no element (null), a single element, or an ArrayList of elements. */
@Suppress("UNCHECKED_CAST")
@JvmInline
internal value class InlineList<E>(private val arg: Any? = null) {
    infix operator fun plus(element: E): InlineList<E> {
        if (DebugFlags.assertionsEnabled() && element is List<*>) throw AssertionError()
        if (arg == null) return InlineList(element)
        val list: ArrayList<E>
        if (arg is ArrayList<*>) {
            // Adds in place, so every earlier InlineList sharing this list also sees the new
            // element.
            list = arg as ArrayList<E>
            list.add(element)
        } else {
            list = ArrayList<E>(4)
            list.add(arg as E)
            list.add(element)
        }
        return InlineList(list)
    }
}
