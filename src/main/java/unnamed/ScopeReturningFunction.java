/*
 * RxJava Function that casts each incoming value to Unit and passes it, with the stored holder, to
 * StorePackageViewHolder4.handleEvent. It then emits that same holder.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class ScopeReturningFunction implements Function {
    public final StorePackageViewHolder4 holder;

    public ScopeReturningFunction(StorePackageViewHolder4 holder) {
        this.holder = holder;
    }

    @Override
    public final Object apply(Object value) {
        StorePackageViewHolder4.handleEvent(this.holder, (Unit) value);
        return this.holder;
    }
}
