/*
 * RxJava mapper that turns each Unit signal into its fixed CategoryViewHolder: apply calls
 * CategoryViewHolder.refresh with the holder and the Unit, then emits the holder itself.
 */
package com.quavetia.stuckyi.presentation.store.itemlist;

import kotlin.Unit;

import io.reactivex.functions.Function;

public final class ItemListRefreshMapper implements Function<Unit, CategoryViewHolder> {
    public final CategoryViewHolder owner;

    public ItemListRefreshMapper(CategoryViewHolder categoryViewHolder) {
        this.owner = categoryViewHolder;
    }

    @Override
    public final CategoryViewHolder apply(Unit unit) {
        CategoryViewHolder categoryViewHolder = this.owner;
        CategoryViewHolder.refresh(categoryViewHolder, unit);
        return categoryViewHolder;
    }
}
