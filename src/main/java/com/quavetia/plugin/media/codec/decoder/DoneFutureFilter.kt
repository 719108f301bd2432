/*
 * Tests a callable/future pair and returns true once its future is cancelled or done. The callable
 * itself is never inspected.
 */
package com.quavetia.plugin.media.codec.decoder

import java.util.concurrent.Callable
import java.util.concurrent.Future

internal object DoneFutureFilter :
    Function1<Pair<Callable<VideoFileDecoder.InitResult>, Future<VideoFileDecoder.InitResult>>, Boolean> {
    override fun invoke(entry: Pair<Callable<VideoFileDecoder.InitResult>, Future<VideoFileDecoder.InitResult>>): Boolean {
        return entry.second.isCancelled() || entry.second.isDone()
    }
}
