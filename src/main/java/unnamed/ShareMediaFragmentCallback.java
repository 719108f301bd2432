/*
 * Adapts an RxJava Function so each value it receives, cast to kotlin Unit, calls
 * FavoriteTextViewHolder.downloadClickSelf on the stored holder, and returns that holder as the
 * result.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class ShareMediaFragmentCallback implements Function {
    public final FavoriteTextViewHolder owner;

    public ShareMediaFragmentCallback(final FavoriteTextViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(final Object o) {
        FavoriteTextViewHolder owner = this.owner;
        FavoriteTextViewHolder.downloadClickSelf(owner, (Unit) o);
        return owner;
    }
}
