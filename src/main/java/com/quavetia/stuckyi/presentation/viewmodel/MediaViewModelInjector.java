/*
 * Assigns five dependencies to a TextEditorViewModel: a StoreFavoriteManager2, a
 * ContentDownloader, a StickerRepository, a TtsUsageStore and an AnalyticsDispatcher.
 * injectMembers resolves each provider and passes the value to a static setter that writes one
 * field. MediaViewModelFactory.newInstance reuses those setters after it constructs the instance.
 * No follow-up method is invoked, so injection ends with the last field write.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.StickerRepository;
import unnamed.StoreFavoriteManager2;

public final class MediaViewModelInjector implements MembersInjector<TextEditorViewModel> {
  private final Provider<StoreFavoriteManager2> repositoryProvider;
  private final Provider<ContentDownloader> downloaderProvider;
  private final Provider<StickerRepository> exporterProvider;
  private final Provider<TtsUsageStore> ttsProvider;
  private final Provider<AnalyticsDispatcher> managerProvider;

  public MediaViewModelInjector(Provider<StoreFavoriteManager2> repositoryProvider, Provider<ContentDownloader> downloaderProvider, Provider<StickerRepository> exporterProvider, Provider<TtsUsageStore> ttsProvider, Provider<AnalyticsDispatcher> managerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.downloaderProvider = downloaderProvider;
    this.exporterProvider = exporterProvider;
    this.ttsProvider = ttsProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public void injectMembers(TextEditorViewModel instance) {
    injectRepository(instance, repositoryProvider.get());
    injectDownloader(instance, downloaderProvider.get());
    injectExporter(instance, exporterProvider.get());
    injectTts(instance, ttsProvider.get());
    // Each setter is a plain field write with no checks, so a null from a provider is stored
    // unchanged.
    injectManager(instance, managerProvider.get());
  }

  public static MediaViewModelInjector create(Provider<StoreFavoriteManager2> repositoryProvider, Provider<ContentDownloader> downloaderProvider, Provider<StickerRepository> exporterProvider, Provider<TtsUsageStore> ttsProvider, Provider<AnalyticsDispatcher> managerProvider) {
    return new MediaViewModelInjector(repositoryProvider, downloaderProvider, exporterProvider, ttsProvider, managerProvider);
  }

  public static void injectRepository(TextEditorViewModel instance,
      StoreFavoriteManager2 repository) {
    // The StoreFavoriteManager2 is stored as itemFavoriteRepository.
    instance.itemFavoriteRepository = repository;
  }

  public static void injectDownloader(TextEditorViewModel instance,
      ContentDownloader downloader) {
    // The ContentDownloader is kept as stickerDownloader.
    instance.stickerDownloader = downloader;
  }

  public static void injectExporter(TextEditorViewModel instance,
      StickerRepository exporter) {
    // The StickerRepository passed as exporter is kept as stickerRepository.
    instance.stickerRepository = exporter;
  }

  public static void injectTts(TextEditorViewModel instance, TtsUsageStore tts) {
    // The TtsUsageStore goes into ttsRepository.
    instance.ttsRepository = tts;
  }

  public static void injectManager(TextEditorViewModel instance,
      AnalyticsDispatcher manager) {
    // The AnalyticsDispatcher is kept as analyticsExecutor.
    instance.analyticsExecutor = manager;
  }
}
