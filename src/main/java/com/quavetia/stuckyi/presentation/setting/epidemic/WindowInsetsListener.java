/*
 * Forwards each window-insets dispatch on a view to EpidemicFailureDialogFragment.onInsetsApplied,
 * together with the stored fragment and window. It then returns the received WindowInsets
 * unchanged.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final EpidemicFailureDialogFragment fragment;
    public final Window window;

    public WindowInsetsListener(EpidemicFailureDialogFragment fragment, Window window) {
        this.fragment = fragment;
        this.window = window;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        EpidemicFailureDialogFragment.onInsetsApplied(fragment, window, view, windowInsets);
        return windowInsets;
    }
}
