package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;

import dagger.internal.Factory;

import unnamed.AudioRepository;
import unnamed.BackgroundRepository;
import unnamed.BridgeRepository;
import unnamed.ExpressionPackManager;
import unnamed.FilterRepository;
import unnamed.StickerRepository;
import unnamed.VoiceChangeRepository;
import unnamed.et5;

/**
 * Builds TemplateAssetDownloader with its no-argument constructor, then sets eight fields. Every
 * dependency arrives through a field, none through the constructor.
 */
public final class TemplateEditorFactory implements Factory<TemplateAssetDownloader> {
  private final et5<AudioRepository> audioRepositoryProvider;

  private final et5<StickerRepository> stickerRepositoryProvider;

  private final et5<BackgroundRepository> backgroundRepositoryProvider;

  private final et5<ContentDownloader> downloaderProvider;

  private final et5<FilterRepository> filterRepositoryProvider;

  private final et5<BridgeRepository> bridgeRepositoryProvider;

  private final et5<ExpressionPackManager> expressionPackManagerProvider;

  private final et5<VoiceChangeRepository> voiceChangeRepositoryProvider;

  /**
   * This only stores the providers. None of their get() methods runs until a
   * TemplateAssetDownloader is built.
   */
  public TemplateEditorFactory(et5<AudioRepository> audioRepositoryProvider,
      et5<StickerRepository> stickerRepositoryProvider, et5<BackgroundRepository> backgroundRepositoryProvider,
      et5<ContentDownloader> downloaderProvider, et5<FilterRepository> filterRepositoryProvider,
      et5<BridgeRepository> bridgeRepositoryProvider, et5<ExpressionPackManager> expressionPackManagerProvider,
      et5<VoiceChangeRepository> voiceChangeRepositoryProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.stickerRepositoryProvider = stickerRepositoryProvider;
    this.backgroundRepositoryProvider = backgroundRepositoryProvider;
    this.downloaderProvider = downloaderProvider;
    this.filterRepositoryProvider = filterRepositoryProvider;
    this.bridgeRepositoryProvider = bridgeRepositoryProvider;
    this.expressionPackManagerProvider = expressionPackManagerProvider;
    this.voiceChangeRepositoryProvider = voiceChangeRepositoryProvider;
  }

  @Override
  public TemplateAssetDownloader get() {
    // Each call builds a new TemplateAssetDownloader and calls get() on all eight providers again.
    // The factory keeps no instance.
    return provideInstance(audioRepositoryProvider, stickerRepositoryProvider, backgroundRepositoryProvider, downloaderProvider, filterRepositoryProvider, bridgeRepositoryProvider, expressionPackManagerProvider, voiceChangeRepositoryProvider);
  }

  public static TemplateEditorFactory create(et5<AudioRepository> audioRepositoryProvider,
      et5<StickerRepository> stickerRepositoryProvider, et5<BackgroundRepository> backgroundRepositoryProvider,
      et5<ContentDownloader> downloaderProvider, et5<FilterRepository> filterRepositoryProvider,
      et5<BridgeRepository> bridgeRepositoryProvider, et5<ExpressionPackManager> expressionPackManagerProvider,
      et5<VoiceChangeRepository> voiceChangeRepositoryProvider) {
    return new TemplateEditorFactory(audioRepositoryProvider, stickerRepositoryProvider, backgroundRepositoryProvider, downloaderProvider, filterRepositoryProvider, bridgeRepositoryProvider, expressionPackManagerProvider, voiceChangeRepositoryProvider);
  }

  public static TemplateAssetDownloader provideInstance(et5<AudioRepository> audioRepositoryProvider,
      et5<StickerRepository> stickerRepositoryProvider, et5<BackgroundRepository> backgroundRepositoryProvider,
      et5<ContentDownloader> downloaderProvider, et5<FilterRepository> filterRepositoryProvider,
      et5<BridgeRepository> bridgeRepositoryProvider, et5<ExpressionPackManager> expressionPackManagerProvider,
      et5<VoiceChangeRepository> voiceChangeRepositoryProvider) {
    // The fields are unset right after construction, so the constructor must not use any of them.
    // The instance is complete only after all eight setters below have run.
    TemplateAssetDownloader instance = new TemplateAssetDownloader();
    // The setters only assign fields, so their order here carries no meaning. Rearranging them
    // changes nothing.
    TemplateEditorMembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    TemplateEditorMembersInjector.injectStickerRepository(instance, stickerRepositoryProvider.get());
    TemplateEditorMembersInjector.injectBackgroundRepository(instance, backgroundRepositoryProvider.get());
    // The ContentDownloader ends up in the stickerDownloader field.
    TemplateEditorMembersInjector.injectDownloader(instance, downloaderProvider.get());
    TemplateEditorMembersInjector.injectFilterRepository(instance, filterRepositoryProvider.get());
    TemplateEditorMembersInjector.injectBridgeRepository(instance, bridgeRepositoryProvider.get());
    TemplateEditorMembersInjector.injectExpressionPackManager(instance, expressionPackManagerProvider.get());
    TemplateEditorMembersInjector.injectVoiceChangeRepository(instance, voiceChangeRepositoryProvider.get());
    return instance;
  }
}
