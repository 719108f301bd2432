package com.quavetia.stuckyi.presentation.editor.pip;

import com.bumptech.glide.k;

import dagger.MembersInjector;

public final class PipOverlayInjector implements MembersInjector<PipBlendFragment> {
  /**
   * Assigns requestManager on PipBlendFragment directly, with no null check.
   */
  public static void injectImageLoader(PipBlendFragment instance, k requestManager) {
    instance.requestManager = requestManager;
  }
}
