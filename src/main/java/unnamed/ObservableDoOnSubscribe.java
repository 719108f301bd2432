/*
 * Wraps an ObservableSource so a Consumer sees the upstream Disposable before the downstream
 * Observer does. Each subscription gets its own DoOnSubscribeObserver, which runs the consumer in
 * onSubscribe and forwards every later event unchanged. If the consumer throws, upstream is
 * disposed and downstream receives an error in place of the subscription. The done flag then makes
 * the observer ignore anything upstream still sends.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class ObservableDoOnSubscribe<T> extends Observable<T> {


    final ObservableSource<T> source;

    final Consumer<? super Disposable> onSubscribe;

    public ObservableDoOnSubscribe(ObservableSource<T> source, Consumer<? super Disposable> onSubscribe) {
        this.source = source;
        this.onSubscribe = onSubscribe;
    }

    @Override
    protected void subscribeActual(final Observer<? super T> observer) {
        // A new observer per subscribe call keeps the done flag separate for each subscriber.
        source.subscribe(new DoOnSubscribeObserver<T>(observer, onSubscribe));
    }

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
        public void onComplete() {
            if (done) {
                return;
            }
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            // Errors after a failed subscribe callback go to RxJavaPlugins, never downstream.
            if (done) {
                RxJavaPlugins.onError(e);
            } else {
                downstream.onError(e);
            }
        }

        @Override
        public void onNext(T item) {
            if (done) {
                return;
            }
            downstream.onNext(item);
        }

        @Override
        public void onSubscribe(Disposable d) {
            try {
                onSubscribeConsumer.accept(d);
            } catch (Throwable ex) {
                // Fatal errors such as VirtualMachineError are rethrown instead of being routed
                // downstream.
                Exceptions.throwIfFatal(ex);
                // Set before dispose() so any event upstream emits during or after disposal is
                // dropped.
                done = true;
                d.dispose();
                // Gives downstream an empty Disposable through onSubscribe followed by onError, so
                // it still sees onSubscribe first.
                EmptyDisposable.error(ex, downstream);
                return;
            }
            downstream.onSubscribe(d);
        }

    }
}
