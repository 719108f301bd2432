/*
 * Window-insets listener that passes each insets dispatch for a view to StoreFragment.handleInsets
 * along with the stored fragment. It then returns the same insets object it received.
 */
package com.quavetia.stuckyi.presentation.store;

import android.view.View;
import android.view.WindowInsets;

public final class StoreInsetsListener implements View.OnApplyWindowInsetsListener {
  public final StoreFragment target;

  public StoreInsetsListener(StoreFragment target) {
    this.target = target;
  }

  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
    StoreFragment.handleInsets(this.target, view, windowInsets);
    return windowInsets;
  }
}
