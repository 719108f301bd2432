/*
 * Window-insets callback that passes the view and the insets to HomeActivity.applyWindowInsets for
 * the held activity, then returns the same insets object it received.
 */
package com.quavetia.stuckyi.presentation.home;

import android.view.View;
import android.view.WindowInsets;

public final class HomeActivityInsetsListener implements View.OnApplyWindowInsetsListener {
  public final HomeActivity activity;

  public HomeActivityInsetsListener(HomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    HomeActivity.applyWindowInsets(activity, view, insets);
    return insets;
  }
}
