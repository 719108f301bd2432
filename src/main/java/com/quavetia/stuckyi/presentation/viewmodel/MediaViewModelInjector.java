package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.StickerRepository;
import unnamed.StoreFavoriteManager2;

/**
 * Parameter and field names differ, for example injectExporter sets stickerRepository. Each setter
 * writes the field directly.
 */
public final class MediaViewModelInjector implements MembersInjector<TextEditorViewModel> {
  public static void injectRepository(TextEditorViewModel instance,
      StoreFavoriteManager2 repository) {
    instance.itemFavoriteRepository = repository;
  }

  public static void injectDownloader(TextEditorViewModel instance,
      ContentDownloader downloader) {
    instance.stickerDownloader = downloader;
  }

  public static void injectExporter(TextEditorViewModel instance,
      StickerRepository exporter) {
    instance.stickerRepository = exporter;
  }

  public static void injectTts(TextEditorViewModel instance, TtsUsageStore tts) {
    instance.ttsRepository = tts;
  }

  public static void injectManager(TextEditorViewModel instance,
      AnalyticsDispatcher manager) {
    instance.analyticsExecutor = manager;
  }
}
