package unnamed;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;

import dagger.MembersInjector;

/**
 * Dagger members-injection helpers for FilterViewModel. Each method writes one field directly with
 * no null check, so the fields must be visible from this package.
 */
public final class FieldInjector implements MembersInjector<FilterViewModel> {

  public static void injectAnalyticsExecutor(FilterViewModel instance, AnalyticsDispatcher analyticsDispatcher) {
    instance.analyticsExecutor = analyticsDispatcher;
  }

  public static void injectFilterRepository(FilterViewModel instance, FilterRepository filterRepository) {
    instance.filterRepository = filterRepository;
  }

  public static void injectFilterValueContainer(FilterViewModel instance, FilterStrengthManager filterValueContainer) {
    instance.filterValueContainer = filterValueContainer;
  }

  public static void injectItemFavoriteRepository(FilterViewModel instance, StoreFavoriteManager2 itemFavoriteRepository) {
    instance.itemFavoriteRepository = itemFavoriteRepository;
  }

  public static void injectNoticeRepository(FilterViewModel instance, ProjectNoticeManager noticeRepository) {
    instance.noticeRepository = noticeRepository;
  }

  /**
   * Injects nothing: it only calls loadRecentFilters on the instance.
   */
  public static void runLifecycle(FilterViewModel instance) {
    instance.loadRecentFilters();
  }

  /**
   * The ContentDownloader goes into the stickerDownloader field.
   */
  public static void injectDownloader(FilterViewModel instance, ContentDownloader stickerDownloader) {
    instance.stickerDownloader = stickerDownloader;
  }

  public static void injectStickerRepository(FilterViewModel instance, StickerRepository stickerRepository) {
    instance.stickerRepository = stickerRepository;
  }

  public static void injectStoreFavoriteRepository(FilterViewModel instance, StoreFavoriteManager storeFavoriteRepository) {
    instance.storeFavoriteRepository = storeFavoriteRepository;
  }

  public static void injectStoreRepository(FilterViewModel instance, StoreRepository storeRepository) {
    instance.storeRepository = storeRepository;
  }
}
