/*
 * RxJava function that passes each emitted Unit, with the held view holder, to
 * ExpressionViewHolder.returnSelfPublic and then emits that same holder.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class ReloadResultFunction implements Function {
    public final ExpressionViewHolder target;

    public ReloadResultFunction(ExpressionViewHolder target) {
        this.target = target;
    }

    @Override
    public final Object apply(Object obj) {
        ExpressionViewHolder target = this.target;
        ExpressionViewHolder.returnSelfPublic(target, (Unit) obj);
        return target;
    }
}
