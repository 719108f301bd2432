/*
 * Field setters for AudioConvertManager, called by DownloadServiceFactory. injectMediaPlugin
 * stores the FileCachePaths, injectDownloader stores the AudioDownloader, and injectMembers does
 * nothing.
 */
package com.quavetia.stuckyi.common.downloader;

import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.MembersInjector;

public final class ServiceMembersInjector implements MembersInjector<AudioConvertManager> {
  @Override
  public void injectMembers(AudioConvertManager instance) {
    // Dependencies are set through the static inject methods.
  }

  public static void injectMediaPlugin(AudioConvertManager instance, FileCachePaths fileProvider) {
    instance.fileProvider = fileProvider;
  }

  public static void injectDownloader(AudioConvertManager instance, AudioDownloader audioDownloader) {
    instance.audioDownloader = audioDownloader;
  }
}
