/*
 * Adapts SoundItemViewHolder to an RxJava Function. Each emitted Unit is passed, together with the
 * stored holder, to asItemHolder, and the holder is emitted in its place.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class SoundItemListenerAdapter implements Function {
   public final SoundItemViewHolder target;

   public SoundItemListenerAdapter(SoundItemViewHolder target) {
      this.target = target;
   }

   @Override
   public final Object apply(Object value) {
      SoundItemViewHolder holder = this.target;
      SoundItemViewHolder.asItemHolder(holder, (Unit) value);
      return holder;
   }
}
