/*
 * Binary search over a sorted int array, plus a helper that uses it to find which slot of a
 * SegmentedByteString's directory a byte position falls in. A miss is encoded as -(insertion
 * point) - 1, and findIndexAtPosition turns that back into the insertion point.
 */
package unnamed;

public final class BinarySearchUtil {
    public static final int binarySearch(final int[] array, final int value, final int fromIndex, final int toIndex) {
        int mid;
        int high = toIndex - 1;
        int low = fromIndex;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even when high + low overflows
            // Integer.MAX_VALUE.
            mid = (high + low) >>>1;
            final int midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            }
            else {
                if (midValue <= value) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        // Example: searching 6 in [3, 7, 10] ends with low = 1, so this returns -2.
        return -low - 1;
    }

    public static final int findIndexAtPosition(final SegmentedByteString segmentedByteString, final int pos) {
        // Only the first getSegments().length directory entries are searched, for pos + 1; with
        // [3, 7, 10], pos 5 misses and ~(-2) gives index 1.
        final int binarySearch = binarySearch(segmentedByteString.getDirectory(), pos + 1, 0, segmentedByteString.getSegments().length);
        int index;
        if (binarySearch < 0) {
            index = ~binarySearch;
        }
        else {
            index = binarySearch;
        }
        return index;
    }

}
