/*
 * Fills the nine injectable fields of a TtsEditorFragment: an analytics dispatcher, a
 * WaveformCache, two editor view models, a VideoThumbnailCache, the Glide RequestManager, lazy
 * providers for the info and progress dialogs, and the TtsViewModel. injectMembers resolves each
 * provider once, in declaration order, and writes the value through a static setter. Several
 * setter and parameter names differ from the field they write. When tracing where a value lands,
 * read the assignment line rather than the name.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.WaveformCache;

public final class TtsFragmentMembersInjector implements MembersInjector<TtsEditorFragment> {
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  /**
   * Supplies the WaveformCache that injectLoader stores in the fragment's waveformCache field.
   */
  private final Provider<WaveformCache> eventLoggerProvider;
  private final Provider<TextEditorViewModel> editorTextViewModelProvider;
  /**
   * Supplies the VideoThumbnailCache that injectCodecSession stores in videoThumbnailCache.
   */
  private final Provider<VideoThumbnailCache> mediaCodecFactoryProvider;
  private final Provider<EditorViewModel2> mediaViewModelProvider;
  private final Provider<RequestManager> requestManagerProvider;
  /**
   * Supplies the LazyFragmentProvider for TtsInfoDialog, which ends up in guideDialogController.
   */
  private final Provider<LazyFragmentProvider<TtsInfoDialog>> guideDialogProviderProvider;
  private final Provider<LazyFragmentProvider<TtsProgressDialog>> progressDialogProviderProvider;
  private final Provider<TtsViewModel> ttsViewModelProvider;

  public TtsFragmentMembersInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<WaveformCache> eventLoggerProvider, Provider<TextEditorViewModel> editorTextViewModelProvider, Provider<VideoThumbnailCache> mediaCodecFactoryProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<LazyFragmentProvider<TtsInfoDialog>> guideDialogProviderProvider, Provider<LazyFragmentProvider<TtsProgressDialog>> progressDialogProviderProvider, Provider<TtsViewModel> ttsViewModelProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.eventLoggerProvider = eventLoggerProvider;
    this.editorTextViewModelProvider = editorTextViewModelProvider;
    this.mediaCodecFactoryProvider = mediaCodecFactoryProvider;
    this.mediaViewModelProvider = mediaViewModelProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.guideDialogProviderProvider = guideDialogProviderProvider;
    this.progressDialogProviderProvider = progressDialogProviderProvider;
    this.ttsViewModelProvider = ttsViewModelProvider;
  }

  @Override
  public void injectMembers(TtsEditorFragment instance) {
    // Order matters only when something fails. If a provider throws, the fields set on earlier
    // lines remain and the later ones stay unset. The TtsViewModel is resolved last.
    injectManager(instance, analyticsExecutorProvider.get());
    injectLoader(instance, eventLoggerProvider.get());
    injectPlaybackViewModel(instance, editorTextViewModelProvider.get());
    injectCodecSession(instance, mediaCodecFactoryProvider.get());
    injectEditViewModel(instance, mediaViewModelProvider.get());
    injectPreferences(instance, requestManagerProvider.get());
    injectTrackHolder(instance, guideDialogProviderProvider.get());
    injectPlayerHolder(instance, progressDialogProviderProvider.get());
    injectViewModel(instance, ttsViewModelProvider.get());
  }

  public static TtsFragmentMembersInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<WaveformCache> eventLoggerProvider, Provider<TextEditorViewModel> editorTextViewModelProvider, Provider<VideoThumbnailCache> mediaCodecFactoryProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<LazyFragmentProvider<TtsInfoDialog>> guideDialogProviderProvider, Provider<LazyFragmentProvider<TtsProgressDialog>> progressDialogProviderProvider, Provider<TtsViewModel> ttsViewModelProvider) {
    return new TtsFragmentMembersInjector(analyticsExecutorProvider, eventLoggerProvider, editorTextViewModelProvider, mediaCodecFactoryProvider, mediaViewModelProvider, requestManagerProvider, guideDialogProviderProvider, progressDialogProviderProvider, ttsViewModelProvider);
  }

  public static void injectManager(TtsEditorFragment instance,
      AnalyticsDispatcher analyticsExecutor) {
    // Stores the dispatcher as given, so a second injection replaces it.
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectLoader(TtsEditorFragment instance, WaveformCache eventLogger) {
    // The parameter is named eventLogger but holds the WaveformCache, which is written to
    // waveformCache.
    instance.waveformCache = eventLogger;
  }

  public static void injectPlaybackViewModel(TtsEditorFragment instance,
      TextEditorViewModel editorTextViewModel) {
    // The TextEditorViewModel reaches editorTextViewModel through injectPlaybackViewModel.
    instance.editorTextViewModel = editorTextViewModel;
  }

  public static void injectCodecSession(TtsEditorFragment instance,
      VideoThumbnailCache mediaCodecFactory) {
    // Stores the thumbnail cache in videoThumbnailCache, whatever the setter's name suggests.
    instance.videoThumbnailCache = mediaCodecFactory;
  }

  public static void injectEditViewModel(TtsEditorFragment instance,
      EditorViewModel2 mediaViewModel) {
    // The EditorViewModel2 is kept in the mediaViewModel field.
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectPreferences(TtsEditorFragment instance,
      RequestManager requestManager) {
    // Despite its name, injectPreferences sets the Glide RequestManager field.
    instance.requestManager = requestManager;
  }

  public static void injectTrackHolder(TtsEditorFragment instance,
      LazyFragmentProvider<TtsInfoDialog> guideDialogProvider) {
    // The info-dialog provider goes into guideDialogController. The fragment receives a
    // LazyFragmentProvider, not a dialog instance.
    instance.guideDialogController = guideDialogProvider;
  }

  public static void injectPlayerHolder(TtsEditorFragment instance,
      LazyFragmentProvider<TtsProgressDialog> progressDialogProvider) {
    // The progress-dialog provider goes into progressDialogController.
    instance.progressDialogController = progressDialogProvider;
  }

  public static void injectViewModel(TtsEditorFragment instance, TtsViewModel ttsViewModel) {
    // Plain assignment, like every setter here, and nothing is null-checked.
    instance.ttsViewModel = ttsViewModel;
  }
}
