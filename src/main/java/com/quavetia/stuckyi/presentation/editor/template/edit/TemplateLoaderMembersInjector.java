package com.quavetia.stuckyi.presentation.editor.template.edit;

import dagger.MembersInjector;

import unnamed.BackgroundRepository;
import unnamed.BridgeRepository;
import unnamed.ExpressionPackManager;
import unnamed.StickerRepository;
import unnamed.VoiceChangeRepository;

/**
 * Dagger calls these static setters to fill TemplateLoader's fields. The fields must stay visible
 * within this package, or these assignments will not compile.
 */
public final class TemplateLoaderMembersInjector implements MembersInjector<TemplateLoader> {
  /**
   * Assignment only, with no null check, so a null argument leaves the field null.
   */
  public static void injectBackgroundHelper(TemplateLoader instance, BackgroundRepository backgroundHelper) {
    instance.backgroundHelper = backgroundHelper;
  }

  public static void injectBridgeRepository(TemplateLoader instance, BridgeRepository bridgeRepository) {
    instance.bridgeRepository = bridgeRepository;
  }

  public static void injectContentStore(TemplateLoader instance, ExpressionPackManager contentStore) {
    instance.contentStore = contentStore;
  }

  public static void injectAnimationSource(TemplateLoader instance, StickerRepository animationSource) {
    instance.animationSource = animationSource;
  }

  public static void injectAssetVersionSource(TemplateLoader instance, VoiceChangeRepository assetVersionSource) {
    instance.assetVersionSource = assetVersionSource;
  }
}
