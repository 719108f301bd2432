/*
 * An Error subclass carrying a message and cause, so catch blocks that handle only Exception do
 * not catch it.
 */
package unnamed

class StickerLoadException(message: String?, cause: Throwable?) : Error(message, cause)
