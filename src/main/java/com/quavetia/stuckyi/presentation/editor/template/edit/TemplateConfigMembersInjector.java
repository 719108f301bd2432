package com.quavetia.stuckyi.presentation.editor.template.edit;

import dagger.MembersInjector;

import unnamed.AudioRepository;
import unnamed.FilterRepository;
import unnamed.StickerRepository;

/**
 * Dagger calls these static setters on TemplateEditFragment2. The field names do not match the
 * repository types, so go by the parameter types.
 */
public final class TemplateConfigMembersInjector implements MembersInjector<TemplateEditFragment2> {
  public static void injectPlayerViewModel(TemplateEditFragment2 instance, AudioRepository playerViewModel) {
    instance.playerViewModel = playerViewModel;
  }

  public static void injectTrackController(TemplateEditFragment2 instance, FilterRepository trackController) {
    instance.trackController = trackController;
  }

  public static void injectPipAdapter(TemplateEditFragment2 instance, StickerRepository pipAdapter) {
    instance.pipAdapter = pipAdapter;
  }
}
