/*
 * RxJava mapper for Unit events. Each event triggers StyleViewHolder.onRefresh with the captured
 * holder and is then replaced downstream by that holder.
 */
package com.quavetia.stuckyi.presentation.style;

import io.reactivex.functions.Function;
import kotlin.Unit;


public final class DetailRefreshFunction implements Function {

    public final StyleViewHolder holder;

    public DetailRefreshFunction(StyleViewHolder styleViewHolder) {
        holder = styleViewHolder;
    }

    @Override
    public final Object apply(Object obj) {
        Unit unit = (Unit) obj;
        StyleViewHolder.onRefresh(holder, unit);
        return holder;
    }
}
