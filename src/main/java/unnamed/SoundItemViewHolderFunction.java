package unnamed;

import kotlin.Unit;

/**
 * Runs asTitleHolder on each Unit event and emits the same holder. A value that is not a Unit
 * fails the cast.
 */
public final class SoundItemViewHolderFunction implements Mapper {
    public final SoundItemViewHolder holder;

    @Override
    public final Object apply(Object value) {
        SoundItemViewHolder holder = this.holder;
        SoundItemViewHolder.asTitleHolder(holder, ((Unit) value));
        return holder;
    }

    public SoundItemViewHolderFunction(SoundItemViewHolder holder) {
        this.holder = holder;
    }
}
