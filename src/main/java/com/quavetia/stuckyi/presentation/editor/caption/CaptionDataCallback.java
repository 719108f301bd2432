/*
 * RxJava map function that runs AutoCaptionFragment.preloadData on each PreLoadData item, then
 * emits that same item downstream.
 */
package com.quavetia.stuckyi.presentation.editor.caption;

import io.reactivex.functions.Function;

public final class CaptionDataCallback implements Function {
  /**
   * Shared stateless instance; the private constructor keeps it the only one built here.
   */
  public static final CaptionDataCallback INSTANCE = new CaptionDataCallback();

  private CaptionDataCallback() {
  }

  @Override
  public final Object apply(Object obj) {
    // Any input that is not a PreLoadData fails here with ClassCastException, before preloadData
    // runs.
    AutoCaptionFragment.PreLoadData it = (AutoCaptionFragment.PreLoadData) obj;
    AutoCaptionFragment.preloadData(it);
    return it;
  }
}
