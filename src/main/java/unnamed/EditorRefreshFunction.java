/*
 * RxJava Function that passes each Unit and the held TextImageViewHolder to the static refresh
 * method, then emits that holder as its result.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class EditorRefreshFunction implements Function {
    public final TextImageViewHolder owner;

    public EditorRefreshFunction(TextImageViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object obj) {
        TextImageViewHolder owner = this.owner;
        TextImageViewHolder.refresh(owner, (Unit) obj);
        return owner;
    }
}
