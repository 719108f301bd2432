package unnamed

import java.util.concurrent.atomic.AtomicReference

fun <T : Any> th5<T>.asFlow(): qy5<T> = e producer@{
    val disposableRef = AtomicReference<ei5>()
    this@asFlow.c(object : uh5<T> {
        override fun e(disposable: ei5) {
            // 已有disposable时，释放新传入的
            if (!disposableRef.compareAndSet(null, disposable)) disposable.dispose()
        }

        override fun d(value: T) {
            try {
                // If sending is interrupted, that value is dropped silently.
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
    // On close, the stored subscription is swapped out and disposed.
    a { disposableRef.getAndSet(di5.a())?.dispose() }
}
