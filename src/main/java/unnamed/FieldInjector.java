/*
 * Fills FilterViewModel's injectable fields from nine providers and then starts its initial load.
 * injectMembers takes one value from each provider, writes it into the matching field through a
 * static inject method, and only after all nine are set calls loadRecentFilters through
 * runLifecycle. Each static method can also be called alone to set one field or trigger the load.
 * They assign the fields directly, so FilterViewModel must keep those fields visible within this
 * package.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;

import dagger.MembersInjector;

public final class FieldInjector implements MembersInjector<FilterViewModel> {
  private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
  private final Provider<FilterRepository> filterRepositoryProvider;
  private final Provider<FilterStrengthManager> filterValueContainerProvider;
  /**
   * StoreFavoriteManager2 goes to itemFavoriteRepository, while StoreFavoriteManager on the
   * storeFavoriteRepositoryProvider goes to storeFavoriteRepository; the two are not
   * interchangeable here.
   */
  private final Provider<StoreFavoriteManager2> itemFavoriteRepositoryProvider;
  private final Provider<ProjectNoticeManager> noticeRepositoryProvider;
  private final Provider<ContentDownloader> stickerDownloaderProvider;
  private final Provider<StickerRepository> stickerRepositoryProvider;
  private final Provider<StoreFavoriteManager> storeFavoriteRepositoryProvider;
  private final Provider<StoreRepository> storeRepositoryProvider;

  /**
   * Providers are only stored here; nothing is resolved until injectMembers, so a provider that
   * fails shows up at injection time.
   */
  public FieldInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FilterRepository> filterRepositoryProvider, Provider<FilterStrengthManager> filterValueContainerProvider, Provider<StoreFavoriteManager2> itemFavoriteRepositoryProvider, Provider<ProjectNoticeManager> noticeRepositoryProvider, Provider<ContentDownloader> stickerDownloaderProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<StoreFavoriteManager> storeFavoriteRepositoryProvider, Provider<StoreRepository> storeRepositoryProvider) {
    this.analyticsDispatcherProvider = analyticsDispatcherProvider;
    this.filterRepositoryProvider = filterRepositoryProvider;
    this.filterValueContainerProvider = filterValueContainerProvider;
    this.itemFavoriteRepositoryProvider = itemFavoriteRepositoryProvider;
    this.noticeRepositoryProvider = noticeRepositoryProvider;
    this.stickerDownloaderProvider = stickerDownloaderProvider;
    this.stickerRepositoryProvider = stickerRepositoryProvider;
    this.storeFavoriteRepositoryProvider = storeFavoriteRepositoryProvider;
    this.storeRepositoryProvider = storeRepositoryProvider;
  }

  @Override
  public void injectMembers(FilterViewModel instance) {
    // Each provider's get() is called once per injectMembers call; whether that yields a shared or
    // a fresh instance depends on how the provider is bound.
    injectAnalyticsExecutor(instance, analyticsDispatcherProvider.get());
    injectFilterRepository(instance, filterRepositoryProvider.get());
    injectFilterValueContainer(instance, filterValueContainerProvider.get());
    injectItemFavoriteRepository(instance, itemFavoriteRepositoryProvider.get());
    injectNoticeRepository(instance, noticeRepositoryProvider.get());
    injectDownloader(instance, stickerDownloaderProvider.get());
    injectStickerRepository(instance, stickerRepositoryProvider.get());
    injectStoreFavoriteRepository(instance, storeFavoriteRepositoryProvider.get());
    injectStoreRepository(instance, storeRepositoryProvider.get());
    // Runs last so loadRecentFilters sees every injected dependency; moved earlier, it would run
    // while later fields still hold whatever they held before injection.
    runLifecycle(instance);
  }

  public static FieldInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FilterRepository> filterRepositoryProvider, Provider<FilterStrengthManager> filterValueContainerProvider, Provider<StoreFavoriteManager2> itemFavoriteRepositoryProvider, Provider<ProjectNoticeManager> noticeRepositoryProvider, Provider<ContentDownloader> stickerDownloaderProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<StoreFavoriteManager> storeFavoriteRepositoryProvider, Provider<StoreRepository> storeRepositoryProvider) {
    return new FieldInjector(analyticsDispatcherProvider, filterRepositoryProvider, filterValueContainerProvider, itemFavoriteRepositoryProvider, noticeRepositoryProvider, stickerDownloaderProvider, stickerRepositoryProvider, storeFavoriteRepositoryProvider, storeRepositoryProvider);
  }

  /**
   * Sets the field analyticsExecutor; the setter name follows the field, not the
   * AnalyticsDispatcher type.
   */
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
   * Calling this before the nine setters have run starts the load with whatever those fields held
   * before.
   */
  public static void runLifecycle(FilterViewModel instance) {
    instance.loadRecentFilters();
  }

  /**
   * The setter is named injectDownloader but writes the stickerDownloader field, with a
   * ContentDownloader value.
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
