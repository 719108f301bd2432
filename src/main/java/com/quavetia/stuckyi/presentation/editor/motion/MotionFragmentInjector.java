/*
 * Fills the six dependency fields of a TrackMotionMenuFragment. injectMembers takes one value from
 * each provider held since construction and passes it to a public static setter that assigns the
 * matching fragment field. Any single field can also be set through its setter without creating
 * the injector.
 */
package com.quavetia.stuckyi.presentation.editor.motion;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;

import dagger.MembersInjector;

import unnamed.StickerViewModel2;

public final class MotionFragmentInjector implements MembersInjector<TrackMotionMenuFragment> {
  /**
   * Providers are stored as given; none is read until injectMembers runs.
   */
  private final Provider<EditorViewModel2> mediaViewModelProvider;
  private final Provider<PipTrimViewModel> pipViewModelProvider;
  private final Provider<RequestManager> requestManagerProvider;
  private final Provider<SchemeRouter2> schemeDispatcherProvider;
  private final Provider<StickerViewModel2> stickerChooserViewModelProvider;
  private final Provider<MotionViewModel> trackMotionViewModelProvider;

  public MotionFragmentInjector(Provider<EditorViewModel2> mediaViewModelProvider, Provider<PipTrimViewModel> pipViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeDispatcherProvider, Provider<StickerViewModel2> stickerChooserViewModelProvider, Provider<MotionViewModel> trackMotionViewModelProvider) {
    this.mediaViewModelProvider = mediaViewModelProvider;
    this.pipViewModelProvider = pipViewModelProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.schemeDispatcherProvider = schemeDispatcherProvider;
    this.stickerChooserViewModelProvider = stickerChooserViewModelProvider;
    this.trackMotionViewModelProvider = trackMotionViewModelProvider;
  }

  /**
   * Assignment order: EditorViewModel2, PipTrimViewModel, RequestManager, SchemeRouter2,
   * StickerViewModel2, MotionViewModel. A provider that throws stops the sequence, leaving the
   * earlier fields already replaced and the later ones as they were.
   */
  @Override
  public void injectMembers(TrackMotionMenuFragment instance) {
    injectViewModel(instance, mediaViewModelProvider.get());
    injectStateViewModel(instance, pipViewModelProvider.get());
    injectImageLoader(instance, requestManagerProvider.get());
    injectScheme(instance, schemeDispatcherProvider.get());
    injectHandler(instance, stickerChooserViewModelProvider.get());
    injectController(instance, trackMotionViewModelProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the providers in the same order.
   */
  public static MotionFragmentInjector create(Provider<EditorViewModel2> mediaViewModelProvider, Provider<PipTrimViewModel> pipViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeDispatcherProvider, Provider<StickerViewModel2> stickerChooserViewModelProvider, Provider<MotionViewModel> trackMotionViewModelProvider) {
    return new MotionFragmentInjector(mediaViewModelProvider, pipViewModelProvider, requestManagerProvider, schemeDispatcherProvider, stickerChooserViewModelProvider, trackMotionViewModelProvider);
  }

  /**
   * Despite the general name, this sets only mediaViewModel, the EditorViewModel2.
   */
  public static void injectViewModel(TrackMotionMenuFragment instance,
      EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectStateViewModel(TrackMotionMenuFragment instance, PipTrimViewModel pipViewModel) {
    instance.pipViewModel = pipViewModel;
  }

  public static void injectImageLoader(TrackMotionMenuFragment instance,
      RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  public static void injectScheme(TrackMotionMenuFragment instance, SchemeRouter2 schemeDispatcher) {
    instance.schemeDispatcher = schemeDispatcher;
  }

  /**
   * injectHandler assigns the StickerViewModel2 to stickerChooserViewModel.
   */
  public static void injectHandler(TrackMotionMenuFragment instance,
      StickerViewModel2 stickerChooserViewModel) {
    instance.stickerChooserViewModel = stickerChooserViewModel;
  }

  /**
   * injectController assigns the MotionViewModel to trackMotionViewModel;
   * TrackMotionFragmentInjector has a setter of the same name for its own fragment type.
   */
  public static void injectController(TrackMotionMenuFragment instance,
      MotionViewModel trackMotionViewModel) {
    instance.trackMotionViewModel = trackMotionViewModel;
  }
}
