/*
 * Tags a coroutine context with a numeric id used to label threads: c0 rewrites the running
 * thread's name, and L later puts back the string c0 returned, so each c0 must pair with an L
 * given its result. Equality and hashCode rest on id alone.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement

@IgnoreJRERequirement
class CoroutineId(val id: Long) : AbstractCoroutineContextElement(Key), dx5<String> {

    override fun L(context: CoroutineContext, oldState: String) {
        Thread.currentThread().name = oldState
    }

    // Renames the current thread to "<name> @<coroutine>#<id>" and returns the previous name.
    override fun c0(context: CoroutineContext): String {
        val coroutineName = context[su5.h]?.distinctUntilChanged() ?: "coroutine"
        val currentThread = Thread.currentThread()
        val oldName = currentThread.name
        // Cutting at the last " @" replaces an earlier tag instead of stacking one more: "main
        // @a#1" under name b and id 2 becomes "main @b#2".
        var lastIndex = oldName.lastIndexOf(" @")
        if (lastIndex < 0) lastIndex = oldName.length

        // The extra 10 covers the separators and short ids; StringBuilder grows past this capacity
        // for longer ones.
        val count = lastIndex + coroutineName.length + 10
        val stringBuilder = StringBuilder(count)
        val drop = oldName.substring(startIndex = 0, endIndex = lastIndex)
        currentThread.name = stringBuilder
            .append(drop)
            .append(" @")
            .append(coroutineName)
            .append('#')
            .append(id).toString()
        return oldName
    }

    override fun toString(): String = "CoroutineId($id)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoroutineId) return false
        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()

    companion object Key : CoroutineContext.Key<CoroutineId>
}
