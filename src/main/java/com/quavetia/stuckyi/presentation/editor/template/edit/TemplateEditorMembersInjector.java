/*
 * Field injection for an existing TemplateAssetDownloader. Eight providers each feed one field
 * through a public static setter, and injectMembers reads every provider once and applies all
 * eight setters. TemplateEditorFactory reuses these setters after it constructs the downloader, so
 * changing a setter's target field affects both paths. No setter checks for null, and no further
 * call runs after the last setter.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;

import dagger.MembersInjector;

import unnamed.AudioRepository;
import unnamed.BackgroundRepository;
import unnamed.BridgeRepository;
import unnamed.ExpressionPackManager;
import unnamed.FilterRepository;
import unnamed.StickerRepository;
import unnamed.VoiceChangeRepository;

public final class TemplateEditorMembersInjector implements MembersInjector<TemplateAssetDownloader> {
  /**
   * One provider for each field of TemplateAssetDownloader, each read only in injectMembers.
   */
  private final Provider<AudioRepository> audioRepositoryProvider;
  private final Provider<BackgroundRepository> backgroundRepositoryProvider;
  private final Provider<BridgeRepository> bridgeRepositoryProvider;
  private final Provider<ExpressionPackManager> expressionPackManagerProvider;
  private final Provider<FilterRepository> filterRepositoryProvider;
  private final Provider<ContentDownloader> downloaderProvider;
  private final Provider<StickerRepository> stickerRepositoryProvider;
  private final Provider<VoiceChangeRepository> voiceChangeRepositoryProvider;

  /**
   * The argument order starts audio, background, bridge, which differs from the order in
   * TemplateEditorFactory; create keeps this same order.
   */
  public TemplateEditorMembersInjector(Provider<AudioRepository> audioRepositoryProvider, Provider<BackgroundRepository> backgroundRepositoryProvider, Provider<BridgeRepository> bridgeRepositoryProvider, Provider<ExpressionPackManager> expressionPackManagerProvider, Provider<FilterRepository> filterRepositoryProvider, Provider<ContentDownloader> downloaderProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<VoiceChangeRepository> voiceChangeRepositoryProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.backgroundRepositoryProvider = backgroundRepositoryProvider;
    this.bridgeRepositoryProvider = bridgeRepositoryProvider;
    this.expressionPackManagerProvider = expressionPackManagerProvider;
    this.filterRepositoryProvider = filterRepositoryProvider;
    this.downloaderProvider = downloaderProvider;
    this.stickerRepositoryProvider = stickerRepositoryProvider;
    this.voiceChangeRepositoryProvider = voiceChangeRepositoryProvider;
  }

  /**
   * Works on an instance that already exists and never constructs a TemplateAssetDownloader.
   */
  @Override
  public void injectMembers(TemplateAssetDownloader instance) {
    // Providers are read in declaration order. If one throws, the fields set before it stay set
    // and the later ones stay unset.
    injectAudioRepository(instance, audioRepositoryProvider.get());
    injectBackgroundRepository(instance, backgroundRepositoryProvider.get());
    injectBridgeRepository(instance, bridgeRepositoryProvider.get());
    injectExpressionPackManager(instance, expressionPackManagerProvider.get());
    injectFilterRepository(instance, filterRepositoryProvider.get());
    injectDownloader(instance, downloaderProvider.get());
    injectStickerRepository(instance, stickerRepositoryProvider.get());
    injectVoiceChangeRepository(instance, voiceChangeRepositoryProvider.get());
  }

  /**
   * Only stores the providers, and nothing is resolved until injectMembers runs.
   */
  public static TemplateEditorMembersInjector create(Provider<AudioRepository> audioRepositoryProvider, Provider<BackgroundRepository> backgroundRepositoryProvider, Provider<BridgeRepository> bridgeRepositoryProvider, Provider<ExpressionPackManager> expressionPackManagerProvider, Provider<FilterRepository> filterRepositoryProvider, Provider<ContentDownloader> downloaderProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<VoiceChangeRepository> voiceChangeRepositoryProvider) {
    return new TemplateEditorMembersInjector(audioRepositoryProvider, backgroundRepositoryProvider, bridgeRepositoryProvider, expressionPackManagerProvider, filterRepositoryProvider, downloaderProvider, stickerRepositoryProvider, voiceChangeRepositoryProvider);
  }

  /**
   * A direct assignment: a repeated call replaces the earlier repository, and a null is stored as
   * given.
   */
  public static void injectAudioRepository(TemplateAssetDownloader instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }

  public static void injectBackgroundRepository(TemplateAssetDownloader instance, BackgroundRepository backgroundRepository) {
    instance.backgroundRepository = backgroundRepository;
  }

  public static void injectBridgeRepository(TemplateAssetDownloader instance, BridgeRepository bridgeRepository) {
    instance.bridgeRepository = bridgeRepository;
  }

  /**
   * The ExpressionPackManager is written to expressionRepository, a field name that does not match
   * its type.
   */
  public static void injectExpressionPackManager(TemplateAssetDownloader instance, ExpressionPackManager expressionPackManager) {
    instance.expressionRepository = expressionPackManager;
  }

  public static void injectFilterRepository(TemplateAssetDownloader instance, FilterRepository filterRepository) {
    instance.filterRepository = filterRepository;
  }

  /**
   * The field written here is stickerDownloader, not a field named after ContentDownloader; look
   * for that name when tracing where the downloader is used.
   */
  public static void injectDownloader(TemplateAssetDownloader instance,
      ContentDownloader downloader) {
    instance.stickerDownloader = downloader;
  }

  public static void injectStickerRepository(TemplateAssetDownloader instance, StickerRepository stickerRepository) {
    instance.stickerRepository = stickerRepository;
  }

  public static void injectVoiceChangeRepository(TemplateAssetDownloader instance, VoiceChangeRepository voiceChangeRepository) {
    instance.voiceChangeRepository = voiceChangeRepository;
  }
}
