package unnamed

/**
 * Clock backed by System.nanoTime().
 */
object NanoClock : Clock() {
    /**
     * Values only measure elapsed time; they are not wall-clock time.
     */
    override fun now(): Long = System.nanoTime()
}
