package unnamed

import kotlin.jvm.JvmField
import kotlin.jvm.JvmInline

/**
 * Result of a channel operation: either a value, a [Failed] marker or a [Closed] marker with its cause.
 */
@JvmInline
public value class ChannelResult<out T : Any> @PublishedApi internal constructor(
    @PublishedApi internal val value: Any?
) {
    /**
     * Closed extends Failed, so a closed result also reports false.
     */
    public val isSuccess: Boolean get() = value !is Failed
    public val isClosed: Boolean get() = value is Closed<*>

    /**
     * Returns null for both plain and closed failures.
     */
    public fun getOrNull(): T? = if (value is Failed) null else value as T

    public fun getOrThrow(): T {
        if (value is Failed) {
            // A closed result with a cause rethrows that cause itself. Any other failure throws
            // IllegalStateException.
            if (value is Closed<*>) {
                value.cause?.let { throw it }
            }
            throw IllegalStateException("Trying to call 'getOrThrow' on a failed channel result: $value")
        }
        return value as T
    }

    /**
     * Only a Closed carries a cause. Successes and plain failures give null.
     */
    public fun exceptionOrNull(): Throwable? = (value as? Closed<*>)?.cause

    /**
     * Marker of a failed operation.
     */
    public open class Failed {
        override fun toString(): String = "Failed"
    }

    /**
     * Failed operation that keeps the cause of closing.
     */
    public class Closed<out E>(
        @JvmField public val cause: Throwable?
    ) : Failed() {
        override fun equals(other: Any?): Boolean = other is Closed<*> && cause == other.cause
        /**
         * A null cause hashes to 0, consistent with two causeless Closed instances being equal.
         */
        override fun hashCode(): Int = cause.hashCode()
        override fun toString(): String = "Closed($cause)"
    }

    override fun toString(): String = if (value is Closed<*>) value.toString() else "Value($value)"

    public companion object {
        /**
         * Wraps the value of a successful operation.
         */
        @Suppress("NOTHING_TO_INLINE")
        public inline fun <T : Any> success(value: T): ChannelResult<T> =
            ChannelResult(value)

        /**
         * Wraps a [Closed] marker carrying [cause].
         */
        @Suppress("UNCHECKED_CAST", "NOTHING_TO_INLINE")
        public inline fun <T : Any> closed(cause: Throwable?): ChannelResult<T> =
            ChannelResult(Closed<T>(cause))

        /** Shared [Failed] marker. */
        private val failed: Failed = Failed()

        /**
         * Every call wraps the same shared Failed instance.
         */
        public fun <T : Any> failed(): ChannelResult<T> =
            ChannelResult(failed)
    }
}
