package com.quavetia.stuckyi.presentation.store.detail;

import android.view.View;
import android.view.WindowInsets;

/**
 * Delegates to StoreItemDetailFragment2.applyWindowInsets, then returns the original insets object
 * regardless of what the handler does.
 */
public final class ScreenInsetsListener implements View.OnApplyWindowInsetsListener {
    public final StoreItemDetailFragment2 owner;

    public ScreenInsetsListener(StoreItemDetailFragment2 storeItemDetailFragment2) {
        this.owner = storeItemDetailFragment2;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        StoreItemDetailFragment2.applyWindowInsets(this.owner, view, windowInsets);
        return windowInsets;
    }
}
