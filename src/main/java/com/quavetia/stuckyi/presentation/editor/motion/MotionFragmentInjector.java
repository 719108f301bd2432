package com.quavetia.stuckyi.presentation.editor.motion;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;

import dagger.MembersInjector;

import unnamed.StickerViewModel2;

/**
 * These are the same setters as for TrackMotionFragment, but for TrackMotionMenuFragment. There is
 * no analytics executor, downloader or StickerTrimViewModel.
 */
public final class MotionFragmentInjector implements MembersInjector<TrackMotionMenuFragment> {
  public static void injectViewModel(TrackMotionMenuFragment instance,
      EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectStateViewModel(TrackMotionMenuFragment instance, PipTrimViewModel pipViewModel) {
    instance.pipViewModel = pipViewModel;
  }

  public static void injectImageLoader(TrackMotionMenuFragment instance,
      k requestManager) {
    instance.requestManager = requestManager;
  }

  public static void injectScheme(TrackMotionMenuFragment instance, SchemeRouter2 schemeDispatcher) {
    instance.schemeDispatcher = schemeDispatcher;
  }

  public static void injectHandler(TrackMotionMenuFragment instance,
      StickerViewModel2 stickerChooserViewModel) {
    instance.stickerChooserViewModel = stickerChooserViewModel;
  }

  /**
   * Sets trackMotionViewModel, the MotionViewModel instance.
   */
  public static void injectController(TrackMotionMenuFragment instance,
      MotionViewModel trackMotionViewModel) {
    instance.trackMotionViewModel = trackMotionViewModel;
  }
}
