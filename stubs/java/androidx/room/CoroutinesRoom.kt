// Stand-in for CoroutinesRoom of androidx.room:room-ktx 2.3.0, which the DAOs call (BannerDaoImpl's
// suspend queries, TemplateDaoImpl's Flow query) and which this build's registry does not serve.
// Only the members the callers use: run a query on the database's executor from a coroutine
// (cancelling the SQLite query with the coroutine), and a Flow that re-runs a query whenever one
// of its tables changes.
package androidx.room

import android.os.CancellationSignal
import java.util.concurrent.Callable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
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

        @JvmStatic
        fun <R> createFlow(
            db: RoomDatabase,
            inTransaction: Boolean,
            tableNames: Array<String>,
            callable: Callable<R>
        ): Flow<R> = flow {
            val signals = Channel<Unit>(Channel.CONFLATED)
            val observer = object : InvalidationTracker.Observer(tableNames) {
                override fun onInvalidated(tables: MutableSet<String>) {
                    signals.trySend(Unit)
                }
            }
            signals.trySend(Unit)
            val executor = if (inTransaction) db.transactionExecutor else db.queryExecutor
            db.invalidationTracker.addObserver(observer)
            try {
                for (signal in signals) {
                    emit(withContext(executor.asCoroutineDispatcher()) { callable.call() })
                }
            } finally {
                db.invalidationTracker.removeObserver(observer)
            }
        }
    }
}
