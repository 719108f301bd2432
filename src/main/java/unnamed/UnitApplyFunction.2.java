package unnamed;

import io.reactivex.functions.Function;
import kotlin.Unit;

/**
 * RxJava Function that passes its stored target and the incoming Unit to
 * UnitEventTarget.handleUnit, then emits the target instead of the input.
 */
public final class UnitApplyFunction implements Function {
  public final UnitEventTarget target;

  public UnitApplyFunction(UnitEventTarget target) {
    this.target = target;
  }

  @Override
  public final Object apply(Object v) {
    UnitEventTarget target = this.target;
    // A non-Unit input fails this cast with a ClassCastException.
    UnitEventTarget.handleUnit(target, (Unit) v);
    return target;
  }
}
