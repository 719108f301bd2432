/*
 * Sets a VoiceChangeDownloader's repository field to the given FileDownloader. injectMembers is
 * empty, so injectRepository is the only setter shown.
 */
package com.quavetia.stuckyi.common.downloader;

import dagger.MembersInjector;

public final class VoiceChangeDownloaderMembersInjector implements MembersInjector<VoiceChangeDownloader> {
  @Override
  public void injectMembers(VoiceChangeDownloader instance) {
    // Dependencies are set through the static inject methods.
  }

  public static void injectRepository(VoiceChangeDownloader instance, FileDownloader repository) {
    instance.repository = repository;
  }
}
