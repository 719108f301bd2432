package com.quavetia.stuckyi.presentation.editor.motion;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.StickerViewModel2;

/**
 * Static setters that write each dependency straight into a TrackMotionFragment field. The field
 * each one sets follows the parameter name, which does not always match the method name.
 */
public final class TrackMotionFragmentInjector implements MembersInjector<TrackMotionFragment> {
  public static void injectSource(TrackMotionFragment instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectViewModel(TrackMotionFragment instance,
      EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectStateViewModel(TrackMotionFragment instance, PipTrimViewModel pipViewModel) {
    instance.pipViewModel = pipViewModel;
  }

  public static void injectImageLoader(TrackMotionFragment instance,
      k glideRequestManager) {
    instance.glideRequestManager = glideRequestManager;
  }

  public static void injectScheme(TrackMotionFragment instance, SchemeRouter2 schemeDispatcher) {
    instance.schemeDispatcher = schemeDispatcher;
  }

  /**
   * injectHandler sets stickerChooserViewModel, the StickerViewModel2.
   */
  public static void injectHandler(TrackMotionFragment instance,
      StickerViewModel2 stickerChooserViewModel) {
    instance.stickerChooserViewModel = stickerChooserViewModel;
  }

  public static void injectDownloader(TrackMotionFragment instance,
      StickerDownloadManager stickerDownloadTaskLoader) {
    instance.stickerDownloadTaskLoader = stickerDownloadTaskLoader;
  }

  /**
   * This sets editorViewModel to a StickerTrimViewModel. The MotionViewModel is set through
   * injectController.
   */
  public static void injectMotionViewModel(TrackMotionFragment instance,
      StickerTrimViewModel editorViewModel) {
    instance.editorViewModel = editorViewModel;
  }

  public static void injectController(TrackMotionFragment instance,
      MotionViewModel trackMotionViewModel) {
    instance.trackMotionViewModel = trackMotionViewModel;
  }
}
