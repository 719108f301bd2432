/*
 * RxJava Function that hands each incoming Unit and the held BackgroundPatternViewHolder to
 * Companion.selfOnClick, then emits that same holder as its result.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class BackgroundPatternClickFunction implements Function {
    public final BackgroundPatternViewHolder owner;

    public BackgroundPatternClickFunction(BackgroundPatternViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object obj) {
        BackgroundPatternViewHolder owner = this.owner;
        BackgroundPatternViewHolder.Companion.selfOnClick(owner, (Unit) obj);
        return owner;
    }
}
