package unnamed;

import java.util.Iterator;
import java.util.function.Function;

/**
 * Gives each distinct source element once, in order of first appearance.
 */
class DistinctIterator<T> extends DistinctByIterator<T, T> {
    DistinctIterator(Iterator<? extends T> source) {
        super(source, Function.identity());
    }
}
