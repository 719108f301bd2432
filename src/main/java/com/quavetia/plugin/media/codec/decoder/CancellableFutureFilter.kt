/*
 * Tests a callable/future pair. It returns true when the future is cancelled or done, or when the
 * callable is an InitTask whose isStarted() returns false.
 */
package com.quavetia.plugin.media.codec.decoder

import java.util.concurrent.Callable
import java.util.concurrent.Future

internal object CancellableFutureFilter :
    Function1<Pair<Callable<VideoFileDecoder.InitResult>, Future<VideoFileDecoder.InitResult>>, Boolean> {

    override fun invoke(entry: Pair<Callable<VideoFileDecoder.InitResult>, Future<VideoFileDecoder.InitResult>>): Boolean {
        return entry.second.isCancelled() || entry.second.isDone() || entry.first is VideoFileDecoder.InitTask && !(entry.first as VideoFileDecoder.InitTask).isStarted()
    }
}
