/*
 * Extension that turns an ObservableSource into a Flow by subscribing an observer that forwards
 * each value through b and passes errors and completion to q. On close it swaps the stored
 * Disposable for di5.a() and disposes it.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.flow.Flow
import io.reactivex.ObservableSource

fun <T : Any> ObservableSource<T>.asFlow(): Flow<T> = e producer@{
    val disposableRef = AtomicReference<Disposable>()
    this@asFlow.c(object : uh5<T> {
        override fun e(disposable: Disposable) {
            // 已有disposable时，释放新传入的
            if (!disposableRef.compareAndSet(null, disposable)) disposable.dispose()
        }

        override fun d(value: T) {
            // An InterruptedException from b is swallowed, so that value is dropped and the stream
            // keeps going.
            try {
                this@producer.b(value)
            } catch (ignored: InterruptedException) {
            }
        }

        override fun b(e: Throwable) {
            q(e)
        }

        override fun a() {
            q()
        }
    })
    a { disposableRef.getAndSet(di5.a())?.dispose() }
}
