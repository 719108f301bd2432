package unnamed;

import kotlin.Unit;

public final class UnitResultFunction implements bj5 {
    public final RefreshCoordinator target;

    public UnitResultFunction(RefreshCoordinator target) {
        this.target = target;
    }

    /**
     * The argument must be a Unit; the result is always the stored target, not the call's value.
     */
    @Override
    public final Object apply(Object obj) {
        RefreshCoordinator target = this.target;
        RefreshCoordinator.handleResult(target, (Unit) obj);
        return target;
    }
}
