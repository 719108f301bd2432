/*
 * Static helpers for sorted primitive arrays and capacity sizing: binary search over the leading
 * slots of int or long arrays, equality that accepts nulls, and rounding of requested capacities
 * up to sizes just below powers of two. The shared empty arrays let callers avoid allocating new
 * zero-length arrays.
 */
package unnamed;

class ArrayUtils {
    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    // Returns the index of value, or the bitwise complement of its insertion point.
    static int binarySearch(int[] array, int size, int value) {
        // Only indices below size are searched and later slots are ignored; size 0 returns -1.
        // Searching {10,20,30} for 25 ends with low at 2 and returns -3.
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            int sum = low + high;
            // The unsigned shift keeps the midpoint non-negative even when low + high overflows
            // int.
            int mid = sum >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return low ^ -1;
    }

    static int binarySearch(long[] array, int size, long value) {
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            int sum = low + high;
            int mid = sum >>> 1;
            long midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return low ^ -1;
    }

    public static boolean equal(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    /**
     * The request is sized in bytes, four per int: 5 ints is 20 bytes, and idealSize(20) returns
     * 20, which gives 5 again.
     */
    public static int idealIntArraySize(int need) {
        return idealSize(need * 4) / 4;
    }

    public static int idealLongArraySize(int need) {
        return idealSize(need * 8) / 8;
    }

    /**
     * Returns the first value of the form 2^shift - 12, starting at shift 4 (4, 20, 52, 116, ...),
     * that is at least need; for example, need 21 gives 52.
     */
    public static int idealSize(int need) {
        for (int shift = 4; shift < 32; shift++) {
            int candidate = (1 << shift) - 12;
            if (need <= candidate) {
                return candidate;
            }
        }
        return need;
    }
}
