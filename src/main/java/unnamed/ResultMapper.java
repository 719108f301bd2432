/*
 * An RxJava Function that hands each item to FontOptionViewHolder.onResult with the held holder,
 * then emits that holder.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class ResultMapper implements Function {
    public final FontOptionViewHolder target;

    public ResultMapper(FontOptionViewHolder fontOptionViewHolder) {
        this.target = fontOptionViewHolder;
    }

    @Override
    public final Object apply(Object t) {
        // An item that is not a Unit fails this cast with ClassCastException.
        FontOptionViewHolder.onResult(this.target, (Unit) t);
        return this.target;
    }
}
