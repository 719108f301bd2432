/*
 * Wraps another FlowableProcessor so that onSubscribe, onNext, onError and onComplete calls from
 * several threads reach it one at a time. A signal that finds no emission in progress claims the
 * emitting flag under the lock and calls the wrapped processor outside the lock; onNext and
 * onSubscribe then drain whatever other threads queued meanwhile. A signal that finds emission in
 * progress is appended to the pending queue instead. Subscribing and the has/get queries go
 * straight to the wrapped processor.
 */
package unnamed;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;

// Serializes signals to the wrapped stream; signals arriving while another is being emitted are queued and replayed.
final class SerializedEmitter<T> extends FlowableProcessor<T> {
    /**
     * Guarded by this. It is true while one thread owns delivery to downstream; other threads
     * queue their signals instead of calling it.
     */
    boolean emitting;

    final FlowableProcessor<T> downstream;

    /**
     * Set once, under the lock, by the first onComplete or onError. It is volatile so the unlocked
     * early checks see it, and each check is repeated inside the lock.
     */
    volatile boolean terminated;

    /**
     * Holds signals queued while another thread is emitting. It is created lazily with segments of
     * 4 and swapped to null by drainQueue when taken.
     */
    AppendOnlyLinkedArrayList<Object> pending;

    SerializedEmitter(FlowableProcessor<T> downstream) {
        this.downstream = downstream;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> subscriber) {
        this.downstream.subscribe(subscriber);
    }

    @Override
    public void onComplete() {
        if (this.terminated) {
            return;
        }
        synchronized (this) {
            if (this.terminated) {
                return;
            }
            // The flag is set even when emission is busy, so later signals are dropped while this
            // completion is still delivered from the queue.
            this.terminated = true;
            if (this.emitting) {
                AppendOnlyLinkedArrayList<Object> objectQueue = this.pending;
                if (objectQueue == null) {
                    objectQueue = new AppendOnlyLinkedArrayList<>(4);
                    this.pending = objectQueue;
                }
                // The completion is appended after anything already pending, so values queued
                // earlier still reach downstream first.
                objectQueue.add(NotificationLite.complete());
                return;
            }
            // No drain follows, because once terminated no method queues or delivers anything
            // more.
            this.emitting = true;
        }
        // Downstream is called outside the synchronized block so its handlers never run while this
        // lock is held.
        this.downstream.onComplete();
    }

    @Override
    public void onError(Throwable error) {
        boolean alreadyTerminated;
        if (this.terminated) {
            // A second terminal error cannot go downstream, so it is handed to the global
            // RxJavaPlugins error handler.
            RxJavaPlugins.onError(error);
            return;
        }
        synchronized (this) {
            if (this.terminated) {
                alreadyTerminated = true;
            } else {
                this.terminated = true;
                if (this.emitting) {
                    AppendOnlyLinkedArrayList<Object> objectQueue = this.pending;
                    if (objectQueue == null) {
                        objectQueue = new AppendOnlyLinkedArrayList<>(4);
                        this.pending = objectQueue;
                    }
                    // setFirst puts the error in the queue's first slot instead of appending it,
                    // so the drain delivers the error before any value still waiting in the queue.
                    objectQueue.setFirst(NotificationLite.error(error));
                    return;
                }
                alreadyTerminated = false;
                this.emitting = true;
            }
        }
        if (alreadyTerminated) {
            // This path is reached when another thread terminated between the unlocked check and
            // the lock.
            RxJavaPlugins.onError(error);
        } else {
            this.downstream.onError(error);
        }
    }

    @Override
    public void onNext(T t) {
        if (this.terminated) {
            return;
        }
        synchronized (this) {
            if (this.terminated) {
                return;
            }
            if (this.emitting) {
                AppendOnlyLinkedArrayList<Object> objectQueue = this.pending;
                if (objectQueue == null) {
                    objectQueue = new AppendOnlyLinkedArrayList<>(4);
                    this.pending = objectQueue;
                }
                NotificationLite.next(t);
                // The value is stored raw. The drain treats any entry that is not a wrapped
                // completion, error or subscription as an onNext value.
                objectQueue.add(t);
                return;
            }
            this.emitting = true;
        }
        // The value is emitted directly, and then anything other threads queued during the call is
        // replayed. emitting is cleared only inside drainQueue.
        this.downstream.onNext(t);
        drainQueue();
    }

    @Override
    public void onSubscribe(Subscription s) {
        boolean alreadyTerminated;
        // After termination the incoming subscription is cancelled, since nothing further will be
        // delivered.
        if (this.terminated) {
            alreadyTerminated = true;
        } else {
            synchronized (this) {
                if (this.terminated) {
                    alreadyTerminated = true;
                } else {
                    if (this.emitting) {
                        AppendOnlyLinkedArrayList<Object> objectQueue = this.pending;
                        if (objectQueue == null) {
                            objectQueue = new AppendOnlyLinkedArrayList<>(4);
                            this.pending = objectQueue;
                        }
                        // The subscription is wrapped so the drain calls downstream.onSubscribe
                        // with it in its arrival order among queued values.
                        objectQueue.add(NotificationLite.subscription(s));
                        return;
                    }
                    alreadyTerminated = false;
                    this.emitting = true;
                }
            }
        }
        if (alreadyTerminated) {
            s.cancel();
            return;
        }
        this.downstream.onSubscribe(s);
        drainQueue();
    }

    // Replays queued signals to the downstream until nothing is pending, then releases the emitting flag.
    void drainQueue() {
        // Each pass takes the whole pending list under the lock and replays it outside the lock.
        // The loop repeats because new signals may be queued during replay.
        while (true) {
            AppendOnlyLinkedArrayList<Object> objectQueue = null;
            synchronized (this) {
                AppendOnlyLinkedArrayList<Object> pendingQueue = this.pending;
                // emitting is cleared in the same locked block that sees the queue empty. This
                // means no signal can be queued after the last check and left undelivered.
                if (pendingQueue == null) {
                    this.emitting = false;
                    return;
                } else {
                    objectQueue = pendingQueue;
                    this.pending = null;
                }
            }
            // accept dispatches each entry in order. Raw values go to onNext, and wrapped
            // completion, error or subscription entries go to their methods.
            objectQueue.accept(this.downstream);
        }
    }

    @Override
    public boolean hasSubscribers() {
        // These queries read the wrapped processor's state directly, without the serialization
        // lock.
        return downstream.hasSubscribers();
    }

    @Override
    public boolean hasThrowable() {
        return downstream.hasThrowable();
    }

    @Override
    public Throwable getThrowable() {
        return downstream.getThrowable();
    }

    @Override
    public boolean hasComplete() {
        return downstream.hasComplete();
    }
}
