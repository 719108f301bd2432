package com.quavetia.stuckyi.presentation.editor.pip;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

public final class PipHostInjector implements MembersInjector<PipMaskFragment> {
  /**
   * Assigns requestManager on PipMaskFragment directly, with no null check.
   */
  public static void injectImageLoader(PipMaskFragment instance, RequestManager requestManager) {
    instance.requestManager = requestManager;
  }
}
