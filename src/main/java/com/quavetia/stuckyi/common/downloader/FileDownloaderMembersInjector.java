/*
 * Sets the FileDownloadApi field on a FileDownloader. injectMembers leaves the instance untouched,
 * so injectApi is the only setter shown.
 */
package com.quavetia.stuckyi.common.downloader;

import com.quavetia.stuckyi.data.api.FileDownloadApi;

import dagger.MembersInjector;

public final class FileDownloaderMembersInjector implements MembersInjector<FileDownloader> {
  @Override
  public void injectMembers(FileDownloader instance) {
    // Dependencies are set through the static inject methods.
  }

  public static void injectApi(FileDownloader instance, FileDownloadApi fileDownloadApi) {
    instance.fileDownloadApi = fileDownloadApi;
  }
}
