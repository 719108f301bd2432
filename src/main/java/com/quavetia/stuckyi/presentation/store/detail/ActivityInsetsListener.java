/*
 * Window-insets callback for StoreItemDetailActivity: each dispatch is forwarded, with the view
 * and insets, to the activity's static applyInsetsStatic, and the listener then returns the same
 * insets object it received.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import android.view.View;
import android.view.WindowInsets;

public final class ActivityInsetsListener implements View.OnApplyWindowInsetsListener {
    public final StoreItemDetailActivity activity;

    public ActivityInsetsListener(StoreItemDetailActivity storeItemDetailActivity) {
        this.activity = storeItemDetailActivity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        StoreItemDetailActivity.applyInsetsStatic(this.activity, view, windowInsets);
        return windowInsets;
    }
}
