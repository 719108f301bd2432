/*
 * RxJava combiner that packs a list and a pair into one Pair, cast to R.
 */
package unnamed

import kotlin.Pair
import io.reactivex.functions.BiFunction

class PairCombiner<T1, T2, R> : BiFunction<T1, T2, R> {
    override fun apply(t1: T1, t2: T2): R {
        return Pair(t1 as List<*>, t2 as Pair<*, *>) as R
    }
}
