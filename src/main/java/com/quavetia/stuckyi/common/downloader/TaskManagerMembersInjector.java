/*
 * Writes a ContentDownloader into stickerDownloader and starts the loader thread. injectMembers
 * only runs the start step and sets no field, so injectTaskDependency must be called before it.
 */
package com.quavetia.stuckyi.common.downloader;

import dagger.MembersInjector;

public final class TaskManagerMembersInjector implements MembersInjector<StickerDownloadManager> {
  @Override
  public void injectMembers(StickerDownloadManager instance) {
    callInit(instance);
  }

  public static void injectTaskDependency(StickerDownloadManager instance, ContentDownloader task) {
    instance.stickerDownloader = task;
  }

  public static void callInit(StickerDownloadManager instance) {
    instance.startLoaderThread();
  }
}
