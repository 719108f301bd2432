/*
 * Maps each Unit item in an RxJava chain to the stored presenter, after passing both to
 * TransitionViewHolder.passThroughSelf; an item that is not a Unit fails the cast.
 */
package unnamed;

import io.reactivex.functions.Function;
import kotlin.Unit;

public final class PresenterUnitMapper implements Function {
  public final TransitionViewHolder presenter;

  public PresenterUnitMapper(TransitionViewHolder presenter) {
    this.presenter = presenter;
  }

  @Override
  public final Object apply(Object it) {
    TransitionViewHolder presenter = this.presenter;
    TransitionViewHolder.passThroughSelf(presenter, (Unit) it);
    return presenter;
  }
}
