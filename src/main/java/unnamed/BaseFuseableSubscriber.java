/*
 * Forms a base for a stream stage that sits between an upstream subscription and a downstream
 * subscriber, and also acts as that downstream's subscription and queue. onSubscribe stores the
 * upstream and keeps it as a queue if it supports fusion. It then lets subclasses block or extend
 * the handshake around passing itself downstream. The done flag lets terminal signals through only
 * once, and a second error goes to the global RxJava error handler instead.
 */
package unnamed;

import io.reactivex.plugins.RxJavaPlugins;

public abstract class BaseFuseableSubscriber<T, R> implements StreamSubscriber<T>, FuseableQueueSubscription<R> {
    protected final StreamSubscriber<? super R> downstream;
    protected UpstreamSubscription upstream;

    protected FuseableQueueSubscription<T> queueSubscription;
    /**
     * Set by the first terminal signal; later onComplete calls are dropped and later onError calls
     * go to RxJavaPlugins.
     */
    protected boolean done;
    /**
     * Fusion mode granted by upstream; it changes only when requestUpstreamFusion gets a nonzero
     * answer.
     */
    protected int sourceMode;

    public BaseFuseableSubscriber(StreamSubscriber<? super R> downstream) {
        this.downstream = downstream;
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
    public void onError(Throwable t) {
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }

        done = true;
        downstream.onError(t);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }

    @Override
    public void clear() {
        queueSubscription.clear();
    }

    protected final void fail(Throwable error) {
        // Fatal errors are rethrown at once; other errors first cancel upstream so no more items
        // arrive, then go through onError so the done check still applies.
        Exceptions.throwIfFatal(error);
        upstream.cancel();

        onError(error);
    }

    @Override
    public final void onSubscribe(UpstreamSubscription s) {
        if (SubscriptionValidator.validate(this.upstream, s)) {
            this.upstream = s;

            if (s instanceof FuseableQueueSubscription<?>) {
                queueSubscription = (FuseableQueueSubscription<T>) s;
            }

            // If beforeDownstream returns false the handshake stops here: downstream never gets
            // onSubscribe and afterDownstream does not run.
            if (beforeDownstream()) {
                downstream.onSubscribe(this);

                afterDownstream();
            }
        }
    }

    protected boolean beforeDownstream() { return true; }

    protected void afterDownstream() {}

    @Override
    public boolean isEmpty() {
        return queueSubscription.isEmpty();
    }

    // Forwards the fusion request to the upstream queue unless flag 4 is set in the mode.
    protected final int requestUpstreamFusion(int mode) {
        FuseableQueue qf = this.queueSubscription;
        // Example: mode 3 gives (3 & 4) == 0, so it is forwarded; mode 7 returns 0 without asking
        // upstream, as does any mode when upstream is not fuseable.
        if (qf != null && (mode & 4) == 0) {
            int m = qf.requestFusion(mode);
            // A 0 reply leaves any earlier sourceMode as it was.
            if (m != 0) {
                sourceMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public final boolean offer(R value) {
        // Values enter only from upstream, so offering through this subscription always throws.
        throw new java.lang.UnsupportedOperationException("Should not be called!");
    }
}
