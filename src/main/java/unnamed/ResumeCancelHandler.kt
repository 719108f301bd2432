/*
 * When invoked, passes continuation.w(R()) to continuation.H, whatever the cause argument is.
 */
package unnamed

import kotlin.jvm.JvmField

class ResumeCancelHandler(
    @JvmField val continuation: vt5<*>
) : gw5() {
    override fun invoke(cause: Throwable?) { continuation.H(continuation.w(R())) }
}
