/*
 * Zero-argument callable that, when invoked, queues the export with the given media info, output
 * path and cancel flag instead of running it on the caller's thread.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import kotlin.jvm.internal.Ref

/** Runs [BaseFragment.export] on the shared executor. */
internal class ExportTask(
    private val fragment: BaseFragment,
    private val info: MediaPlayInfo?,
    private val output: String,
    private val doNotCancel: Ref.BooleanRef,
) : Function0<Unit> {
    override fun invoke() {
        // Returns at once; the export itself runs later on the executor.
        BaseFragment.getExecutor(fragment).submit(Runnable { runExport(fragment, info, output, doNotCancel) })
    }

    private fun runExport(
        fragment: BaseFragment,
        info: MediaPlayInfo?,
        output: String,
        doNotCancel: Ref.BooleanRef,
    ) {
        fragment.export(info, output, doNotCancel)
    }
}
