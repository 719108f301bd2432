/*
 * Fills three fields of a TemplateEditFragment2 from stored providers, in a fixed order, through
 * static setters that can also be called alone. Go by the types, because the field names differ
 * from them: playerViewModel holds an AudioRepository, trackController a FilterRepository and
 * pipAdapter a StickerRepository.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.AudioRepository;
import unnamed.FilterRepository;
import unnamed.StickerRepository;

public final class TemplateConfigMembersInjector implements MembersInjector<TemplateEditFragment2> {
  private final Provider<AudioRepository> playerViewModelProvider;
  private final Provider<FilterRepository> trackControllerProvider;
  private final Provider<StickerRepository> pipAdapterProvider;

  public TemplateConfigMembersInjector(Provider<AudioRepository> playerViewModelProvider, Provider<FilterRepository> trackControllerProvider, Provider<StickerRepository> pipAdapterProvider) {
    this.playerViewModelProvider = playerViewModelProvider;
    this.trackControllerProvider = trackControllerProvider;
    this.pipAdapterProvider = pipAdapterProvider;
  }

  @Override
  public void injectMembers(TemplateEditFragment2 instance) {
    // Each provider is queried only at this point. If one throws, the fields assigned before it
    // stay set.
    injectPlayerViewModel(instance, playerViewModelProvider.get());
    injectTrackController(instance, trackControllerProvider.get());
    injectPipAdapter(instance, pipAdapterProvider.get());
  }

  public static TemplateConfigMembersInjector create(Provider<AudioRepository> playerViewModelProvider, Provider<FilterRepository> trackControllerProvider, Provider<StickerRepository> pipAdapterProvider) {
    return new TemplateConfigMembersInjector(playerViewModelProvider, trackControllerProvider, pipAdapterProvider);
  }

  /**
   * A null instance causes a NullPointerException here, and no null check is made on the value.
   */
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
