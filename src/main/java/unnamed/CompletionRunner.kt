/*
 * Runs the callback only when the shared flag is set at completion time, and ignores the success
 * argument.
 */
package unnamed

import kotlin.Unit
import kotlin.jvm.internal.Ref

internal class CompletionRunner(
    private val flag: Ref.BooleanRef,
    private val callback: () -> Unit
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (flag.element) {
            callback()
        }
    }
}
