package unnamed;

public final class DisposableUtils {
    /**
     * Returns the same disposable so it can be tracked and assigned in one expression.
     */
    public static final Disposable2 addDisposable(Disposable2 disposable, CompositeDisposable compositeDisposable) {
        compositeDisposable.add(disposable);

        return disposable;
    }
}
