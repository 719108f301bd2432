/*
 * Builds a TextEditorViewModel from the Application and five further dependencies. newInstance
 * constructs the view model with the Application, then uses MediaViewModelInjector's static
 * setters to fill its favorite repository, sticker repository, TTS store, downloader and analytics
 * fields. Unlike the StoreSeeAll and ProjectEdit factories, it calls no init method after the
 * fields are set. Each get() resolves all six providers and returns a new instance.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.StickerRepository;
import unnamed.StoreFavoriteManager2;

public final class MediaViewModelFactory implements Factory<TextEditorViewModel> {
  private final Provider<Application> applicationProvider;

  /**
   * Provider names follow roles rather than types. repositoryProvider yields a
   * StoreFavoriteManager2, exporterProvider yields a StickerRepository, and settingsProvider
   * yields an AnalyticsDispatcher.
   */
  private final Provider<StoreFavoriteManager2> repositoryProvider;

  private final Provider<StickerRepository> exporterProvider;

  private final Provider<TtsUsageStore> ttsProvider;

  private final Provider<ContentDownloader> downloaderProvider;

  private final Provider<AnalyticsDispatcher> settingsProvider;

  public MediaViewModelFactory(Provider<Application> applicationProvider,
      Provider<StoreFavoriteManager2> repositoryProvider,
      Provider<StickerRepository> exporterProvider, Provider<TtsUsageStore> ttsProvider,
      Provider<ContentDownloader> downloaderProvider,
      Provider<AnalyticsDispatcher> settingsProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.exporterProvider = exporterProvider;
    this.ttsProvider = ttsProvider;
    this.downloaderProvider = downloaderProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public TextEditorViewModel get() {
    // Providers are passed on rather than values, so each one is resolved in newInstance.
    return newInstance(applicationProvider, repositoryProvider, exporterProvider, ttsProvider, downloaderProvider, settingsProvider);
  }

  public static MediaViewModelFactory create(Provider<Application> applicationProvider,
      Provider<StoreFavoriteManager2> repositoryProvider,
      Provider<StickerRepository> exporterProvider, Provider<TtsUsageStore> ttsProvider,
      Provider<ContentDownloader> downloaderProvider,
      Provider<AnalyticsDispatcher> settingsProvider) {
    return new MediaViewModelFactory(applicationProvider, repositoryProvider, exporterProvider, ttsProvider, downloaderProvider, settingsProvider);
  }

  public static TextEditorViewModel newInstance(Provider<Application> applicationProvider,
      Provider<StoreFavoriteManager2> repositoryProvider,
      Provider<StickerRepository> exporterProvider, Provider<TtsUsageStore> ttsProvider,
      Provider<ContentDownloader> downloaderProvider,
      Provider<AnalyticsDispatcher> settingsProvider) {
    // The Application is the only constructor argument. The other values are set on the instance
    // once it exists.
    TextEditorViewModel instance = new TextEditorViewModel(applicationProvider.get());
    // The setter order here differs from MediaViewModelInjector.injectMembers, which sets the
    // downloader before the exporter. Since every setter only writes a field, the order has no
    // effect on the result.
    MediaViewModelInjector.injectRepository(instance, repositoryProvider.get());
    MediaViewModelInjector.injectExporter(instance, exporterProvider.get());
    MediaViewModelInjector.injectTts(instance, ttsProvider.get());
    MediaViewModelInjector.injectDownloader(instance, downloaderProvider.get());
    MediaViewModelInjector.injectManager(instance, settingsProvider.get());
    return instance;
  }
}
