package com.quavetia.stuckyi.presentation.editor.caption;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

/**
 * Static setters that write each dependency straight into an AutoCaptionFragment field. Check
 * which field each one sets, because it does not always match the method name.
 */
public final class CaptionFragmentInjector implements MembersInjector<AutoCaptionFragment> {
  public static void injectViewModel(AutoCaptionFragment instance,
      TextEditorViewModel editorTextViewModel) {
    instance.editorTextViewModel = editorTextViewModel;
  }

  /**
   * Sets frameThumbnailProvider, the VideoThumbnailCache.
   */
  public static void injectPlayer(AutoCaptionFragment instance,
      VideoThumbnailCache frameThumbnailProvider) {
    instance.frameThumbnailProvider = frameThumbnailProvider;
  }

  public static void injectTimelineViewModel(AutoCaptionFragment instance,
      EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectImageLoader(AutoCaptionFragment instance,
      k requestManager) {
    instance.requestManager = requestManager;
  }

  /**
   * Sets viewModel, the EditorViewModel3.
   */
  public static void injectTrackViewModel(AutoCaptionFragment instance,
      EditorViewModel3 viewModel) {
    instance.viewModel = viewModel;
  }
}
