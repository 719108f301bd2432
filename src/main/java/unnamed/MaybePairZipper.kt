package unnamed

/**
 * Zips two sources into a pair of their values.
 */
object MaybePairZipper {
    /**
     * The cast is needed because PairFunction works on Any?; the pair keeps the order s1, s2.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T, U> zip(s1: rh5<T>, s2: rh5<U>): ph5<Pair<T, U>> =
        ph5.V(s1, s2, PairFunction) as ph5<Pair<T, U>>

    private object PairFunction : ri5<Any?, Any?, Pair<Any?, Any?>> {
        override fun a(t1: Any?, t2: Any?) = Pair(t1, t2)
    }
}
