/*
 * Fills the five dependency fields of an AbstractPipEditorFragment or any subclass of it.
 * injectMembers reads one value from each provider held since construction and passes it to a
 * public static setter that assigns the matching field, so the fields must be reachable from this
 * package. Each setter can also be called alone to set one field.
 */
package com.quavetia.stuckyi.presentation.editor.pip;

import javax.inject.Provider;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.DimensionConverter;

public final class PipFragmentInjector implements MembersInjector<AbstractPipEditorFragment> {
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  /**
   * Yields a DimensionConverter, which injectTimeline writes into displayHelper.
   */
  private final Provider<DimensionConverter> displayHelperProvider;
  private final Provider<VideoThumbnailCache> frameThumbnailProviderProvider;
  private final Provider<EditorViewModel2> mediaViewModelProvider;
  private final Provider<PipTrimViewModel> pipViewModelProvider;

  public PipFragmentInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<DimensionConverter> displayHelperProvider, Provider<VideoThumbnailCache> frameThumbnailProviderProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<PipTrimViewModel> pipViewModelProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.displayHelperProvider = displayHelperProvider;
    this.frameThumbnailProviderProvider = frameThumbnailProviderProvider;
    this.mediaViewModelProvider = mediaViewModelProvider;
    this.pipViewModelProvider = pipViewModelProvider;
  }

  /**
   * Order: AnalyticsDispatcher, DimensionConverter, VideoThumbnailCache, EditorViewModel2,
   * PipTrimViewModel. A provider that throws stops the sequence, so the earlier fields are already
   * replaced and the later ones unchanged.
   */
  @Override
  public void injectMembers(AbstractPipEditorFragment instance) {
    injectSource(instance, analyticsExecutorProvider.get());
    injectTimeline(instance, displayHelperProvider.get());
    injectPlayer(instance, frameThumbnailProviderProvider.get());
    injectViewModel(instance, mediaViewModelProvider.get());
    injectStateViewModel(instance, pipViewModelProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the providers in the same order.
   */
  public static PipFragmentInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<DimensionConverter> displayHelperProvider, Provider<VideoThumbnailCache> frameThumbnailProviderProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<PipTrimViewModel> pipViewModelProvider) {
    return new PipFragmentInjector(analyticsExecutorProvider, displayHelperProvider, frameThumbnailProviderProvider, mediaViewModelProvider, pipViewModelProvider);
  }

  /**
   * injectSource stores the AnalyticsDispatcher into analyticsExecutor.
   */
  public static void injectSource(AbstractPipEditorFragment instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  /**
   * The name says timeline, but this sets displayHelper to the DimensionConverter.
   */
  public static void injectTimeline(AbstractPipEditorFragment instance,
      DimensionConverter displayHelper) {
    instance.displayHelper = displayHelper;
  }

  /**
   * The name says player, but this sets frameThumbnailProvider to the VideoThumbnailCache.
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
