/*
 * Runs the start step of a MediaDownloadManager: injectMembers and callStart both call
 * subscribeDownloadEvents and set no fields.
 */
package com.quavetia.stuckyi.common.downloader;

import dagger.MembersInjector;

public final class DownloadCoordinatorMembersInjector implements MembersInjector<MediaDownloadManager> {
  @Override
  public void injectMembers(MediaDownloadManager instance) {
    callStart(instance);
  }

  public static void callStart(MediaDownloadManager instance) {
    instance.subscribeDownloadEvents();
  }
}
