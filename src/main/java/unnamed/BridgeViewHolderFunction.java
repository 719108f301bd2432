package unnamed;

import kotlin.Unit;

/**
 * Runs wrapViaPreview on each Unit event and emits the same holder. A value that is not a Unit
 * fails the cast.
 */
public final class BridgeViewHolderFunction implements Mapper {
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
