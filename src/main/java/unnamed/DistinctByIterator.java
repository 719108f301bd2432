/*
 * Filters an iterator lazily, keeping the first element seen for each key. nextIteration fills the
 * inherited next and hasNext fields.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Function;

/**
 * Gives the first source element of each key that keyExtractor returns.
 */
class DistinctByIterator<T, K> extends LookaheadIterator<T> {
    private final Iterator<? extends T> source;
    private final Function<? super T, ? extends K> keyExtractor;
    /**
     * Keeps one key for each element passed on and is never cleared, so memory grows with the
     * number of distinct keys.
     */
    private final Set<K> seen = new HashSet<>();

    DistinctByIterator(Iterator<? extends T> source, Function<? super T, ? extends K> keyExtractor) {
        this.source = source;
        this.keyExtractor = keyExtractor;
    }

    @Override
    protected void nextIteration() {
        while (source.hasNext()) {
            T t = source.next();
            // HashSet.add returns false for a key already present, so later duplicates are
            // skipped. Keys are compared by equals and hashCode.
            if (seen.add(keyExtractor.apply(t))) {
                next = t;
                hasNext = true;
                return;
            }
        }
        hasNext = false;
    }
}
