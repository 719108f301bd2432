/*
 * Insets listener for StoreItemListActivity that routes each onApplyWindowInsets call to the
 * static StoreItemListActivity.applyWindowInsets with the activity, view and insets, then returns
 * the insets object it was given.
 */
package com.quavetia.stuckyi.presentation.store.itemlist;

import android.view.View;
import android.view.WindowInsets;

public final class ItemListActivityInsetsListener implements View.OnApplyWindowInsetsListener {
    public final StoreItemListActivity activity;

    public ItemListActivityInsetsListener(StoreItemListActivity storeItemListActivity) {
        this.activity = storeItemListActivity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        StoreItemListActivity.applyWindowInsets(this.activity, view, windowInsets);
        return windowInsets;
    }
}
