/*
 * Gives a PipMaskFragment its RequestManager: injectMembers reads the single provider and stores
 * the result through injectImageLoader, which can also be called directly.
 */
package com.quavetia.stuckyi.presentation.editor.pip;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

public final class PipHostInjector implements MembersInjector<PipMaskFragment> {
  private final Provider<RequestManager> requestManagerProvider;

  public PipHostInjector(Provider<RequestManager> requestManagerProvider) {
    this.requestManagerProvider = requestManagerProvider;
  }

  /**
   * The provider is read on every injection, so injecting the same fragment again replaces its
   * requestManager.
   */
  @Override
  public void injectMembers(PipMaskFragment instance) {
    injectImageLoader(instance, requestManagerProvider.get());
  }

  public static PipHostInjector create(Provider<RequestManager> requestManagerProvider) {
    return new PipHostInjector(requestManagerProvider);
  }

  public static void injectImageLoader(PipMaskFragment instance, RequestManager requestManager) {
    instance.requestManager = requestManager;
  }
}
