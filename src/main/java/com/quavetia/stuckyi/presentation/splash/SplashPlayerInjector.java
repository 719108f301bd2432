package com.quavetia.stuckyi.presentation.splash;

import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.MembersInjector;

public final class SplashPlayerInjector implements MembersInjector<ShareProjectImporter> {
  /**
   * Plain field write with no null check, so a null player is stored as is.
   */
  public static void injectPlayer(ShareProjectImporter instance, FileCachePaths player) {
    instance.internalFileProvider = player;
  }
}
