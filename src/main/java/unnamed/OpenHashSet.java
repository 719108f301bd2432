package unnamed;

import io.reactivex.internal.util.Pow2;

/**
 * An open addressing hash-set (Object[] based) without Iterator allocation and
 * with linear probing and on-demand resize.
 *
 * @param <T> the element type
 */

public final class OpenHashSet<T> {

    /**
     * The backing array.
     */
    T[] table;

    /**
     * The current size of the set.
     */
    int size;

    /**
     * The mask for wrapping indexes.
     */
    int mask;

    /**
     * The expand threshold.
     */
    int threshold;

    /**
     * The load factor for the threshold calculation.
     */
    final float loadFactor;

    /**
     * Creates an empty hash set with a capacity of 16 and a load factor of 0.75.
     */
    public OpenHashSet() {
        this(16, 0.75F);
    }

    /**
     * Creates an empty hash set with the specified capacity/initial size and load factor.
     * @param capacity the initial capacity is rounded to the next power-of-two value
     * @param loadFactor the load factor to trigger a resize
     */
    @SuppressWarnings("unchecked")
    public OpenHashSet(int capacity, float loadFactor) {
        this.loadFactor = loadFactor;
        // The mask only works for a power-of-two length. With the defaults, 16 slots give mask 15
        // and threshold 12.
        int c = Pow2.roundToPowerOfTwo(capacity);
        this.mask = c - 1;
        this.threshold = (int)(c * loadFactor);

        this.table = (T[])new Object[c];
    }

    static int hash(int x) {
        // Multiplying, then folding the high half into the low half, lets high hash bits affect
        // the bits the mask keeps.
        x *= 0x9E3779B9;
        return x ^ (x >>> 16);
    }

    /**
     * Add the value to the set if not present.
     * @param value the value to add
     * @return true if the value was not in the set yet
     */
    public boolean add(T value) {
        T[] a = table;
        int m = mask;

        // value must not be null, because its hashCode is called and null marks an empty slot.
        int i = hash(value.hashCode()) & m;

        T k = a[i];
        if (k == null) {

        } else
        if (k.equals(value)) {
            return false;
        } else {
            for (;;) {
                i = (i + 1) & m;
                k = a[i];
                if (k != null) {
                    if (k.equals(value)) {
                        return false;
                    }
                } else {
                    break;
                }
            }
        }

        a[i] = value;

        // Growing once size reaches the threshold keeps at least one slot null, which every probe
        // loop needs to stop. For example, the 12th add to 16 slots doubles the table to 32.
        if (++size >= threshold) {
            rehash();
        }
        return true;
    }

    /**
     * Returns the internal Object[] array of this set directly.
     * @return the internal array of this set
     */
    public Object[] toArray() {
        // This is the live table, with null gaps and no copy, so callers must skip nulls and must
        // not write to it.
        return table;
    }

    /**
     * Doubles the internal array and re-adds all items in the previous array.
     */
    @SuppressWarnings("unchecked")
    void rehash() {
        T[] a = table;
        int n = a.length;
        int m = (n << 1) - 1;
        Object[] b = new Object[n << 1];

        int s = size;
        // This runs exactly size times, scanning downward past empty slots, so size must equal the
        // count of non-null slots.
        while (--s >= 0) {
            while (a[--n] == null) { }

            int i = hash(a[n].hashCode()) & m;
            if (b[i] != null) {
                for (;;) {
                    i = (i + 1) & m;
                    if (b[i] == null) {
                        break;
                    }
                }
            }
            b[i] = a[n];
        }
        mask = m;
        threshold = (int)((m + 1) * loadFactor);
        table = (T[])b;
    }

    /**
     * Remove the value from the set and return true if it was present.
     * @param value the value to remove
     * @return true if the value was removed, false if the value was not found.
     */
    public boolean remove(T value) {
        T[] a = table;
        int m = mask;

        int i = hash(value.hashCode()) & m;

        T k = a[i];
        if (k == null) {
            return false;
        }
        if (k.equals(value)) {
            return backshiftRemove(i, a, m);
        }
        for (;;) {
            i = (i + 1) & m;
            k = a[i];
            if (k != null) {
                if (k.equals(value)) {
                    return backshiftRemove(i, a, m);
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Post removal from the middle, backshift elements until we find
     * a null or an element that doesn't need to be relocated.
     * @param i the index of the freshly removed point
     * @param a the (renewed) table array
     * @param m the current mask
     * @return always true
     */
    boolean backshiftRemove(int i, T[] a, int m) {
        size--;
        int j;
        T k;
        for (;;) {
            j = (i + 1) & m;
            for (;;) {
                k = a[j];
                if (k == null) {
                    a[i] = null;
                    return true;
                }
                int r = hash(k.hashCode()) & m;
                // Does k's home slot r lie cyclically in (i, j]? If so, k stays put. Otherwise it
                // moves into the gap at i so lookups from r still reach it.
                if (i <= j ? (i < r && r <= j) : (i < r || r <= j)) {
                    j = (j + 1) & m;
                } else {
                    break;
                }
            }
            a[i] = k;
            i = j;
        }
    }
}
