package com.quavetia.stuckyi.presentation.editor.pip;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

public final class PipOverlayInjector implements MembersInjector<PipBlendFragment> {
  /**
   * Assigns requestManager on PipBlendFragment directly, with no null check.
   */
  public static void injectImageLoader(PipBlendFragment instance, RequestManager requestManager) {
    instance.requestManager = requestManager;
  }
}
