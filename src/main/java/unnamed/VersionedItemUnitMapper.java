/*
 * RxJava Function that casts each value to kotlin Unit, passes it with the held VersionedItem to
 * the sticker fragment's static keepStickerAfterUnit, and emits that item.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class VersionedItemUnitMapper implements Function {
  public final VersionedItem target;

  public VersionedItemUnitMapper(VersionedItem target) {

    this.target = target;
  }

  @Override
  public final Object apply(Object p0) {
    VersionedItem target = this.target;
    EditorB612StickerFragment.keepStickerAfterUnit(target, (Unit) p0);

    return target;
  }
}
