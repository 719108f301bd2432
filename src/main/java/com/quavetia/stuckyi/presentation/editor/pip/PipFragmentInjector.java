package com.quavetia.stuckyi.presentation.editor.pip;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.DimensionConverter;

/**
 * Static setters that write each dependency straight into an AbstractPipEditorFragment field, with
 * no null checks.
 */
public final class PipFragmentInjector implements MembersInjector<AbstractPipEditorFragment> {
  public static void injectSource(AbstractPipEditorFragment instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  /**
   * injectTimeline sets displayHelper.
   */
  public static void injectTimeline(AbstractPipEditorFragment instance,
      DimensionConverter displayHelper) {
    instance.displayHelper = displayHelper;
  }

  /**
   * injectPlayer sets frameThumbnailProvider, the VideoThumbnailCache.
   */
  public static void injectPlayer(AbstractPipEditorFragment instance,
      VideoThumbnailCache frameThumbnailProvider) {
    instance.frameThumbnailProvider = frameThumbnailProvider;
  }

  public static void injectViewModel(AbstractPipEditorFragment instance,
      EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectStateViewModel(AbstractPipEditorFragment instance,
      PipTrimViewModel pipViewModel) {
    instance.pipViewModel = pipViewModel;
  }
}
