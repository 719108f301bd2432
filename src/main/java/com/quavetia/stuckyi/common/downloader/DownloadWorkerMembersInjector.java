/*
 * Static setters that write a ZipDownloadLoader's fields. injectMembers is empty, so only these
 * static methods change the instance.
 */
package com.quavetia.stuckyi.common.downloader;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.UserAgentBuilder;

public final class DownloadWorkerMembersInjector implements MembersInjector<ZipDownloadLoader> {
  @Override
  public void injectMembers(ZipDownloadLoader instance) {
    // Dependencies are set through the static inject methods.
  }

  /**
   * The UserAgentBuilder is stored in the field named stuckyiDeviceInfo.
   */
  public static void injectSettings(ZipDownloadLoader instance, UserAgentBuilder stuckyiDeviceInfo) {
    instance.stuckyiDeviceInfo = stuckyiDeviceInfo;
  }

  public static void injectLocalData(ZipDownloadLoader instance, ApiPrefs localStore) {
    instance.localStore = localStore;
  }

  /**
   * The FileDownloader is stored in the field named zipDownloader.
   */
  public static void injectDownloader(ZipDownloadLoader instance, FileDownloader zipDownloader) {
    instance.zipDownloader = zipDownloader;
  }
}
