/*
 * Subclasses return, per exception class, a function turning a throwable into another.
 */
package unnamed

abstract class ExceptionMapper {
    abstract fun mapException(exceptionClass: Class<out Throwable>): (Throwable) -> Throwable
}
