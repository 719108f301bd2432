package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Utility methods for queue handling.
 */
public final class Queues {
    static {
        "0123456789abcdef".toCharArray();
    }

    /**
     * Creates a new {@link Queue} instance.
     *
     * @param <T> the value type
     * @param capacity the initial capacity
     * @return the new queue instance
     */
    public static <T> Queue<T> newQueue(int capacity) {
        // The deque grows past the initial capacity as needed and rejects null elements.
        return new ArrayDeque<T>(capacity);
    }
}
