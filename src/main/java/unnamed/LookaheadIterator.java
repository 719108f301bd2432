package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Base of the iterators that must look at the next source element before they know whether one
 * is there: nextIteration() finds it and sets hasNext and next.
 */
abstract class LookaheadIterator<T> implements Iterator<T> {
    protected boolean hasNext;
    protected T next;
    private boolean prepared;

    protected abstract void nextIteration();

    @Override
    public boolean hasNext() {
        if (!prepared) {
            nextIteration();
            prepared = true;
        }
        return hasNext;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        prepared = false;
        return next;
    }
}
