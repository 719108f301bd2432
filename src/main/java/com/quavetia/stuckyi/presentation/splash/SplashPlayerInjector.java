/*
 * Member injector for ShareProjectImporter that writes one FileCachePaths, fetched from its
 * provider on every injectMembers call, into internalFileProvider. SplashPlayerFactory calls the
 * static injectPlayer directly after constructing an importer.
 */
package com.quavetia.stuckyi.presentation.splash;

import javax.inject.Provider;

import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.MembersInjector;

public final class SplashPlayerInjector implements MembersInjector<ShareProjectImporter> {
  private final Provider<FileCachePaths> playerProvider;

  public SplashPlayerInjector(Provider<FileCachePaths> playerProvider) {
    this.playerProvider = playerProvider;
  }

  @Override
  public void injectMembers(ShareProjectImporter instance) {
    injectPlayer(instance, playerProvider.get());
  }

  public static SplashPlayerInjector create(Provider<FileCachePaths> playerProvider) {
    return new SplashPlayerInjector(playerProvider);
  }

  public static void injectPlayer(ShareProjectImporter instance, FileCachePaths player) {
    instance.internalFileProvider = player;
  }
}
