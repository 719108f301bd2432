/*
 * Sets the FileDownloadApi field of an AudioDownloader. injectMembers does nothing, so callers
 * must call injectApi to fill the field.
 */
package com.quavetia.stuckyi.common.downloader;

import com.quavetia.stuckyi.data.api.FileDownloadApi;

import dagger.MembersInjector;

public final class AudioDownloaderMembersInjector implements MembersInjector<AudioDownloader> {
  @Override
  public void injectMembers(AudioDownloader instance) {
    // Dependencies are set through the static inject methods.
  }

  public static void injectApi(AudioDownloader instance, FileDownloadApi fileDownloadApi) {
    instance.fileDownloadApi = fileDownloadApi;
  }
}
