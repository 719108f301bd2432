/*
 * Wraps a Runnable so a pool task can be cancelled and removed from a DisposableContainer. Three
 * atomic slots hold the parent, the Future and the running thread, and sentinel objects mark
 * terminal states. Because of this, run, dispose and setFuture interact only through compareAndSet
 * loops. Whichever of run or dispose first moves the parent slot away from its container is the
 * one that deletes this task from it.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReferenceArray;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Runnable that can be disposed; it tracks its parent, its future and the thread running it.
 */
public final class DisposableRunnable extends AtomicReferenceArray<Object> implements Runnable, Callable<Object>, Disposable {

    /**
     * Sentinels are compared by identity. DISPOSED_PARENT lives only in slot 0, CANCELLED and
     * INTERRUPTED only in slot 1, and FINISHED in either.
     */
    static final Object DISPOSED_PARENT = new Object();
    static final Object CANCELLED = new Object();
    static final Object INTERRUPTED = new Object();
    static final Object FINISHED = new Object();

    final Runnable runnable;

    /**
     * Constructs from a {@code Runnable} and its parent.
     * @param runnable the task to wrap
     * @param parent the parent that is notified when this task finishes or is disposed
     */
    public DisposableRunnable(Runnable runnable, DisposableContainer parent) {
        super(3); // parent, future, thread
        this.runnable = runnable;
        this.lazySet(0, parent);
    }

    /**
     * If dispose ran before the Future arrived, the slot already holds CANCELLED or INTERRUPTED,
     * so the new Future is cancelled with the matching interrupt flag. A failed CAS means another
     * thread changed the slot, so the loop reads it again.
     */
    public void setFuture(Future<?> future) {
        for (;;) {
            Object o = get(1);
            if (o == FINISHED) {
                return;
            }
            if (o == CANCELLED) {
                future.cancel(false);
                return;
            }
            if (o == INTERRUPTED) {
                future.cancel(true);
                return;
            }
            if (compareAndSet(1, o, future)) {
                return;
            }
        }
    }

    @Override
    public Object call() {
        run();
        return null;
    }

    @Override
    public void dispose() {
        for (;;) {
            Object r = get(1);
            if (r == FINISHED || r == CANCELLED || r == INTERRUPTED) {
                break;
            }
            // A task that disposes itself from its own thread is not interrupted: get(2) equals
            // the current thread, so the state becomes CANCELLED and cancel(false) is used.
            boolean interrupt = get(2) != Thread.currentThread();
            Object next = interrupt ? INTERRUPTED : CANCELLED;

            if (compareAndSet(1, r, next)) {
                // A null here means setFuture has not run yet; when it does, it sees the new state
                // and cancels the Future itself.
                if (r != null) {
                    ((Future<?>)r).cancel(interrupt);
                }
                break;
            }
        }

        for (;;) {
            Object p = get(0);
            if (p == FINISHED || p == DISPOSED_PARENT || p == null) {
                break;
            }
            if (compareAndSet(0, p, DISPOSED_PARENT)) {
                ((DisposableContainer)p).delete(this);
                break;
            }
        }
    }

    @Override
    public boolean isDisposed() {
        Object o = get(0);
        return o == DISPOSED_PARENT || o == FINISHED;
    }

    @Override
    public void run() {
        lazySet(2, Thread.currentThread());
        try {
            runnable.run();
        } catch (Throwable ex) {
            RxJavaPlugins.onError(ex);
            throw ex;
        } finally {
            lazySet(2, null);
            Object p = get(0);
            // There is a single attempt. If dispose has already swapped in DISPOSED_PARENT, this
            // CAS fails and dispose has already done the delete. A null parent still becomes
            // FINISHED, so isDisposed reports true after a normal finish.
            if (p != DISPOSED_PARENT && compareAndSet(0, p, FINISHED) && p != null) {
                ((DisposableContainer)p).delete(this);
            }

            for (;;) {
                Object r = get(1);
                if (r == FINISHED || r == CANCELLED || r == INTERRUPTED) {
                    break;
                }
                if (compareAndSet(1, r, FINISHED)) {
                    break;
                }
            }
        }
    }
}
