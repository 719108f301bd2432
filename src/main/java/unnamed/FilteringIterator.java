/*
 * Wraps source so that only elements passing predicate come out: each nextIteration call pulls
 * from source until one passes, then stores it in the inherited next and hasNext lookahead fields.
 */
package unnamed;

import java.util.Iterator;
import java.util.function.Predicate;

/**
 * Gives the source elements that pass predicate.
 */
class FilteringIterator<T> extends LookaheadIterator<T> {
    private final Iterator<? extends T> source;
    private final Predicate<? super T> predicate;

    FilteringIterator(Iterator<? extends T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    protected void nextIteration() {
        while (source.hasNext()) {
            T t = source.next();
            if (predicate.test(t)) {
                next = t;
                hasNext = true;
                return;
            }
        }
        // Source ran out with no passing element left; an empty source ends the iteration on the
        // first call.
        hasNext = false;
    }
}
