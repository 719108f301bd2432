/*
 * RxJava mapping step that casts each incoming value to Unit and passes it, together with the
 * stored FavoriteEffectViewHolder, to mapAdjustClick. It then emits that same holder, and a value
 * that is not a Unit throws ClassCastException.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class CoverRefresher implements Function {
    public final FavoriteEffectViewHolder viewHolder;

    public CoverRefresher(FavoriteEffectViewHolder favoriteEffectViewHolder) {
        this.viewHolder = favoriteEffectViewHolder;
    }

    @Override
    public final Object apply(Object obj) {
        FavoriteEffectViewHolder favoriteEffectViewHolder = this.viewHolder;
        FavoriteEffectViewHolder.mapAdjustClick(favoriteEffectViewHolder, (Unit) obj);
        return favoriteEffectViewHolder;
    }
}
