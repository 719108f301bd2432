/*
 * Wraps a Single so that an error from source is replaced by subscribing to a fallback Single,
 * which resumeFunction picks from that error. Each subscriber gets its own
 * OnErrorResumeNextObserver, which forwards a success directly. On error, it subscribes the
 * fallback through a ResumeSingleObserver, or reports both errors together if the function fails.
 * The observer extends AtomicReference to hold the current upstream Disposable.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.SingleObserver;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.ResumeSingleObserver;

public final class SingleOnErrorResumeNext<T> extends Single<T> {
    final SingleSource<? extends T> source;

    final Function<? super Throwable, ? extends SingleSource<? extends T>> resumeFunction;

    public SingleOnErrorResumeNext(SingleSource<? extends T> source,
                                   Function<? super Throwable, ? extends SingleSource<? extends T>> resumeFunction) {
        this.source = source;
        this.resumeFunction = resumeFunction;
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super T> observer) {
        source.subscribe(new OnErrorResumeNextObserver<T>(observer, resumeFunction));
    }

    static final class OnErrorResumeNextObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable {

        final SingleObserver<? super T> downstream;

        final Function<? super Throwable, ? extends SingleSource<? extends T>> resumeFunction;

        OnErrorResumeNextObserver(SingleObserver<? super T> actual, Function<? super Throwable, ? extends SingleSource<? extends T>> resumeFunction) {
            this.downstream = actual;
            this.resumeFunction = resumeFunction;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce accepts only the first Disposable. downstream sees this observer rather than
            // the raw upstream, so its dispose goes through here.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            SingleSource<? extends T> source;

            try {
                // A null result from resumeFunction becomes a NullPointerException here and is
                // handled the same way as a thrown error.
                source = Objects.requireNonNull(resumeFunction.apply(e), "The nextFunction returned a null SingleSource.");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Fatal errors are rethrown by throwIfFatal. Any other error is combined with the
                // original one, so downstream sees both.
                downstream.onError(new CompositeException(e, ex));
                return;
            }

            // The fallback's events go straight to downstream, and this observer is passed along
            // as the holder for the fallback's Disposable.
            source.subscribe(new ResumeSingleObserver<T>(this, downstream));
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }
    }
}
