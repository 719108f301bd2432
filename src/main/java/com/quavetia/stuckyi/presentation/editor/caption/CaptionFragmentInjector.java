/*
 * Fills the five dependency fields of an AutoCaptionFragment. injectMembers reads one value from
 * each provider held since construction and passes it to a public static setter, which writes the
 * matching fragment field directly. The setters can also be called alone to assign a single field
 * without creating the injector.
 */
package com.quavetia.stuckyi.presentation.editor.caption;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

public final class CaptionFragmentInjector implements MembersInjector<AutoCaptionFragment> {
  /**
   * Each provider is read once per injectMembers call; whether that yields a shared or a fresh
   * object is up to the provider.
   */
  private final Provider<TextEditorViewModel> editorTextViewModelProvider;
  private final Provider<VideoThumbnailCache> frameThumbnailProviderProvider;
  private final Provider<EditorViewModel2> mediaViewModelProvider;
  private final Provider<RequestManager> requestManagerProvider;
  private final Provider<EditorViewModel3> viewModelProvider;

  public CaptionFragmentInjector(Provider<TextEditorViewModel> editorTextViewModelProvider, Provider<VideoThumbnailCache> frameThumbnailProviderProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<EditorViewModel3> viewModelProvider) {
    this.editorTextViewModelProvider = editorTextViewModelProvider;
    this.frameThumbnailProviderProvider = frameThumbnailProviderProvider;
    this.mediaViewModelProvider = mediaViewModelProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.viewModelProvider = viewModelProvider;
  }

  /**
   * Fields are set in a fixed order: TextEditorViewModel, VideoThumbnailCache, EditorViewModel2,
   * RequestManager, EditorViewModel3. If a provider throws partway, the fields before it already
   * hold their new values and the rest keep what they had.
   */
  @Override
  public void injectMembers(AutoCaptionFragment instance) {
    injectViewModel(instance, editorTextViewModelProvider.get());
    injectPlayer(instance, frameThumbnailProviderProvider.get());
    injectTimelineViewModel(instance, mediaViewModelProvider.get());
    injectImageLoader(instance, requestManagerProvider.get());
    injectTrackViewModel(instance, viewModelProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the providers in the same order.
   */
  public static CaptionFragmentInjector create(Provider<TextEditorViewModel> editorTextViewModelProvider, Provider<VideoThumbnailCache> frameThumbnailProviderProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<EditorViewModel3> viewModelProvider) {
    return new CaptionFragmentInjector(editorTextViewModelProvider, frameThumbnailProviderProvider, mediaViewModelProvider, requestManagerProvider, viewModelProvider);
  }

  public static void injectViewModel(AutoCaptionFragment instance,
      TextEditorViewModel editorTextViewModel) {
    instance.editorTextViewModel = editorTextViewModel;
  }

  /**
   * Despite its name this stores the VideoThumbnailCache into frameThumbnailProvider; nothing else
   * is touched.
   */
  public static void injectPlayer(AutoCaptionFragment instance,
      VideoThumbnailCache frameThumbnailProvider) {
    instance.frameThumbnailProvider = frameThumbnailProvider;
  }

  public static void injectTimelineViewModel(AutoCaptionFragment instance,
      EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  /**
   * injectImageLoader assigns the RequestManager to the fragment's requestManager field.
   */
  public static void injectImageLoader(AutoCaptionFragment instance,
      RequestManager requestManager) {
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
