/*
 * RxJava Function that, for each Unit it receives, calls SimpleViewHolder.clickSelf on its held
 * view holder and returns that holder.
 */
package unnamed;

import io.reactivex.functions.Function;
import kotlin.Unit;

public final class UnitApplyFunction implements Function {
	public final SimpleViewHolder target;

	public UnitApplyFunction(SimpleViewHolder target) {
		this.target = target;
	}

	@Override
	public final Object apply(Object it) {
		SimpleViewHolder target = this.target;
		// Input that is not a Unit fails this cast with ClassCastException.
		SimpleViewHolder.clickSelf(target, (Unit) it);
		return target;
	}
}
