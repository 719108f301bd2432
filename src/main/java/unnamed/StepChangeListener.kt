/*
 * Trim-drag listener taking an index, an origin in ms and a duration; it does nothing.
 */
package unnamed

val StepChangeListener = { index: Int, originMs: Long, duration: Int -> }
