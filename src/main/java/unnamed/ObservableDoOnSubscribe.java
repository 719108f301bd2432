package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.Observer;
import io.reactivex.Flowable;

public final class ObservableDoOnSubscribe<T> extends Flowable<T> {


    final SingleSource<T> source;

    final Consumer<? super Disposable> onSubscribe;

    public ObservableDoOnSubscribe(SingleSource<T> source, Consumer<? super Disposable> onSubscribe) {
        this.source = source;
        this.onSubscribe = onSubscribe;
    }

    @Override
    protected void subscribeActual(final Observer<? super T> observer) {
        source.a(new DoOnSubscribeObserver<T>(observer, onSubscribe));
    }

    /**
     * Wraps the downstream so the subscribe callback runs before the downstream sees the
     * subscription.
     */
    static final class DoOnSubscribeObserver<T> implements Observer<T> {

        /**
         * Set once the subscribe callback has failed; later events are dropped.
         */
        boolean done;

        final Observer<? super T> downstream;

        final Consumer<? super Disposable> onSubscribeConsumer;

        DoOnSubscribeObserver(Observer<? super T> actual, Consumer<? super Disposable> onSubscribe) {
            this.downstream = actual;
            this.onSubscribeConsumer = onSubscribe;
        }

        @Override
        public void b(Throwable e) {
            // Errors after a failed subscribe callback go to ErrorPlugins, never downstream.
            if (done) {
                ErrorPlugins.onError(e);
            } else {
                downstream.b(e);
            }
        }

        @Override
        public void c(T item) {
            if (done) {
                return;
            }
            downstream.c(item);
        }

        @Override
        public void e(Disposable d) {
            try {
                onSubscribeConsumer.c(d);
            } catch (Throwable ex) {
                ji5.b(ex);
                // Set before dispose so that events arriving during or after disposal are dropped.
                done = true;
                d.dispose();
                gj5.l(ex, downstream);
                return;
            }
            // Reached only when the callback returned normally; on failure the downstream never
            // receives d.
            downstream.e(d);
        }

    }
}
