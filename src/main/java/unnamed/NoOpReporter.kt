/*
 * Reporter whose start and end hooks for a file index do nothing.
 */
package unnamed

object NoOpReporter {
    fun reportStart(fileIndex: Int) {}
    fun reportEnd(fileIndex: Int) {}
}
