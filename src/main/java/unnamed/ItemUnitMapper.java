/*
 * RxJava Function that casts each incoming value to kotlin Unit, passes it with the held
 * ItemViewHolder to ItemViewHolder.onUnit, and emits that same holder.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class ItemUnitMapper implements Function {
  public final ItemViewHolder target;

  public ItemUnitMapper(ItemViewHolder target) {

    this.target = target;
  }

  @Override
  public final Object apply(Object p0) {
    ItemViewHolder target = this.target;
    ItemViewHolder.onUnit(target, (Unit) p0);

    return target;
  }
}
