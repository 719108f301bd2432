package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class PlayerRefresher implements Function {
    public final ItemViewHolder2 viewHolder;

    public PlayerRefresher(ItemViewHolder2 itemViewHolder2) {
        this.viewHolder = itemViewHolder2;
    }

    /**
     * The argument must be a Unit. The same held view holder is returned after selectClickSelf
     * runs.
     */
    @Override
    public final Object apply(Object obj) {
        ItemViewHolder2 itemViewHolder2 = this.viewHolder;
        ItemViewHolder2.selectClickSelf(itemViewHolder2, (Unit) obj);
        return itemViewHolder2;
    }
}
