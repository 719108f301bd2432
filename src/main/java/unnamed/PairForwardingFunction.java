/*
 * RxJava function that casts each item to a kotlin Pair, passes it with the stored fragment to
 * EditorB612StickerFragment.applyBgTextStickers, and returns the same Pair unchanged; a non-Pair
 * item throws ClassCastException.
 */
package unnamed;

import kotlin.Pair;
import io.reactivex.functions.Function;

public final class PairForwardingFunction implements Function {
    public final EditorB612StickerFragment target;

    public PairForwardingFunction(EditorB612StickerFragment delegate) {
        this.target = delegate;
    }

    @Override
    public final Object apply(Object obj) {
        EditorB612StickerFragment target = this.target;
        Pair pair = (Pair) obj;
        EditorB612StickerFragment.applyBgTextStickers(target, pair);
        return pair;
    }
}
