package com.quavetia.stuckyi.presentation.editor.pip;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PipHostInjector implements MembersInjector<PipMaskFragment> {
  private final Provider<RequestManager> requestManagerProvider;

  public PipHostInjector(Provider<RequestManager> requestManagerProvider) {
    this.requestManagerProvider = requestManagerProvider;
  }

  @Override
  public void injectMembers(PipMaskFragment instance) {
    injectImageLoader(instance, requestManagerProvider.get());
  }

  /**
   * Assigns requestManager on PipMaskFragment directly, with no null check.
   */
  public static void injectImageLoader(PipMaskFragment instance, RequestManager requestManager) {
    instance.requestManager = requestManager;
  }
}
