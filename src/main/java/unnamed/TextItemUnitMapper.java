/*
 * RxJava Function that casts each value to kotlin Unit, hands it with the held TextItemViewHolder
 * to TextItemViewHolder.onUnit, and emits that holder.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class TextItemUnitMapper implements Function {
  public final TextItemViewHolder target;

  public TextItemUnitMapper(TextItemViewHolder target) {

    this.target = target;
  }

  @Override
  public final Object apply(Object p0) {
    TextItemViewHolder target = this.target;
    TextItemViewHolder.onUnit(target, (Unit) p0);

    return target;
  }
}
