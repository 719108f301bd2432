/*
 * Hands out a wrapped value once: the first take() returns it and marks it consumed, and each
 * later call clears the reference and returns null.
 */
package unnamed

class SingleStateObject<T> constructor(
    private var obj: T?
) {

    private var consumed = false

    /**
     * Equality and hashing use only obj, so a second take() changes how this object compares.
     */
    fun take(): T? {
        return if (consumed) {
            obj = null
            null
        } else {
            val o = obj
            consumed = true
            o
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SingleStateObject<*>) return false

        if (obj != other.obj) return false

        return true
    }

    override fun hashCode(): Int {
        return obj?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "SingleStateObject(obj=$obj)"
    }

}
