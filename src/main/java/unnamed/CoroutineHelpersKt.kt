/*
 * Gathers nine static entry points on the iw5 object, each passing its arguments unchanged to kw5
 * or, for g, to jw5, and returning that call's result where there is one. @JvmStatic lets Java
 * call each as a plain static method without going through INSTANCE. The object keeps no state of
 * its own, so the calls need no set order.
 */
package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import kotlin.coroutines.CoroutineContext

object iw5 {
    @JvmStatic
    fun a(target: ew5?): du5 {
        return kw5.a(target)
    }

    // mask and marker are forwarded for the delegate's default arguments
    @JvmStatic
    fun b(target: ew5?, mask: Int, marker: Any?): du5 {
        return kw5.b(target, mask, marker)
    }

    @JvmStatic
    fun c(context: CoroutineContext?, cause: CancellationException?) {
        kw5.c(context, cause)
    }

    @JvmStatic
    fun d(target: ew5?, message: String?, cause: Throwable?) {
        kw5.d(target, message, cause)
    }

    @JvmStatic
    fun e(context: CoroutineContext?, cause: CancellationException?, mask: Int, marker: Any?) {
        kw5.e(context, cause, mask, marker)
    }

    @JvmStatic
    fun f(target: ew5?, message: String?, cause: Throwable?, mask: Int, marker: Any?) {
        kw5.f(target, message, cause, mask, marker)
    }

    @JvmStatic
    fun g(target: ut5<*>?, future: Future<*>?) {
        jw5.a(target, future)
    }

    @JvmStatic
    fun h(context: CoroutineContext?) {
        kw5.g(context)
    }

    @JvmStatic
    fun i(target: ew5?) {
        kw5.h(target)
    }
}
