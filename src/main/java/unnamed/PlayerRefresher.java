/*
 * RxJava mapping step: each emitted value is cast to Unit and handed, with the stored
 * FavoriteTextViewHolder, to selectClickSelf. The holder itself is what gets returned downstream.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class PlayerRefresher implements Function {
    public final FavoriteTextViewHolder viewHolder;

    public PlayerRefresher(FavoriteTextViewHolder itemViewHolder2) {
        this.viewHolder = itemViewHolder2;
    }

    @Override
    public final Object apply(Object obj) {
        FavoriteTextViewHolder itemViewHolder2 = this.viewHolder;
        FavoriteTextViewHolder.selectClickSelf(itemViewHolder2, (Unit) obj);
        return itemViewHolder2;
    }
}
