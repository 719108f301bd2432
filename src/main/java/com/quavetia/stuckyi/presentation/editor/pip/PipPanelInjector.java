/*
 * Gives a PipArrangeFragment its RequestManager: injectMembers reads the one provider and hands
 * the value to injectImageLoader, which can also be called directly.
 */
package com.quavetia.stuckyi.presentation.editor.pip;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

public final class PipPanelInjector implements MembersInjector<PipArrangeFragment> {
  private final Provider<RequestManager> requestManagerProvider;

  public PipPanelInjector(Provider<RequestManager> requestManagerProvider) {
    this.requestManagerProvider = requestManagerProvider;
  }

  /**
   * The provider is consulted on every injection, so re-injecting replaces the fragment's
   * requestManager.
   */
  @Override
  public void injectMembers(PipArrangeFragment instance) {
    injectImageLoader(instance, requestManagerProvider.get());
  }

  public static PipPanelInjector create(Provider<RequestManager> requestManagerProvider) {
    return new PipPanelInjector(requestManagerProvider);
  }

  public static void injectImageLoader(PipArrangeFragment instance, RequestManager requestManager) {
    instance.requestManager = requestManager;
  }
}
