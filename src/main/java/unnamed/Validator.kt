/*
 * Declares validate, which maps a boolean state and may throw ValidationException.
 */
package unnamed

interface Validator {
    @Throws(ValidationException::class)
    fun validate(state: Boolean): Boolean
}
