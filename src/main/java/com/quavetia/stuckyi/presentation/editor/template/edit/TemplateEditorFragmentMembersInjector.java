package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.MembersInjector;

import unnamed.AudioRepository;
import unnamed.FilterRepository;
import unnamed.StickerRepository;
import unnamed.TemplateEditDialogFragment;

/**
 * Dagger calls these static setters on SavedTemplateMainFragment. Each assigns one package-visible
 * field with no null check.
 */
public final class TemplateEditorFragmentMembersInjector implements MembersInjector<SavedTemplateMainFragment> {
  /**
   * playerViewModel holds an AudioRepository, trackController a FilterRepository and pipAdapter a
   * StickerRepository, so go by these types, not the names.
   */
  public static void injectPlayerViewModel(SavedTemplateMainFragment instance, AudioRepository playerViewModel) {
    instance.playerViewModel = playerViewModel;
  }

  public static void injectTrackController(SavedTemplateMainFragment instance, FilterRepository trackController) {
    instance.trackController = trackController;
  }

  public static void injectPipAdapter(SavedTemplateMainFragment instance, StickerRepository pipAdapter) {
    instance.pipAdapter = pipAdapter;
  }

  public static void injectVideoLoadDialogFragmentController(SavedTemplateMainFragment instance, LazyFragmentProvider<TemplateEditDialogFragment> videoLoadDialogFragmentController) {
    instance.videoLoadDialogFragmentController = videoLoadDialogFragmentController;
  }

  public static void injectVideoLoaderViewModel(SavedTemplateMainFragment instance, MediaPickerViewModel videoLoaderViewModel) {
    instance.videoLoaderViewModel = videoLoaderViewModel;
  }
}
