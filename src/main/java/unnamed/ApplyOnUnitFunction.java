/*
 * RxJava Function that takes a Unit event and passes the held StickerViewHolder and the event to
 * StickerViewHolder.Companion.selectPassthrough. It then emits that same holder.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class ApplyOnUnitFunction implements Function {
  public final StickerViewHolder target;

  public ApplyOnUnitFunction(StickerViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    StickerViewHolder.Companion.selectPassthrough(target, (Unit) p1);
    return target;
  }
}
