package com.linecorp.kuru.utils;

/**
 * Holds at most one pending item: add() replaces what was waiting, poll() takes it.
 */
public class SingleQueue<T> {
    private T item;

    public synchronized void add(T t) {
        item = t;
    }

    public synchronized T poll() {
        T t = item;
        item = null;
        return t;
    }

    public static void run(SingleQueue<Runnable> queue) {
        Runnable r = queue.poll();
        if (r != null) {
            r.run();
        }
    }
}
