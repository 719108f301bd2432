/*
 * Holds one TaskPool, either passed in directly or built from a capacity, duration and time unit
 * with PoolSettings.DEFAULT_REJECTION_HANDLER.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class ExecutorHolder {
    private final TaskPool executor;

    public final TaskPool getExecutor() {
        return executor;
    }

    public ExecutorHolder(TaskPool taskPool) {
        this.executor = taskPool;
    }

    public ExecutorHolder(int capacity, long duration, TimeUnit timeUnit) {
        this(new TaskPool(PoolSettings.DEFAULT_REJECTION_HANDLER, capacity, duration, timeUnit));
    }

    /**
     * Defaults to capacity 5 and a duration of 5 minutes.
     */
    public ExecutorHolder() {
        this(5, 5L, TimeUnit.MINUTES);
    }
}
