/*
 * Fills five fields of a TemplateLoader through static setters, after the TemplateLoader has been
 * constructed. injectMembers asks each stored provider for a value in a fixed order and assigns
 * it. The field names do not match the types: backgroundHelper holds a BackgroundRepository,
 * contentStore an ExpressionPackManager, animationSource a StickerRepository and
 * assetVersionSource a VoiceChangeRepository.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.BackgroundRepository;
import unnamed.BridgeRepository;
import unnamed.ExpressionPackManager;
import unnamed.StickerRepository;
import unnamed.VoiceChangeRepository;

public final class TemplateLoaderMembersInjector implements MembersInjector<TemplateLoader> {
  private final Provider<BackgroundRepository> backgroundHelperProvider;
  private final Provider<BridgeRepository> bridgeRepositoryProvider;
  private final Provider<ExpressionPackManager> contentStoreProvider;
  private final Provider<StickerRepository> animationSourceProvider;
  private final Provider<VoiceChangeRepository> assetVersionSourceProvider;

  /**
   * Only stores the providers. Nothing is resolved until injectMembers runs.
   */
  public TemplateLoaderMembersInjector(Provider<BackgroundRepository> backgroundHelperProvider, Provider<BridgeRepository> bridgeRepositoryProvider, Provider<ExpressionPackManager> contentStoreProvider, Provider<StickerRepository> animationSourceProvider, Provider<VoiceChangeRepository> assetVersionSourceProvider) {
    this.backgroundHelperProvider = backgroundHelperProvider;
    this.bridgeRepositoryProvider = bridgeRepositoryProvider;
    this.contentStoreProvider = contentStoreProvider;
    this.animationSourceProvider = animationSourceProvider;
    this.assetVersionSourceProvider = assetVersionSourceProvider;
  }

  @Override
  public void injectMembers(TemplateLoader instance) {
    // Assignment goes one field at a time in this order. If a provider throws, the fields set
    // before it stay set and the later ones are left as they were.
    injectBackgroundHelper(instance, backgroundHelperProvider.get());
    injectBridgeRepository(instance, bridgeRepositoryProvider.get());
    injectContentStore(instance, contentStoreProvider.get());
    injectAnimationSource(instance, animationSourceProvider.get());
    injectAssetVersionSource(instance, assetVersionSourceProvider.get());
  }

  /**
   * Same as the constructor, and it builds a new injector on every call.
   */
  public static TemplateLoaderMembersInjector create(Provider<BackgroundRepository> backgroundHelperProvider, Provider<BridgeRepository> bridgeRepositoryProvider, Provider<ExpressionPackManager> contentStoreProvider, Provider<StickerRepository> animationSourceProvider, Provider<VoiceChangeRepository> assetVersionSourceProvider) {
    return new TemplateLoaderMembersInjector(backgroundHelperProvider, bridgeRepositoryProvider, contentStoreProvider, animationSourceProvider, assetVersionSourceProvider);
  }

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
    // The StickerRepository is stored in animationSource, so code that reads animationSource is
    // reading the sticker repository.
    instance.animationSource = animationSource;
  }

  public static void injectAssetVersionSource(TemplateLoader instance, VoiceChangeRepository assetVersionSource) {
    instance.assetVersionSource = assetVersionSource;
  }
}
