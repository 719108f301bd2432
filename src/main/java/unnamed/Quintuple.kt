/*
 * Immutable, covariant holder of five values with value-based equality, hash and a parenthesized
 * text form; serializing it needs serializable components.
 */
package unnamed

import java.io.Serializable

class Quintuple<out A, out B, out C, out D, out E>(
        val first: A,
        val second: B,
        val third: C,
        val fourth: D,
        val fifth: E
) : Serializable {
    override fun toString(): String {
        return "($first, $second, $third, $fourth, $fifth)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Type arguments are erased at runtime, so any two Quintuples with equal components are
        // equal.
        if (other !is Quintuple<*, *, *, *, *>) return false
        if (first != other.first) return false
        if (second != other.second) return false
        if (third != other.third) return false
        if (fourth != other.fourth) return false
        if (fifth != other.fifth) return false
        return true
    }
    /**
     * Returns a hash code value for the object.
     */
    override fun hashCode(): Int {
        // A null component counts as 0; with first hashing to 1 and nulls elsewhere the result is
        // 31^4 = 923521, and larger values wrap in Int arithmetic.
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        result = 31 * result + (third?.hashCode() ?: 0)
        result = 31 * result + (fourth?.hashCode() ?: 0)
        result = 31 * result + (fifth?.hashCode() ?: 0)
        return result
    }
}
