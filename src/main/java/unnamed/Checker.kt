/*
 * Declares a validity check that can signal failure by throwing CheckerException.
 */
package unnamed

interface Checker {
    @Throws(CheckerException::class)
    fun isValid(): Boolean
}
