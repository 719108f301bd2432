/*
 * Hot subject that forwards each onNext only to the observers subscribed at that moment, with no
 * replay of earlier values. The observer list is an immutable array held in an AtomicReference and
 * replaced by copy-on-write in compare-and-set loops, so emission iterates a snapshot without
 * locking. Termination swaps in the TERMINATED sentinel, and later subscribers immediately receive
 * the stored error or completion. Each observer is wrapped in a PublishDisposable that drops
 * signals after dispose and removes itself from this subject.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.Subject;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class PublishSubject<T> extends Subject<T> {

    /**
     * TERMINATED and EMPTY are both zero-length but are distinct arrays compared by identity. If
     * they were one instance, a new subject would look terminated.
     */
    @SuppressWarnings("rawtypes")
    final static PublishDisposable[] TERMINATED = new PublishDisposable[0];
    @SuppressWarnings("rawtypes")
    final static PublishDisposable[] EMPTY = new PublishDisposable[0];

    /**
     * Written before the swap to TERMINATED in onError. A TERMINATED state with this null
     * therefore means completion, which hasComplete and hasThrowable rely on.
     */
    Throwable error;

    final AtomicReference<PublishDisposable<T>[]> observers;

    PublishSubject() {
        observers = new AtomicReference<>(EMPTY);
    }

    public static <T> PublishSubject<T> create() {
        return new PublishSubject<>();
    }

    /**
     * If another thread replaces the array between get and compareAndSet, the set fails and the
     * loop copies again. Example: with two observers it builds a length-3 array with ps at index
     * 2. It returns false once terminated, and subscribeActual then delivers the terminal signal.
     */
    boolean add(PublishDisposable<T> ps) {
        for (; ; ) {
            PublishDisposable<T>[] a = observers.get();
            if (a == TERMINATED) {
                return false;
            }

            int n = a.length;
            @SuppressWarnings("unchecked")
            PublishDisposable<T>[] b = new PublishDisposable[n + 1];
            System.arraycopy(a, 0, b, 0, n);
            b[n] = ps;

            if (observers.compareAndSet(a, b)) {
                return true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    void remove(PublishDisposable<T> ps) {
        for (; ; ) {
            PublishDisposable<T>[] a = observers.get();
            // Nothing can be removed from the terminal or empty arrays, and returning early avoids
            // creating a new array.
            if (a == TERMINATED || a == EMPTY) {
                return;
            }

            int n = a.length;
            int j = -1;

            for (int i = 0; i < n; i++) {
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            PublishDisposable<T>[] b;

            // Removing the last observer reuses the EMPTY sentinel, so an array swapped in by add
            // and then drained returns to the identity-checked empty state.
            if (n == 1) {
                b = EMPTY;
            } else {
                b = new PublishDisposable[n - 1];
                // Copies the elements before and after index j. Example: n = 4 and j = 1 copies
                // a[0] to b[0], then a[2..3] to b[1..2].
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, n - j - 1);
            }

            if (observers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete() {
        if (observers.get() == TERMINATED) {
            return;
        }
        // getAndSet signals exactly the array it replaced, and add fails from then on. If two
        // calls race past the check, the second swap receives the empty TERMINATED array, so no
        // observer is completed twice.
        for (PublishDisposable<T> ps : observers.getAndSet(TERMINATED)) {
            ps.onComplete();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onError(Throwable t) {
        ObjectHelper.requireNonNull(t, "onError called with a null Throwable.");
        // A terminal error after termination goes to RxJavaPlugins rather than being dropped.
        if (observers.get() == TERMINATED) {
            RxJavaPlugins.onError(t);
            return;
        }
        error = t;
        // error is already set when the swap happens, so a subscriber whose add fails afterwards
        // finds the error rather than null.
        for (PublishDisposable<T> ps : observers.getAndSet(TERMINATED)) {
            ps.onError(t);
        }
    }

    @Override
    public void onNext(T t) {
        ObjectHelper.requireNonNull(t, "onNext called with a null value.");
        // Iterates the snapshot taken here. Observers added during the loop miss this value, and
        // ones disposed meanwhile are filtered out by their own disposed flag.
        for (PublishDisposable<T> ps : observers.get()) {
            ps.onNext(t);
        }
    }

    @Override
    public boolean hasObservers() {
        // Also returns false after termination, because TERMINATED is zero length.
        return observers.get().length != 0;
    }

    @Override
    public Throwable getThrowable() {
        if (observers.get() == TERMINATED) {
            return error;
        }
        return null;
    }

    @Override
    public boolean hasThrowable() {
        return observers.get() == TERMINATED && error != null;
    }

    @Override
    public boolean hasComplete() {
        return observers.get() == TERMINATED && error == null;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The upstream Disposable is not kept. It is disposed only when this subject has already
        // terminated.
        if (observers.get() == TERMINATED) {
            d.dispose();
        }
    }

    @Override
    protected void subscribeActual(Observer<? super T> t) {
        PublishDisposable<T> ps = new PublishDisposable<>(t, this);
        // onSubscribe runs before add so the observer can dispose synchronously inside it. That
        // dispose calls remove before ps is in the array, so the isDisposed check below removes it
        // afterwards.
        t.onSubscribe(ps);
        if (add(ps)) {
            if (ps.isDisposed()) {
                remove(ps);
            }
        } else {
            Throwable ex = error;
            if (ex != null) {
                t.onError(ex);
            } else {
                t.onComplete();
            }
        }
    }

    /**
     * The AtomicBoolean value is the disposed flag. compareAndSet in dispose ensures parent.remove
     * runs at most once per subscriber.
     */
    static final class PublishDisposable<T> extends AtomicBoolean implements Disposable {
        final Observer<? super T> downstream;
        final PublishSubject<T> parent;

        PublishDisposable(Observer<? super T> downstream, PublishSubject<T> parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        public void onComplete() {
            if (!get()) {
                downstream.onComplete();
            }
        }

        public void onError(Throwable t) {
            // Errors arriving after disposal go to RxJavaPlugins instead of the downstream.
            if (get()) {
                RxJavaPlugins.onError(t);
            } else {
                downstream.onError(t);
            }
        }

        public void onNext(T t) {
            if (!get()) {
                downstream.onNext(t);
            }
        }

        @Override
        public void dispose() {
            if (compareAndSet(false, true)) {
                parent.remove(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
