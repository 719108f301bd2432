/*
 * A Throwable whose message is always the fixed text Not Modified.
 */
package unnamed

class NotModifiedException : Throwable(message = "Not Modified")
