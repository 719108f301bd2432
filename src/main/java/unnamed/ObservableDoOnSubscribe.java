package unnamed;

public final class ObservableDoOnSubscribe<T> extends Flowable2<T> {


    final ai5<T> source;

    final ui5<? super Disposable2> onSubscribe;

    public ObservableDoOnSubscribe(ai5<T> source, ui5<? super Disposable2> onSubscribe) {
        this.source = source;
        this.onSubscribe = onSubscribe;
    }

    @Override
    protected void subscribeActual(final yh5<? super T> observer) {
        source.a(new DoOnSubscribeObserver<T>(observer, onSubscribe));
    }

    /**
     * Wraps the downstream so the subscribe callback runs before the downstream sees the
     * subscription.
     */
    static final class DoOnSubscribeObserver<T> implements yh5<T> {

        /**
         * Set once the subscribe callback has failed; later events are dropped.
         */
        boolean done;

        final yh5<? super T> downstream;

        final ui5<? super Disposable2> onSubscribeConsumer;

        DoOnSubscribeObserver(yh5<? super T> actual, ui5<? super Disposable2> onSubscribe) {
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
        public void e(Disposable2 d) {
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
