/*
 * Pool holding up to 20 released objects for reuse; acquire calls create only when it is empty.
 */
package unnamed;

import java.util.Queue;

abstract class ObjectPool2<T extends Poolable> {

    private final Queue<T> pool = Util.createQueue(20);

    T acquire() {
        T acquired = pool.poll();
        if (acquired == null) {
            acquired = create();
        }
        return acquired;
    }

    abstract T create();

    public void release(T entry) {
        // Entries released while 20 are already held are dropped.
        if (pool.size() < 20) {
            pool.offer(entry);
        }
    }
}
