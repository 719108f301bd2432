/*
 * Fills five fields of a SavedTemplateMainFragment. The first three setters mirror
 * TemplateConfigMembersInjector, with an AudioRepository in playerViewModel, a FilterRepository in
 * trackController and a StickerRepository in pipAdapter. The last two add a
 * TemplateEditDialogFragment holder and a MediaPickerViewModel. injectMembers asks each stored
 * provider for a value in declaration order and assigns it through the matching static setter.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.MembersInjector;

import unnamed.AudioRepository;
import unnamed.FilterRepository;
import unnamed.StickerRepository;
import unnamed.TemplateEditDialogFragment;

public final class TemplateEditorFragmentMembersInjector implements MembersInjector<SavedTemplateMainFragment> {
  private final Provider<AudioRepository> playerViewModelProvider;
  private final Provider<FilterRepository> trackControllerProvider;
  private final Provider<StickerRepository> pipAdapterProvider;
  private final Provider<LazyFragmentProvider<TemplateEditDialogFragment>> videoLoadDialogFragmentControllerProvider;
  private final Provider<MediaPickerViewModel> videoLoaderViewModelProvider;

  /**
   * Only stores the providers. A null provider is noticed only when injectMembers calls get() on
   * it.
   */
  public TemplateEditorFragmentMembersInjector(Provider<AudioRepository> playerViewModelProvider, Provider<FilterRepository> trackControllerProvider, Provider<StickerRepository> pipAdapterProvider, Provider<LazyFragmentProvider<TemplateEditDialogFragment>> videoLoadDialogFragmentControllerProvider, Provider<MediaPickerViewModel> videoLoaderViewModelProvider) {
    this.playerViewModelProvider = playerViewModelProvider;
    this.trackControllerProvider = trackControllerProvider;
    this.pipAdapterProvider = pipAdapterProvider;
    this.videoLoadDialogFragmentControllerProvider = videoLoadDialogFragmentControllerProvider;
    this.videoLoaderViewModelProvider = videoLoaderViewModelProvider;
  }

  @Override
  public void injectMembers(SavedTemplateMainFragment instance) {
    // Assignment goes one field at a time in this order. If a provider throws, the fields set
    // earlier keep their values and the later ones are left unchanged.
    injectPlayerViewModel(instance, playerViewModelProvider.get());
    injectTrackController(instance, trackControllerProvider.get());
    injectPipAdapter(instance, pipAdapterProvider.get());
    injectVideoLoadDialogFragmentController(instance, videoLoadDialogFragmentControllerProvider.get());
    injectVideoLoaderViewModel(instance, videoLoaderViewModelProvider.get());
  }

  /**
   * Same as the constructor, and it builds a new injector on every call.
   */
  public static TemplateEditorFragmentMembersInjector create(Provider<AudioRepository> playerViewModelProvider, Provider<FilterRepository> trackControllerProvider, Provider<StickerRepository> pipAdapterProvider, Provider<LazyFragmentProvider<TemplateEditDialogFragment>> videoLoadDialogFragmentControllerProvider, Provider<MediaPickerViewModel> videoLoaderViewModelProvider) {
    return new TemplateEditorFragmentMembersInjector(playerViewModelProvider, trackControllerProvider, pipAdapterProvider, videoLoadDialogFragmentControllerProvider, videoLoaderViewModelProvider);
  }

  public static void injectPlayerViewModel(SavedTemplateMainFragment instance, AudioRepository playerViewModel) {
    instance.playerViewModel = playerViewModel;
  }

  public static void injectTrackController(SavedTemplateMainFragment instance, FilterRepository trackController) {
    instance.trackController = trackController;
  }

  public static void injectPipAdapter(SavedTemplateMainFragment instance, StickerRepository pipAdapter) {
    instance.pipAdapter = pipAdapter;
  }

  /**
   * The holder's type is LazyFragmentProvider of TemplateEditDialogFragment, even though the field
   * name mentions video loading.
   */
  public static void injectVideoLoadDialogFragmentController(SavedTemplateMainFragment instance, LazyFragmentProvider<TemplateEditDialogFragment> videoLoadDialogFragmentController) {
    instance.videoLoadDialogFragmentController = videoLoadDialogFragmentController;
  }

  public static void injectVideoLoaderViewModel(SavedTemplateMainFragment instance, MediaPickerViewModel videoLoaderViewModel) {
    // The MediaPickerViewModel is stored in videoLoaderViewModel.
    instance.videoLoaderViewModel = videoLoaderViewModel;
  }
}
