/*
 * Combines two Maybe sources into a single Maybe of their paired values.
 */
package unnamed

import io.reactivex.MaybeSource
import io.reactivex.Maybe
import io.reactivex.functions.BiFunction

/**
 * Zips two sources into a pair of their values.
 */
object MaybePairZipper {
    /**
     * A pair is emitted only when both sources succeed. If either completes empty, the result
     * completes empty.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T, U> zip(s1: MaybeSource<T>, s2: MaybeSource<U>): Maybe<Pair<T, U>> =
        Maybe.zip(s1, s2, PairFunction) as Maybe<Pair<T, U>>

    private object PairFunction : BiFunction<Any?, Any?, Pair<Any?, Any?>> {
        override fun apply(t1: Any?, t2: Any?) = Pair(t1, t2)
    }
}
