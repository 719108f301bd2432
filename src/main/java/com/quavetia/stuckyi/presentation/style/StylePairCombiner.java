/*
 * Stateless RxJava BiFunction shared through the single instance field. It casts its first
 * argument to Unit, ignores it, and returns the second argument, a Pair, unchanged.
 */
package com.quavetia.stuckyi.presentation.style;

import io.reactivex.functions.BiFunction;
import kotlin.Pair;
import kotlin.Unit;


public final class StylePairCombiner implements BiFunction {

    public static final StylePairCombiner instance = new StylePairCombiner();

    private StylePairCombiner() {
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        Unit unit = (Unit) obj;
        Pair pair = (Pair) obj2;
        return pair;
    }
}
