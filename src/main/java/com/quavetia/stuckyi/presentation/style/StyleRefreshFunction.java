/*
 * RxJava mapper for Unit events. Each event triggers CategoryViewHolder.onRefresh with the
 * captured holder, and the event is then replaced downstream by that holder.
 */
package com.quavetia.stuckyi.presentation.style;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class StyleRefreshFunction implements Function {

    public final CategoryViewHolder holder;

    public StyleRefreshFunction(CategoryViewHolder categoryViewHolder) {
        holder = categoryViewHolder;
    }

    @Override
    public final Object apply(Object obj) {
        Unit unit = (Unit) obj;
        CategoryViewHolder.onRefresh(holder, unit);
        return holder;
    }
}
