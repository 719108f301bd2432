/*
 * Fixed-capacity LIFO pool over an array. a() pops the most recently added item, or returns null
 * when empty. b() pushes an item and returns false when the pool is full. c() adds up to count
 * items from an array and silently drops those that no longer fit. There is no duplicate check and
 * no locking.
 */
package unnamed;

class SimplePool<T> implements x1<T> {
    private final Object[] pool;
    private int size;

    SimplePool(int maxPoolSize) {
        // A capacity of zero or less is rejected, so the pool array always has at least one slot.
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    @Override
    public T a() {
        int count = this.size;
        if (count <= 0) {
            return null;
        }
        int last = count - 1;
        Object[] items = this.pool;
        T item = (T) items[last];
        // The slot is cleared so the pool holds no reference to an item it has handed out.
        items[last] = null;
        this.size = count - 1;
        return item;
    }

    @Override
    public boolean b(T item) {
        int count = this.size;
        Object[] items = this.pool;
        if (count >= items.length) {
            return false;
        }
        items[count] = item;
        this.size = count + 1;
        return true;
    }

    @Override
    public void c(T[] elements, int count) {
        // count is clamped to the array length. For example, with capacity 4 and size 3, adding 3
        // elements stores only the first one, and the other two are dropped without any signal.
        if (count > elements.length) {
            count = elements.length;
        }
        for (int index = 0; index < count; index++) {
            T item = elements[index];
            int current = this.size;
            Object[] items = this.pool;
            if (current < items.length) {
                items[current] = item;
                this.size = current + 1;
            }
        }
    }
}
