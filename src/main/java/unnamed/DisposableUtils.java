/*
 * Registers a Disposable with a CompositeDisposable and returns the same Disposable, so the call
 * can be used inline.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public final class DisposableUtils {
    public static final Disposable addDisposable(Disposable disposable, CompositeDisposable compositeDisposable) {
        compositeDisposable.add(disposable);

        return disposable;
    }
}
