package unnamed

import kotlin.coroutines.Continuation

/**
 * Get the simple class name of an object.
 */
public val Any.classSimpleName: String
    get() = this::class.java.simpleName

/**
 * Identity hash code of an object as a hex string.
 */
public val Any.hexAddress: String
    get() = Integer.toHexString(System.identityHashCode(this))

/**
 * c16 instances use their own toString. If toString throws for other types, the class name
 * replaces it.
 */
public fun Continuation<*>.toDebugString(): String = when (this) {
    is c16<*> -> toString()
    else -> runCatching { "$this@$hexAddress" }.getOrElse { "${this::class.java.name}@$hexAddress" }
}
