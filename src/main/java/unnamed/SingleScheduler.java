/*
 * RxJava Scheduler that runs work on a scheduled executor built by SchedulerPoolFactory. The
 * executor is held in an AtomicReference so start and shutdown can swap it without locks. A shared
 * executor that is already shut down marks the stopped state. Direct tasks and workers use
 * whatever executor is current; a rejected submission is reported to RxJavaPlugins and answered
 * with EmptyDisposable.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.internal.schedulers.InstantPeriodicTask;
import io.reactivex.internal.schedulers.ScheduledDirectPeriodicTask;
import io.reactivex.internal.schedulers.ScheduledDirectTask;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.plugins.RxJavaPlugins;

public final class SingleScheduler extends Scheduler {

    /**
     * System property read once when the class loads; its value is clamped to the valid thread
     * priority range.
     */
    private static final String KEY_SINGLE_PRIORITY = "rx3.single-priority";

    static final ScheduledExecutorService SHUTDOWN_EXECUTOR;
    static final RxThreadFactory FACTORY;
    static {
        // Built and shut down immediately so it serves as the sentinel for the stopped state; any
        // submission to it is rejected.
        SHUTDOWN_EXECUTOR = Executors.newScheduledThreadPool(0);
        SHUTDOWN_EXECUTOR.shutdown();

        // Clamps the property to 1..10. For example, 15 becomes 10 and 0 becomes 1, while an
        // absent or unparsable property gives 5.
        int priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY,
                Integer.getInteger(KEY_SINGLE_PRIORITY, Thread.NORM_PRIORITY)));

        FACTORY = new RxThreadFactory("RxSingleScheduler", priority, true);
    }

    final AtomicReference<ScheduledExecutorService> executor = new AtomicReference<ScheduledExecutorService>();

    final ThreadFactory threadFactory;

    public SingleScheduler() {
        this(FACTORY);
    }

    static ScheduledExecutorService createExecutor(ThreadFactory threadFactory) {
        return SchedulerPoolFactory.create(threadFactory);
    }

    /**
     * Constructs a SingleScheduler and allows using the given thread factory.
     */
    public SingleScheduler(ThreadFactory threadFactory) {
        // Set here and swapped by shutdown and start; each worker shares the executor current at its creation.
        this.threadFactory = threadFactory;
        executor.lazySet(createExecutor(threadFactory));
    }

    @Override
    public void start() {
        // Builds a replacement only while the current executor is the sentinel, retrying the
        // compare-and-set in a loop. If another thread restarted first, the spare executor built
        // here is shut down.
        ScheduledExecutorService next = null;
        for (;;) {
            ScheduledExecutorService current = executor.get();
            if (current != SHUTDOWN_EXECUTOR) {
                if (next != null) {
                    next.shutdown();
                }
                return;
            }
            if (next == null) {
                next = createExecutor(threadFactory);
            }
            // On failure another thread changed the reference; the loop rereads it and reuses the
            // executor already built.
            if (executor.compareAndSet(current, next)) {
                return;
            }
        }
    }

    @Override
    public void shutdown() {
        // The first read avoids a write when already stopped. getAndSet then ensures only the
        // thread that actually swapped out a live executor calls shutdownNow on it.
        ScheduledExecutorService current = executor.get();
        if (current != SHUTDOWN_EXECUTOR) {
            current = executor.getAndSet(SHUTDOWN_EXECUTOR);
            if (current != SHUTDOWN_EXECUTOR) {
                current.shutdownNow();
            }
        }
    }

    @Override
    public Scheduler.Worker createWorker() {
        // The worker captures the executor current at this moment. After shutdown, new workers get
        // the sentinel and their tasks are rejected.
        return new SingleWorker(executor.get());
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        ScheduledDirectTask task = new ScheduledDirectTask(RxJavaPlugins.onSchedule(run));

        try {
            Future<?> future;
            // Delays of zero or less are submitted to run as soon as possible instead of being
            // scheduled.
            if (delay <= 0L) {
                future = executor.get().submit(task);
            } else {
                future = executor.get().schedule(task, delay, unit);
            }
            task.setFuture(future);
            return task;
        } catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
    }

    @Override
    public Disposable schedulePeriodicallyDirect(Runnable run, long initialDelay, long period, TimeUnit unit) {
        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

        // scheduleAtFixedRate rejects a non-positive period, so this case hands the task and the
        // executor to InstantPeriodicTask instead.
        if (period <= 0L) {
            // Read once, so the task and its first submission use the same executor instance.
            ScheduledExecutorService executorService = executor.get();
            InstantPeriodicTask instantTask = new InstantPeriodicTask(decoratedRun, executorService);
            try {
                Future<?> f;
                if (initialDelay <= 0L) {
                    f = executorService.submit(instantTask);
                } else {
                    f = executorService.schedule(instantTask, initialDelay, unit);
                }
                instantTask.setFuture(f);
                return instantTask;
            } catch (RejectedExecutionException e) {
                RxJavaPlugins.onError(e);
                return EmptyDisposable.INSTANCE;
            }
        }

        ScheduledDirectPeriodicTask periodicTask = new ScheduledDirectPeriodicTask(decoratedRun);
        try {
            // The fixed-rate schedule starts after initialDelay and repeats every period.
            Future<?> f = executor.get().scheduleAtFixedRate(periodicTask, initialDelay, period, unit);
            periodicTask.setFuture(f);
            return periodicTask;
        } catch (RejectedExecutionException e) {
            RxJavaPlugins.onError(e);
            return EmptyDisposable.INSTANCE;
        }
    }


    static final class SingleWorker extends Scheduler.Worker {
        final ScheduledExecutorService executor;

        final CompositeDisposable tasks;

        /**
         * Volatile so a dispose on one thread is seen by later schedule calls on other threads.
         */
        volatile boolean disposed;

        SingleWorker(ScheduledExecutorService executor) {
            this.executor = executor;
            this.tasks = new CompositeDisposable();
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

            // Tracked in tasks, so disposing the worker cancels everything still pending.
            DisposableRunnable dr = new DisposableRunnable(decoratedRun, tasks);
            tasks.add(dr);

            Future<?> f;
            try {
                if (delay <= 0) {
                    f = executor.submit((Callable<Object>)dr);
                } else {
                    f = executor.schedule((Callable<Object>)dr, delay, unit);
                }

                dr.setFuture(f);
            } catch (RejectedExecutionException ex) {
                // A rejection means the captured executor no longer accepts work, so the whole
                // worker is disposed along with any tasks it holds.
                dispose();
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }

            return dr;
        }

        @Override
        public void dispose() {
            // A call that finds disposed already set does nothing.
            if (!disposed) {
                disposed = true;
                tasks.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
