/*
 * A RuntimeException subclass that hands its nullable message and cause to the superclass.
 */
package unnamed

class ThumbnailException(message: String?, cause: Throwable?) : RuntimeException(message, cause)
