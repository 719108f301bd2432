/*
 * RxJava mapping function bound to one DecorationTextItem and a raw list of text styles: for each
 * incoming DecorationTextStyle it calls CoverFragment.onRequestTextItem with all three, then emits
 * the text item.
 */
package com.quavetia.stuckyi.presentation.cover;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem;
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle;

import java.util.List;


public final class TextStyleMapper implements Function {
    public final DecorationTextItem textItem;
    public final List textStyles;

    public TextStyleMapper(final DecorationTextItem textItem, final List textStyles) {
        this.textItem = textItem;
        this.textStyles = textStyles;
    }

    @Override
    public final Object apply(final Object o) {
        // An input that is not a DecorationTextStyle fails the cast with ClassCastException before
        // the callback runs.
        CoverFragment.onRequestTextItem(this.textItem, this.textStyles, (DecorationTextStyle)o);
        // Passes the captured text item on, not the callback's result.
        return this.textItem;
    }
}
