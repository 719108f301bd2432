/*
 * RxJava Single operator that applies a mapper to the upstream success value. The subscribed
 * MapSingleObserver forwards onSubscribe and errors unchanged and turns mapper failures into
 * onError.
 */
package unnamed;

import java.util.Objects;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.SingleObserver;
import io.reactivex.exceptions.Exceptions;

public final class SingleMap<T, R> extends Single<R> {
    final SingleSource<? extends T> source;

    final Function<? super T, ? extends R> mapper;

    public SingleMap(SingleSource<? extends T> source, Function<? super T, ? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super R> downstream) {
        source.subscribe(new MapSingleObserver<T, R>(downstream, mapper));
    }

    static final class MapSingleObserver<T, R> implements SingleObserver<T> {

        final SingleObserver<? super R> downstream;

        final Function<? super T, ? extends R> mapper;

        MapSingleObserver(SingleObserver<? super R> actual, Function<? super T, ? extends R> mapper) {
            this.downstream = actual;
            this.mapper = mapper;
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            R v;
            try {
                // A null mapper result is rejected here, reaches the catch below as a
                // NullPointerException, and is delivered as onError.
                v = Objects.requireNonNull(mapper.apply(value), "The mapper function returned a null value.");
            } catch (Throwable e) {
                // Fatal errors are rethrown rather than delivered. Any other failure goes
                // downstream, and the return skips onSuccess so only one terminal signal is sent.
                Exceptions.throwIfFatal(e);
                onError(e);
                return;
            }

            downstream.onSuccess(v);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

    }

}
