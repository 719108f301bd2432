package unnamed;

import io.reactivex.functions.Function;
import kotlin.Unit;

public final class PresenterUnitMapper implements Function {
  public final ThumbnailViewHolder3 presenter;

  public PresenterUnitMapper(ThumbnailViewHolder3 presenter) {
    this.presenter = presenter;
  }

  /**
   * it must be a Unit, else the cast throws; always returns the stored presenter.
   */
  @Override
  public final Object apply(Object it) {
    ThumbnailViewHolder3 presenter = this.presenter;
    ThumbnailViewHolder3.passThroughSelf(presenter, (Unit) it);
    return presenter;
  }
}
