/*
 * Walks the array from index 0 upward, returning one element per next call.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the elements of an array in order.
 */
class ArrayIterator<T> implements Iterator<T> {
    private final T[] elements;
    private int index;

    ArrayIterator(T[] elements) {
        this.elements = elements;
    }

    @Override
    public boolean hasNext() {
        return index < elements.length;
    }

    @Override
    public T next() {
        // At the end, or at once for an empty array, next throws NoSuchElementException.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return elements[index++];
    }
}
