/*
 * Runs tasks on one ScheduledExecutorService obtained from hr5.a with the given ThreadFactory.
 * schedule() refuses work once disposed. Otherwise scheduleActual wraps the task, optionally
 * registers it with a fi5 parent, and submits it immediately or with a delay. scheduleDirect and
 * schedulePeriodicallyDirect submit to the same executor without checking disposed. dispose() and
 * shutdown() share the disposed flag, so only the first of them to run reaches the executor.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import io.reactivex.disposables.Disposable;

public class ExecutorWorker extends AudioSource.TaskWorker implements Disposable {
    /**
     * Volatile because schedule() may read it on a different thread from the one that calls
     * dispose() or shutdown().
     */
    volatile boolean disposed;

    private final ScheduledExecutorService executor;

    public ExecutorWorker(ThreadFactory threadFactory) {
        this.executor = hr5.a(threadFactory);
    }

    @Override
    public Disposable schedule(Runnable run) {
        // A zero delay takes the submit branch, so the null unit is never read.
        return schedule(run, 0L, null);
    }

    @Override
    public Disposable schedule(Runnable run, long delayTime, TimeUnit unit) {
        if (disposed) {
            return gj5.INSTANCE;
        }
        return scheduleActual(run, delayTime, unit, null);
    }

    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            executor.shutdownNow();
        }
    }

    public DisposableRunnable scheduleActual(final Runnable run, long delayTime, TimeUnit unit, fi5 parent) {
        Runnable decoratedRun = ErrorPlugins.onSchedule(run);

        DisposableRunnable sr = new DisposableRunnable(decoratedRun, parent);

        if (parent != null) {
            // When parent.b(sr) returns false, the task is returned without ever being submitted
            // to the executor.
            if (!parent.b(sr)) {
                return sr;
            }
        }

        Future<?> f;
        try {
            // Delays of zero or less run as soon as possible; for example, a delay of -5 goes
            // through submit, not schedule.
            if (delayTime <= 0) {
                f = executor.submit((Callable<Object>) sr);
            } else {
                f = executor.schedule((Callable<Object>) sr, delayTime, unit);
            }
            sr.setFuture(f);
        } catch (RejectedExecutionException ex) {
            if (parent != null) {
                // A rejected task has already been passed to parent.b, so parent.a(sr) is called
                // with it before the error goes to ErrorPlugins.onError.
                parent.a(sr);
            }
            ErrorPlugins.onError(ex);
        }

        return sr;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    public Disposable scheduleDirect(Runnable run, long delayTime, TimeUnit unit) {
        Runnable decoratedRun = ErrorPlugins.onSchedule(run);
        fr5 task = new fr5(decoratedRun);
        Future<?> f;
        try {
            if (delayTime <= 0) {
                f = executor.submit(task);
            } else {
                f = executor.schedule(task, delayTime, unit);
            }
            task.a(f);
        } catch (RejectedExecutionException ex) {
            ErrorPlugins.onError(ex);
            return gj5.INSTANCE;
        }

        return task;
    }

    public Disposable schedulePeriodicallyDirect(Runnable run, long initialDelay, long period, TimeUnit unit) {
        Runnable decoratedRun = ErrorPlugins.onSchedule(run);
        // scheduleAtFixedRate throws IllegalArgumentException for a period of zero or less, so
        // such periods take this branch, where yq5 receives the executor as well as the task.
        if (period <= 0L) {
            yq5 task = new yq5(decoratedRun, executor);
            Future<?> f;
            try {
                if (initialDelay <= 0) {
                    f = executor.submit(task);
                } else {
                    f = executor.schedule(task, initialDelay, unit);
                }
                task.b(f);
            } catch (RejectedExecutionException ex) {
                ErrorPlugins.onError(ex);
                return gj5.INSTANCE;
            }
            return task;
        }

        er5 task = new er5(decoratedRun);
        Future<?> f;
        try {
            f = executor.scheduleAtFixedRate(task, initialDelay, period, unit);
            task.a(f);
        } catch (RejectedExecutionException ex) {
            ErrorPlugins.onError(ex);
            return gj5.INSTANCE;
        }

        return task;
    }

    /**
     * Unlike dispose(), lets already submitted tasks finish while rejecting new ones.
     */
    public void shutdown() {
        if (!disposed) {
            disposed = true;
            executor.shutdown();
        }
    }
}
