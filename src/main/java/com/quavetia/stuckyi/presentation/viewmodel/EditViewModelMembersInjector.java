/*
 * Static setters that write six dependencies into StickerTrimViewModel fields;
 * EditViewModelFactory.newInstance calls all six right after constructing the view model.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;

import dagger.MembersInjector;

import unnamed.EffectPerformanceTracker;
import unnamed.FilterRepository;
import unnamed.FilterStrengthManager;
import unnamed.StickerRepository;
import unnamed.StoreFavoriteManager2;

public final class EditViewModelMembersInjector implements MembersInjector<StickerTrimViewModel> {
  /**
   * Leaves the instance unchanged. Calling only this instead of the factory gives an StickerTrimViewModel
   * with none of the six fields assigned here.
   */
  @Override
  public void injectMembers(StickerTrimViewModel instance) {
  }

  /**
   * Each setter writes a field whose name differs from its parameter: settings goes to
   * effectContainer, dataSource to filterRepository, mediaSession to filterValueContainer,
   * eventTracker to itemFavoriteRepository, userRepository to stickerRepository and downloader to
   * stickerDownloader.
   */
  public static void injectSettings(StickerTrimViewModel instance,
      EffectPerformanceTracker settings) {
    instance.effectContainer = settings;
  }

  public static void injectDataSource(StickerTrimViewModel instance, FilterRepository dataSource) {
    instance.filterRepository = dataSource;
  }

  public static void injectMediaSession(StickerTrimViewModel instance,
      FilterStrengthManager mediaSession) {
    instance.filterValueContainer = mediaSession;
  }

  public static void injectEventTracker(StickerTrimViewModel instance,
      StoreFavoriteManager2 eventTracker) {
    instance.itemFavoriteRepository = eventTracker;
  }

  public static void injectUserRepository(StickerTrimViewModel instance,
      StickerRepository userRepository) {
    instance.stickerRepository = userRepository;
  }

  public static void injectDownloader(StickerTrimViewModel instance, ContentDownloader downloader) {
    instance.stickerDownloader = downloader;
  }
}
