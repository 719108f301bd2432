/*
 * Builds an executor with at most one thread, because the unbounded queue never fills; tasks run
 * in submission order and the thread exits after 5 idle seconds.
 */
package unnamed

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object SingleThreadExecutorSupplier : () -> ThreadPoolExecutor {

    override operator fun invoke(): ThreadPoolExecutor {
        return ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())
    }
}
