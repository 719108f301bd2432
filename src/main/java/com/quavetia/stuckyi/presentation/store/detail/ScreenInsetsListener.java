package com.quavetia.stuckyi.presentation.store.detail;

import android.view.View;
import android.view.WindowInsets;

/**
 * Delegates to StoreDetailFragment2.applyWindowInsets, then returns the original insets object
 * regardless of what the handler does.
 */
public final class ScreenInsetsListener implements View.OnApplyWindowInsetsListener {
    public final StoreDetailFragment2 owner;

    public ScreenInsetsListener(StoreDetailFragment2 storeItemDetailFragment2) {
        this.owner = storeItemDetailFragment2;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        StoreDetailFragment2.applyWindowInsets(this.owner, view, windowInsets);
        return windowInsets;
    }
}
