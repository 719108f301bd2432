/*
 * Maps a Unit stream item to the held TextMenuViewHolder, first passing both to
 * TextMenuViewHolder.selfForClick; an input that is not a Unit fails the cast.
 */
package unnamed;

import io.reactivex.functions.Function;

import kotlin.Unit;

public final class TextMenuClickFunction implements Function {
    public final TextMenuViewHolder presenter;

    public TextMenuClickFunction(TextMenuViewHolder textMenuViewHolder) {
        this.presenter = textMenuViewHolder;
    }

    @Override
    public final Object apply(Object obj) {
        TextMenuViewHolder.selfForClick(this.presenter, (Unit) obj);
        return this.presenter;
    }
}
