/*
 * Dagger factory for StickerTrimViewModel that keeps seven providers and calls them only inside
 * newInstance. The Application provider feeds the constructor, and EditViewModelMembersInjector's
 * static setters push the other six values into the view model. get() just forwards the stored
 * providers, and create() wraps them without calling any.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;

import dagger.internal.Factory;

import unnamed.EffectPerformanceTracker;
import unnamed.FilterRepository;
import unnamed.FilterStrengthManager;
import unnamed.StickerRepository;
import unnamed.StoreFavoriteManager2;

/**
 * Builds a new StickerTrimViewModel on every get(). It keeps only the providers and caches no instance.
 */
public final class EditViewModelFactory implements Factory<StickerTrimViewModel> {
  /**
   * Supplies the Application that newInstance passes to the StickerTrimViewModel constructor.
   */
  private final Provider<Application> userRepositoryField;

  /**
   * Its value ends up in StickerTrimViewModel.stickerRepository.
   */
  private final Provider<StickerRepository> userRepository;

  /**
   * Its value ends up in filterRepository.
   */
  private final Provider<FilterRepository> dataSource;

  /**
   * Its value ends up in filterValueContainer.
   */
  private final Provider<FilterStrengthManager> mediaSession;

  /**
   * Its value ends up in stickerDownloader.
   */
  private final Provider<ContentDownloader> downloader;

  /**
   * Its value ends up in effectContainer.
   */
  private final Provider<EffectPerformanceTracker> settings;

  /**
   * Its value ends up in itemFavoriteRepository.
   */
  private final Provider<StoreFavoriteManager2> eventTracker;

  public EditViewModelFactory(
      Provider<Application> userRepositoryField,
      Provider<StickerRepository> userRepository,
      Provider<FilterRepository> dataSource, Provider<FilterStrengthManager> mediaSession,
      Provider<ContentDownloader> downloader, Provider<EffectPerformanceTracker> settings,
      Provider<StoreFavoriteManager2> eventTracker) {
    this.userRepositoryField = userRepositoryField;
    this.userRepository = userRepository;
    this.dataSource = dataSource;
    this.mediaSession = mediaSession;
    this.downloader = downloader;
    this.settings = settings;
    this.eventTracker = eventTracker;
  }

  @Override
  public StickerTrimViewModel get() {
    // Passes the providers rather than resolved values, so every call resolves all seven again.
    return newInstance(userRepositoryField, userRepository, dataSource, mediaSession, downloader, settings, eventTracker);
  }

  public static EditViewModelFactory create(
      Provider<Application> userRepositoryField, Provider<StickerRepository> userRepository,
      Provider<FilterRepository> dataSource, Provider<FilterStrengthManager> mediaSession,
      Provider<ContentDownloader> downloader, Provider<EffectPerformanceTracker> settings,
      Provider<StoreFavoriteManager2> eventTracker) {
    return new EditViewModelFactory(userRepositoryField, userRepository, dataSource, mediaSession, downloader, settings, eventTracker);
  }

  public static StickerTrimViewModel newInstance(Provider<Application> userRepositoryField,
      Provider<StickerRepository> userRepository, Provider<FilterRepository> dataSource,
      Provider<FilterStrengthManager> mediaSession, Provider<ContentDownloader> downloader,
      Provider<EffectPerformanceTracker> settings, Provider<StoreFavoriteManager2> eventTracker) {
    // The Application is the only constructor argument. The other six values are assigned after
    // construction, so the StickerTrimViewModel constructor cannot use them.
    StickerTrimViewModel instance = new StickerTrimViewModel(userRepositoryField.get());
    // Each provider's get() is called exactly once per newInstance, in this order: userRepository,
    // dataSource, mediaSession, downloader, settings, eventTracker. If one throws, the fields
    // after it stay unset and the instance is never returned.
    EditViewModelMembersInjector.injectUserRepository(instance, userRepository.get());
    EditViewModelMembersInjector.injectDataSource(instance, dataSource.get());
    EditViewModelMembersInjector.injectMediaSession(instance, mediaSession.get());
    EditViewModelMembersInjector.injectDownloader(instance, downloader.get());
    EditViewModelMembersInjector.injectSettings(instance, settings.get());
    EditViewModelMembersInjector.injectEventTracker(instance, eventTracker.get());
    return instance;
  }
}
