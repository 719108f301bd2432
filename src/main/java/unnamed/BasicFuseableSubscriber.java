package unnamed;

import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Base for subscribers that forward upstream events to downstream and can act as a fusion queue
 * for it.
 */
public abstract class BasicFuseableSubscriber<T, R> implements FlowableSubscriber<T>, QueueSubscription<R> {
    /** The actual subscriber. */
    protected final Subscriber<? super R> downstream;

    /** The subscription. */
    protected Subscription upstream;

    /** The upstream as a QueueSubscription, if it is one. */
    protected QueueSubscription<T> queueSubscription;

    /** Flag indicating no further onXXX event should be accepted. */
    protected boolean done;

    /** The fusion mode granted by the upstream. */
    protected int sourceMode;

    /**
     * Construct the basic subscriber by wrapping the downstream subscriber.
     * @param downstream the subscriber to wrap, not null (not verified)
     */
    public BasicFuseableSubscriber(Subscriber<? super R> downstream) {
        this.downstream = downstream;
    }

    @Override
    public final void onSubscribe(Subscription subscription) {
        // validate rejects a second subscription, so upstream is assigned at most once.
        if (SubscriptionHelper.validate(this.upstream, subscription)) {
            this.upstream = subscription;
            if (subscription instanceof QueueSubscription) {
                // Set only when upstream supports fusion. isEmpty and clear use it directly, so
                // they require a fused upstream.
                this.queueSubscription = (QueueSubscription<T>) subscription;
            }
            // Returning false skips both downstream.onSubscribe and afterDownstream.
            if (beforeDownstream()) {
                downstream.onSubscribe(this);
                afterDownstream();
            }
        }
    }

    /**
     * Override this to perform anything before the downstream's
     * {@code onSubscribe } gets called such as emitting an initial
     * value.
     * @return true to call the downstream's {@code onSubscribe}
     */
    protected boolean beforeDownstream() {
        return true;
    }

    /**
     * Override this to perform any action after
     * the downstream's {@code onSubscribe} is called.
     */
    protected void afterDownstream() {
        // default is no op
    }

    @Override
    public void onError(Throwable t) {
        // An error arriving after termination goes to the global handler instead of downstream. A
        // repeated onComplete is simply dropped.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }

    @Override
    public final boolean offer(R v1, R v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean isEmpty() {
        return queueSubscription.isEmpty();
    }


    @Override
    public void clear() {
        queueSubscription.clear();
    }

    // -----------------------------------------------------
    // Convenience method
    // -----------------------------------------------------

    /**
     * Calls {@link Subscription#cancel} and {@code onError} with the
     * supplied Throwable.
     * @param t the error to signal
     */
    protected final void fail(Throwable t) {
        // Fatal errors are rethrown before cancelling. Upstream is cancelled before onError so no
        // further events arrive afterwards.
        Exceptions.throwIfFatal(t);
        upstream.cancel();
        onError(t);
    }

    /**
     * Try switching to fusion mode and return the fused mode.
     * @param mode the requested mode
     * @return the fused mode or 0 if fusion wasn't possible
     */
    public final int requestFusion(int mode) {
        QueueFuseable qs = queueSubscription;
        // bit 4 marks a boundary, which prevents fusion
        if (qs != null && (mode & 4) == 0) {

            int m = qs.requestFusion(mode);
            // sourceMode changes only when fusion is granted. A result of 0 leaves the previous
            // mode in place.
            if (m != 0) {
                sourceMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public final boolean offer(R value) {
        // The fused queue is only drained by downstream; nothing may be pushed into it.
        throw new UnsupportedOperationException("Should not be called!");
    }
}
