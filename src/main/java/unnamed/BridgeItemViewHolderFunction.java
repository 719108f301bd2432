/*
 * RxJava mapping step: for each Unit emission it calls mapClickToHolder with the stored holder,
 * then emits that same holder.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class BridgeItemViewHolderFunction implements Function {
    public final BridgeItemViewHolder holder;

    @Override
    public final Object apply(Object value) {
        BridgeItemViewHolder holder = this.holder;
        BridgeItemViewHolder.mapClickToHolder(holder, ((Unit) value));
        return holder;
    }

    public BridgeItemViewHolderFunction(BridgeItemViewHolder holder) {
        this.holder = holder;
    }
}
