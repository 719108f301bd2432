/*
 * Lets a view route window inset dispatch into a static handler on FullPopupBannerDialog.
 */
package com.quavetia.stuckyi.presentation.popupbanner;

import android.view.View;
import android.view.WindowInsets;

// Passes window insets to the dialog and returns them unchanged.
public final class PopupInsetsListener implements View.OnApplyWindowInsetsListener {
    
    /**
     * Held for the listener's lifetime, so the dialog stays reachable for as long as a view keeps
     * this listener.
     */
    public final FullPopupBannerDialog owner;
    
    public PopupInsetsListener(FullPopupBannerDialog fullPopupBannerDialog) {
        owner = fullPopupBannerDialog;
    }
    
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // The dialog's handler runs first; the return value is the very object that came in, so
        // this listener does not replace the insets.
        FullPopupBannerDialog.onWindowInsetsApplied(owner, view, windowInsets);
        return windowInsets;
    }
}
