/*
 * Forwards window-inset events from a view to StoreSeeAllFragment.applyWindowInsets for the
 * fragment captured at construction.
 */
package com.quavetia.stuckyi.presentation.store.seeall;

import android.view.View;
import android.view.WindowInsets;

public final class StoreSeeAllInsetsListener implements View.OnApplyWindowInsetsListener {

    public final StoreSeeAllFragment fragment;

    public StoreSeeAllInsetsListener(StoreSeeAllFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        StoreSeeAllFragment.applyWindowInsets(fragment, view, insets);
        // The insets are returned unchanged once the fragment has handled them.
        return insets;
    }
}
