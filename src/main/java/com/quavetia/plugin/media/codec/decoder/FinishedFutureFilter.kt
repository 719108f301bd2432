/*
 * Returns true for a callable/future pair whose future is cancelled or done, and ignores the
 * callable. This is the same check as DoneFutureFilter.
 */
package com.quavetia.plugin.media.codec.decoder

import java.util.concurrent.Callable
import java.util.concurrent.Future

internal object FinishedFutureFilter :
    Function1<Pair<Callable<VideoFileDecoder.InitResult>, Future<VideoFileDecoder.InitResult>>, Boolean> {
    override fun invoke(entry: Pair<Callable<VideoFileDecoder.InitResult>, Future<VideoFileDecoder.InitResult>>): Boolean {
        return entry.second.isCancelled() || entry.second.isDone()
    }
}
