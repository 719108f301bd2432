/*
 * Fills the nine dependency fields of a TrackMotionFragment. Each provider passed to the
 * constructor is kept as given; when injectMembers runs, it reads one value from every provider
 * and hands it to a public static setter that writes the matching fragment field. The setters can
 * be called alone to assign a single field without an injector. Several share names with setters
 * in MotionFragmentInjector but write TrackMotionFragment fields, and injectImageLoader writes a
 * field with a different name.
 */
package com.quavetia.stuckyi.presentation.editor.motion;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.StickerViewModel2;

public final class TrackMotionFragmentInjector implements MembersInjector<TrackMotionFragment> {
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<EditorViewModel2> mediaViewModelProvider;
  private final Provider<PipTrimViewModel> pipViewModelProvider;
  private final Provider<RequestManager> glideRequestManagerProvider;
  private final Provider<SchemeRouter2> schemeDispatcherProvider;
  private final Provider<StickerViewModel2> stickerChooserViewModelProvider;
  private final Provider<StickerDownloadManager> stickerDownloadTaskLoaderProvider;
  /**
   * Despite its name this supplies a StickerTrimViewModel, which injectMotionViewModel stores into
   * editorViewModel.
   */
  private final Provider<StickerTrimViewModel> editorViewModelProvider;
  private final Provider<MotionViewModel> trackMotionViewModelProvider;

  /**
   * Only stores references; no provider is read here, so a provider that cannot yet deliver causes
   * no failure until injection.
   */
  public TrackMotionFragmentInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<PipTrimViewModel> pipViewModelProvider, Provider<RequestManager> glideRequestManagerProvider, Provider<SchemeRouter2> schemeDispatcherProvider, Provider<StickerViewModel2> stickerChooserViewModelProvider, Provider<StickerDownloadManager> stickerDownloadTaskLoaderProvider, Provider<StickerTrimViewModel> editorViewModelProvider, Provider<MotionViewModel> trackMotionViewModelProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.mediaViewModelProvider = mediaViewModelProvider;
    this.pipViewModelProvider = pipViewModelProvider;
    this.glideRequestManagerProvider = glideRequestManagerProvider;
    this.schemeDispatcherProvider = schemeDispatcherProvider;
    this.stickerChooserViewModelProvider = stickerChooserViewModelProvider;
    this.stickerDownloadTaskLoaderProvider = stickerDownloadTaskLoaderProvider;
    this.editorViewModelProvider = editorViewModelProvider;
    this.trackMotionViewModelProvider = trackMotionViewModelProvider;
  }

  /**
   * Assignment order follows the field list: AnalyticsDispatcher, EditorViewModel2,
   * PipTrimViewModel, RequestManager, SchemeRouter2, StickerViewModel2, StickerDownloadManager,
   * StickerTrimViewModel, MotionViewModel. If any provider throws, the fields before it are
   * already replaced and those after it keep their previous values.
   */
  @Override
  public void injectMembers(TrackMotionFragment instance) {
    injectSource(instance, analyticsExecutorProvider.get());
    injectViewModel(instance, mediaViewModelProvider.get());
    injectStateViewModel(instance, pipViewModelProvider.get());
    injectImageLoader(instance, glideRequestManagerProvider.get());
    injectScheme(instance, schemeDispatcherProvider.get());
    injectHandler(instance, stickerChooserViewModelProvider.get());
    injectDownloader(instance, stickerDownloadTaskLoaderProvider.get());
    injectMotionViewModel(instance, editorViewModelProvider.get());
    injectController(instance, trackMotionViewModelProvider.get());
  }

  /**
   * Static alternative to the constructor with identical parameters.
   */
  public static TrackMotionFragmentInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<PipTrimViewModel> pipViewModelProvider, Provider<RequestManager> glideRequestManagerProvider, Provider<SchemeRouter2> schemeDispatcherProvider, Provider<StickerViewModel2> stickerChooserViewModelProvider, Provider<StickerDownloadManager> stickerDownloadTaskLoaderProvider, Provider<StickerTrimViewModel> editorViewModelProvider, Provider<MotionViewModel> trackMotionViewModelProvider) {
    return new TrackMotionFragmentInjector(analyticsExecutorProvider, mediaViewModelProvider, pipViewModelProvider, glideRequestManagerProvider, schemeDispatcherProvider, stickerChooserViewModelProvider, stickerDownloadTaskLoaderProvider, editorViewModelProvider, trackMotionViewModelProvider);
  }

  /**
   * injectSource stores the AnalyticsDispatcher into analyticsExecutor.
   */
  public static void injectSource(TrackMotionFragment instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  /**
   * Sets mediaViewModel, the EditorViewModel2.
   */
  public static void injectViewModel(TrackMotionFragment instance,
      EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectStateViewModel(TrackMotionFragment instance, PipTrimViewModel pipViewModel) {
    instance.pipViewModel = pipViewModel;
  }

  /**
   * Writes glideRequestManager, whereas the same-named setter in MotionFragmentInjector writes
   * requestManager.
   */
  public static void injectImageLoader(TrackMotionFragment instance,
      RequestManager glideRequestManager) {
    instance.glideRequestManager = glideRequestManager;
  }

  public static void injectScheme(TrackMotionFragment instance, SchemeRouter2 schemeDispatcher) {
    instance.schemeDispatcher = schemeDispatcher;
  }

  /**
   * injectHandler stores the StickerViewModel2 as stickerChooserViewModel.
   */
  public static void injectHandler(TrackMotionFragment instance,
      StickerViewModel2 stickerChooserViewModel) {
    instance.stickerChooserViewModel = stickerChooserViewModel;
  }

  /**
   * Stores the StickerDownloadManager into stickerDownloadTaskLoader; this only assigns and starts
   * no work.
   */
  public static void injectDownloader(TrackMotionFragment instance,
      StickerDownloadManager stickerDownloadTaskLoader) {
    instance.stickerDownloadTaskLoader = stickerDownloadTaskLoader;
  }

  /**
   * The name says motion view model, but this sets editorViewModel to a StickerTrimViewModel; the
   * MotionViewModel goes through injectController instead.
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
