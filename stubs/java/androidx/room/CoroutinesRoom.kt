// Stand-in for CoroutinesRoom of androidx.room:room-ktx 2.3.0, which the DAOs' suspend queries
// call (BannerDaoImpl) and which this build's registry does not serve. Only the member the callers
// use: run a query on the database's executor from a coroutine, cancelling the SQLite query when
// the coroutine is cancelled.
package androidx.room

import android.os.CancellationSignal
import java.util.concurrent.Callable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

class CoroutinesRoom private constructor() {
    companion object {
        @JvmStatic
        suspend fun <R> execute(
            db: RoomDatabase,
            inTransaction: Boolean,
            cancellationSignal: CancellationSignal?,
            callable: Callable<R>
        ): R {
            if (db.isOpen && db.inTransaction()) {
                return callable.call()
            }
            val executor = if (inTransaction) db.transactionExecutor else db.queryExecutor
            return withContext(executor.asCoroutineDispatcher()) {
                coroutineContext[Job]?.invokeOnCompletion { cause ->
                    if (cause is CancellationException) {
                        cancellationSignal?.cancel()
                    }
                }
                callable.call()
            }
        }
    }
}
