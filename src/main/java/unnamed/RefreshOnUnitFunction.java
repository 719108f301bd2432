/*
 * RxJava Function that passes the held BackgroundCategoryViewHolder and the incoming Unit to
 * BackgroundCategoryViewHolder.returnSelf, then emits that holder.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class RefreshOnUnitFunction implements Function {
  public final BackgroundCategoryViewHolder target;

  public RefreshOnUnitFunction(BackgroundCategoryViewHolder target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object p1) {
    BackgroundCategoryViewHolder.returnSelf(target, (Unit) p1);
    return target;
  }
}
