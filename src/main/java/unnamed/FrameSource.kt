/*
 * Gives a frame that may be null, plus a flag saying whether it is ready.
 */
package unnamed

interface FrameSource {
    val frame: ListHead2?
    val isFrameReady: Boolean
}
