/*
 * RxJava function that casts each input to Unit, passes it with the stored holder to
 * SoundItemViewHolder.asFavoriteHolder, and emits that same holder.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class ProjectViewModelOwnerFunction implements Function {
    public final SoundItemViewHolder factory;

    public ProjectViewModelOwnerFunction(SoundItemViewHolder factory) {
        this.factory = factory;
    }

    @Override
    public final Object apply(Object p1) {
        SoundItemViewHolder factory = this.factory;
        SoundItemViewHolder.asFavoriteHolder(factory, (Unit)p1);
        return factory;
    }
}
