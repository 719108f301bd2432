/*
 * Coroutine context element stored under its companion Key and holding an optional name; equality
 * and hash use only that name, so two elements whose names match, including both null, compare
 * equal.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

public class CoroutineName protected constructor() : AbstractCoroutineContextElement(Key) {

    public val name: String? get() = _name
    private var _name: String? = null

    override fun toString(): String = "CoroutineName($name)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoroutineName) return false
        return _name == other._name
    }

    override fun hashCode(): Int = _name?.hashCode() ?: 0

    public companion object Key : CoroutineContext.Key<CoroutineName>
}
