/*
 * RxJava mapping function that applies each emitted text style, together with the held style list,
 * to one fixed text item and then emits that item.
 */
package unnamed;

import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem;
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle;

import java.util.List;
import io.reactivex.functions.Function;

public final class DecorationTextApplier implements Function {
    public final DecorationTextItem item;
    public final List styles;

    public DecorationTextApplier(DecorationTextItem item, List styles) {
        this.item = item;
        this.styles = styles;
    }

    @Override
    public final Object apply(Object style) {
        // Every call returns the same item instance, whatever style arrives; anything that is not
        // a DecorationTextStyle fails the cast.
        DecorationTextItem target = this.item;
        TextCreatorExtensionsKt.applyTextStyleWithStickers(target, this.styles, (DecorationTextStyle) style);
        return target;
    }
}
