/*
 * Gives a PipBlendFragment its RequestManager: injectMembers takes one value from the single
 * provider and writes it through injectImageLoader, which is also callable on its own.
 */
package com.quavetia.stuckyi.presentation.editor.pip;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

public final class PipOverlayInjector implements MembersInjector<PipBlendFragment> {
  private final Provider<RequestManager> requestManagerProvider;

  public PipOverlayInjector(Provider<RequestManager> requestManagerProvider) {
    this.requestManagerProvider = requestManagerProvider;
  }

  /**
   * Reads the provider on each injection, so a second call overwrites the fragment's
   * requestManager.
   */
  @Override
  public void injectMembers(PipBlendFragment instance) {
    injectImageLoader(instance, requestManagerProvider.get());
  }

  public static PipOverlayInjector create(Provider<RequestManager> requestManagerProvider) {
    return new PipOverlayInjector(requestManagerProvider);
  }

  public static void injectImageLoader(PipBlendFragment instance, RequestManager requestManager) {
    instance.requestManager = requestManager;
  }
}
