/*
 * RxJava Function that calls PipMaskViewHolder.passThrough with the held holder and the incoming
 * Unit, then emits the holder itself.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class NotifyOnUnitFunction implements Function {
  public final PipMaskViewHolder target;

  public NotifyOnUnitFunction(PipMaskViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    PipMaskViewHolder.passThrough(target, (Unit) p1);
    return target;
  }
}
