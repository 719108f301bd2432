/*
 * RxJava operator that samples an upstream Observable on a fixed timer, emitting only the latest
 * value seen in each period and dropping earlier ones. Each subscriber gets a SampleMainObserver
 * that stores incoming values in itself, since it is an AtomicReference, while a periodic
 * scheduler task takes and emits them. The downstream is wrapped in a SerializedObserver because
 * both the timer thread and the upstream thread can signal it. emitLast picks the subclass that
 * decides whether a value still pending at completion is delivered.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.observers.SerializedObserver;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.Observable;

public final class ObservableSample<T> extends Observable<T> {
    final ObservableSource<T> source;

    final long      period;
    final TimeUnit  unit;
    final Scheduler scheduler;
    final boolean   emitLast;

    public ObservableSample(ObservableSource<T> source, long period, TimeUnit unit, Scheduler scheduler, boolean emitLast) {
        this.source = source;
        this.period = period;
        this.unit = unit;
        this.scheduler = scheduler;
        this.emitLast = emitLast;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        SerializedObserver<T> serial = new SerializedObserver<T>(observer);
        if (emitLast) {
            source.subscribe(new SampleEmitLast<T>(serial, period, unit, scheduler));
        } else {
            source.subscribe(new SampleNoLast<T>(serial, period, unit, scheduler));
        }
    }

    /**
     * The inherited reference holds the latest value not yet sent, with null meaning nothing is
     * pending.
     */
    abstract static class SampleMainObserver<T> extends AtomicReference<T> implements Observer<T>, Disposable, Runnable {
        final Observer<? super T> downstream;
        final long period;
        final TimeUnit unit;
        final Scheduler scheduler;

        final AtomicReference<Disposable> timer = new AtomicReference<Disposable>();

        Disposable upstream;

        SampleMainObserver(Observer<? super T> actual, long period, TimeUnit unit,
                Scheduler scheduler) {
            this.downstream = actual;
            this.period = period;
            this.unit = unit;
            this.scheduler = scheduler;
        }

        @Override
        public void onSubscribe(Disposable s) {
            if (DisposableHelper.validate(this.upstream, s)) {
                this.upstream = s;

                // Downstream receives this observer before the timer starts. A dispose during that
                // call marks the timer slot disposed, and replace then disposes the timer created
                // next.
                downstream.onSubscribe(this);

                // Initial delay and period are both period, so the first sample fires one period
                // after subscription.
                Disposable d = scheduler.schedulePeriodicallyDirect(this, period, period, unit);
                DisposableHelper.replace(timer, d);
            }
        }

        @Override
        public void onNext(T t) {
            // Overwrites any pending value, so only the last value of a period survives.
            lazySet(t);
        }

        @Override
        public void onError(Throwable t) {
            cancelTimer();
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            cancelTimer();
            complete();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            cancelTimer();
            upstream.dispose();
        }

        void cancelTimer() {
            DisposableHelper.dispose(timer);
        }

        abstract void complete();

        void emit() {
            // getAndSet clears the slot, so each value is emitted at most once, and a period with
            // no new value emits nothing.
            T value = getAndSet(null);
            if (value != null) {
                downstream.onNext(value);
            }
        }
    }

    static final class SampleNoLast<T> extends SampleMainObserver<T> {

        SampleNoLast(Observer<? super T> actual, long period, TimeUnit unit,
                Scheduler scheduler) {
            super(actual, period, unit, scheduler);
        }

        /**
         * Completes without emitting, so a value still pending when upstream completes is dropped.
         */
        @Override
        void complete() {
            downstream.onComplete();
        }

        @Override
        public void run() {
            emit();
        }

    }

    static final class SampleEmitLast<T> extends SampleMainObserver<T> {

        /**
         * Starts at 1 for the upstream. A timer tick raises it to 2 while it emits, and whichever
         * of tick or completion brings it back to 0 sends onComplete.
         */
        final AtomicInteger wip;

        SampleEmitLast(Observer<? super T> actual, long period, TimeUnit unit,
                Scheduler scheduler) {
            super(actual, period, unit, scheduler);
            this.wip = new AtomicInteger(1);
        }

        @Override
        void complete() {
            emit();
            // If a tick is emitting at the same moment, the count drops from 2 to 1 here, and that
            // tick sends onComplete instead.
            if (wip.decrementAndGet() == 0) {
                downstream.onComplete();
            }
        }

        @Override
        public void run() {
            // Reaching exactly 2 means upstream is still active, and only then does the tick emit.
            if (wip.incrementAndGet() == 2) {
                emit();
                if (wip.decrementAndGet() == 0) {
                    downstream.onComplete();
                }
            }
        }
    }
}
