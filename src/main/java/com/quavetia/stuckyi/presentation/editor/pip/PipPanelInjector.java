package com.quavetia.stuckyi.presentation.editor.pip;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PipPanelInjector implements MembersInjector<PipArrangeFragment> {
  private final Provider<RequestManager> requestManagerProvider;

  public PipPanelInjector(Provider<RequestManager> requestManagerProvider) {
    this.requestManagerProvider = requestManagerProvider;
  }

  @Override
  public void injectMembers(PipArrangeFragment instance) {
    injectImageLoader(instance, requestManagerProvider.get());
  }

  /**
   * Assigns requestManager on PipArrangeFragment directly, with no null check.
   */
  public static void injectImageLoader(PipArrangeFragment instance, RequestManager requestManager) {
    instance.requestManager = requestManager;
  }
}
