/*
 * Function-typed adapter forwarding each waveform Throwable to ErrorLog.logError.
 */
package unnamed

internal object WaveformErrorLogger : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        ErrorLog.logError(p1)
    }
}
