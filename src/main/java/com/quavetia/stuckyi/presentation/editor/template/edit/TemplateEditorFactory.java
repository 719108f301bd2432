/*
 * Builds a TemplateAssetDownloader with its no-argument constructor, then fills eight fields
 * through the static setters of TemplateEditorMembersInjector. These cover the audio, sticker,
 * background, filter, bridge and voice change repositories, an expression pack manager and a
 * ContentDownloader. get() hands the providers to provideInstance, which reads each one once, so
 * every get() returns a new instance with all eight fields set. Unlike TemplateEditProviderFactory
 * in this package, no initialising call follows the setters: the instance is returned as soon as
 * the last field is set.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;

import dagger.internal.Factory;

import unnamed.AudioRepository;
import unnamed.BackgroundRepository;
import unnamed.BridgeRepository;
import unnamed.ExpressionPackManager;
import unnamed.FilterRepository;
import unnamed.StickerRepository;
import unnamed.VoiceChangeRepository;

public final class TemplateEditorFactory implements Factory<TemplateAssetDownloader> {
  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<StickerRepository> stickerRepositoryProvider;

  private final Provider<BackgroundRepository> backgroundRepositoryProvider;

  private final Provider<ContentDownloader> downloaderProvider;

  private final Provider<FilterRepository> filterRepositoryProvider;

  private final Provider<BridgeRepository> bridgeRepositoryProvider;

  private final Provider<ExpressionPackManager> expressionPackManagerProvider;

  private final Provider<VoiceChangeRepository> voiceChangeRepositoryProvider;

  /**
   * The parameter order here (audio, sticker, background, downloader and so on) differs from the
   * constructor of TemplateEditorMembersInjector, which starts audio, background, bridge.
   * Providers therefore cannot be forwarded between the two by position.
   */
  public TemplateEditorFactory(Provider<AudioRepository> audioRepositoryProvider,
      Provider<StickerRepository> stickerRepositoryProvider, Provider<BackgroundRepository> backgroundRepositoryProvider,
      Provider<ContentDownloader> downloaderProvider, Provider<FilterRepository> filterRepositoryProvider,
      Provider<BridgeRepository> bridgeRepositoryProvider, Provider<ExpressionPackManager> expressionPackManagerProvider,
      Provider<VoiceChangeRepository> voiceChangeRepositoryProvider) {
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
    // Forwards the Provider objects, so each is resolved inside provideInstance on every get().
    return provideInstance(audioRepositoryProvider, stickerRepositoryProvider, backgroundRepositoryProvider, downloaderProvider, filterRepositoryProvider, bridgeRepositoryProvider, expressionPackManagerProvider, voiceChangeRepositoryProvider);
  }

  /**
   * Only stores the providers.
   */
  public static TemplateEditorFactory create(Provider<AudioRepository> audioRepositoryProvider,
      Provider<StickerRepository> stickerRepositoryProvider, Provider<BackgroundRepository> backgroundRepositoryProvider,
      Provider<ContentDownloader> downloaderProvider, Provider<FilterRepository> filterRepositoryProvider,
      Provider<BridgeRepository> bridgeRepositoryProvider, Provider<ExpressionPackManager> expressionPackManagerProvider,
      Provider<VoiceChangeRepository> voiceChangeRepositoryProvider) {
    return new TemplateEditorFactory(audioRepositoryProvider, stickerRepositoryProvider, backgroundRepositoryProvider, downloaderProvider, filterRepositoryProvider, bridgeRepositoryProvider, expressionPackManagerProvider, voiceChangeRepositoryProvider);
  }

  /**
   * Static and needs no instance: a caller holding the eight providers gets the same kind of
   * result as get() does.
   */
  public static TemplateAssetDownloader provideInstance(Provider<AudioRepository> audioRepositoryProvider,
      Provider<StickerRepository> stickerRepositoryProvider, Provider<BackgroundRepository> backgroundRepositoryProvider,
      Provider<ContentDownloader> downloaderProvider, Provider<FilterRepository> filterRepositoryProvider,
      Provider<BridgeRepository> bridgeRepositoryProvider, Provider<ExpressionPackManager> expressionPackManagerProvider,
      Provider<VoiceChangeRepository> voiceChangeRepositoryProvider) {
    // The constructor takes no arguments and every dependency arrives through a setter below, so
    // the fields are unset between this line and the setters.
    TemplateAssetDownloader instance = new TemplateAssetDownloader();
    TemplateEditorMembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    TemplateEditorMembersInjector.injectStickerRepository(instance, stickerRepositoryProvider.get());
    TemplateEditorMembersInjector.injectBackgroundRepository(instance, backgroundRepositoryProvider.get());
    // The ContentDownloader ends up in the field stickerDownloader of the downloader object.
    TemplateEditorMembersInjector.injectDownloader(instance, downloaderProvider.get());
    TemplateEditorMembersInjector.injectFilterRepository(instance, filterRepositoryProvider.get());
    TemplateEditorMembersInjector.injectBridgeRepository(instance, bridgeRepositoryProvider.get());
    TemplateEditorMembersInjector.injectExpressionPackManager(instance, expressionPackManagerProvider.get());
    TemplateEditorMembersInjector.injectVoiceChangeRepository(instance, voiceChangeRepositoryProvider.get());
    // Returned right after the eighth setter. If any provider above throws, the instance is not
    // returned.
    return instance;
  }
}
