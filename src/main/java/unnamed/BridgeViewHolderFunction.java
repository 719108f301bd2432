/*
 * RxJava mapping step: for each Unit emission it calls wrapViaPreview with the stored holder, then
 * emits that holder itself.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class BridgeViewHolderFunction implements Function {
    public final BridgeViewHolder holder;

    @Override
    public final Object apply(Object value) {
        BridgeViewHolder holder = this.holder;
        BridgeViewHolder.wrapViaPreview(holder, ((Unit) value));
        return holder;
    }

    public BridgeViewHolderFunction(BridgeViewHolder holder) {
        this.holder = holder;
    }
}
