/*
 * Declares a NoSuchElementException subtype that carries only a message.
 */
package unnamed

import java.util.NoSuchElementException

class ElementNotFoundException(message: String) : NoSuchElementException(message)
