/*
 * Wraps a source Observable so each subscriber is handed a WrappingObserver as its Disposable.
 * onNext, onError and onComplete pass straight through to the downstream, while dispose and
 * isDisposed forward to the upstream Disposable captured in onSubscribe.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Adapts an Observable to an Observer. Each subscriber is wrapped so that disposal
 * reaches the upstream.
 */
final class ObservableBridge extends Observable
{
    final Observable source;
    
    static final class WrappingObserver<T> implements Observer<T>, Disposable
    {
        final Observer<? super T> downstream;
        /**
         * Assigned only in onSubscribe, so dispose and isDisposed must not be called before the
         * upstream has subscribed.
         */
        Disposable upstream;
        
        WrappingObserver(final Observer<? super T> downstream) {
            super();
            this.downstream = downstream;
        }
        
        @Override
        public void dispose() {
            this.upstream.dispose();
        }
        
        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }
        
        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }
        
        @Override
        public void onError(final Throwable t) {
            this.downstream.onError(t);
        }
        
        @Override
        public void onNext(final T t) {
            this.downstream.onNext(t);
        }
        
        @Override
        public void onSubscribe(final Disposable upstream) {
            // The upstream is stored before the downstream sees this wrapper, so a downstream that
            // disposes inside its own onSubscribe already reaches the upstream.
            this.upstream = upstream;
            this.downstream.onSubscribe(this);
        }
    }
    
    ObservableBridge(final Observable source) {
        this.source = source;
    }
    
    @Override
    protected void subscribeActual(final Observer itemSelectionListener) {
        // Every subscription builds a fresh wrapper, so no wrapper or upstream reference is shared
        // between subscribers.
        this.source.subscribe(new WrappingObserver<>(itemSelectionListener));
    }
}
