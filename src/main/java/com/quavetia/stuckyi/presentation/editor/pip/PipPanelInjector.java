package com.quavetia.stuckyi.presentation.editor.pip;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

public final class PipPanelInjector implements MembersInjector<PipArrangeFragment> {
  /**
   * Assigns requestManager on PipArrangeFragment directly, with no null check.
   */
  public static void injectImageLoader(PipArrangeFragment instance, RequestManager requestManager) {
    instance.requestManager = requestManager;
  }
}
