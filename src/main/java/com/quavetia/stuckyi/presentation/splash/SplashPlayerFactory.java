/*
 * Builds a ShareProjectImporter with its no-argument constructor, then sets its
 * internalFileProvider from a FileCachePaths provider. It does this through
 * SplashPlayerInjector.injectPlayer, so construction and member injection write that field the
 * same way.
 */
package com.quavetia.stuckyi.presentation.splash;

import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashPlayerFactory implements Factory<ShareProjectImporter> {
  private final Provider<FileCachePaths> playerProvider;

  public SplashPlayerFactory(Provider<FileCachePaths> playerProvider) {
    this.playerProvider = playerProvider;
  }

  public static SplashPlayerFactory create(Provider<FileCachePaths> playerProvider) {
    return new SplashPlayerFactory(playerProvider);
  }

  /**
   * Takes the provider itself rather than a value and calls get on it exactly once, so each call
   * returns a new importer with a freshly requested FileCachePaths.
   */
  public static ShareProjectImporter newInstance(Provider<FileCachePaths> player) {
    ShareProjectImporter instance = new ShareProjectImporter();
    SplashPlayerInjector.injectPlayer(instance, player.get());
    return instance;
  }

  @Override
  public ShareProjectImporter get() {
    return newInstance(playerProvider);
  }
}
