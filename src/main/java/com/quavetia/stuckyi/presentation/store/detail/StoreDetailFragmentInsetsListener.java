/*
 * Insets listener for StoreItemDetailFragment: every onApplyWindowInsets call is routed to the
 * static StoreItemDetailFragment.onWindowInsets with the owner, view and insets, and the received
 * insets object is returned as is.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import android.view.View;
import android.view.WindowInsets;

public final class StoreDetailFragmentInsetsListener implements View.OnApplyWindowInsetsListener {
    public final StoreItemDetailFragment owner;

    public StoreDetailFragmentInsetsListener(StoreItemDetailFragment storeItemDetailFragment) {
        this.owner = storeItemDetailFragment;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        StoreItemDetailFragment.onWindowInsets(this.owner, view, windowInsets);
        return windowInsets;
    }
}
