/*
 * RxJava mapping step: for each Unit emission it calls asTitleHolder with the stored holder, then
 * emits that holder.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class SoundItemViewHolderFunction implements Function {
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
