/*
 * RxJava function that passes each emitted Unit, with the held coordinator, to
 * RefreshCoordinator.handleResult and then emits that same coordinator.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class UnitResultFunction implements Function {
    public final RefreshCoordinator target;

    public UnitResultFunction(RefreshCoordinator target) {
        this.target = target;
    }

    @Override
    public final Object apply(Object obj) {
        RefreshCoordinator target = this.target;
        RefreshCoordinator.handleResult(target, (Unit) obj);
        return target;
    }
}
