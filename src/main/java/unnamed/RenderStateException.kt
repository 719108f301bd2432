/*
 * An IllegalStateException subtype that carries only the given message.
 */
package unnamed

class RenderStateException(message: String): IllegalStateException(message)
