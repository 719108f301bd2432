/*
 * Declares a binder that runs a suspending block with a Q receiver and delivers its R result to a
 * ContinuationHolder.
 */
package unnamed

interface ScopedBinder<Q> {

    fun <R> bind(
        cont: ContinuationHolder<in R>,
        scope: suspend Q.() -> R
    )
}
