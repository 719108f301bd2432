/*
 * Fills thirteen dependency fields of a TemplateFragment. One Provider per dependency is stored at
 * construction. injectMembers pulls a value from each provider in a fixed order and assigns it
 * through a static setter, and each setter can also be called alone. The fragment receives two
 * downloader types, ContentDownloader and FileDownloader, along with repositories, preferences,
 * the TemplateLoader and a TemplateEditViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.downloader.FileDownloader;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.FilterRepository;
import unnamed.StickerRepository;
import unnamed.TemplateRepository;
import unnamed.UserAgentBuilder;

public final class TemplateFragmentMembersInjector implements MembersInjector<TemplateFragment> {
  /**
   * Providers are held rather than values, so every injectMembers call queries each provider
   * again.
   */
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<ApiPrefs> apiPrefsProvider;
  private final Provider<FilterRepository> filterHistoryRepositoryProvider;
  private final Provider<RequestManager> glideRequestManagerProvider;
  private final Provider<SchemeRouter2> schemeRouterProvider;
  private final Provider<ContentDownloader> stickerDownloaderProvider;
  private final Provider<StickerRepository> stickerRepositoryProvider;
  private final Provider<UserAgentBuilder> userAgentBuilderProvider;
  private final Provider<AppPreferences> appPreferencesProvider;
  private final Provider<TemplateLoader> templateLoaderProvider;
  private final Provider<TemplateRepository> templateRepositoryProvider;
  private final Provider<TemplateEditViewModel> templateViewModelProvider;
  private final Provider<FileDownloader> fileDownloaderProvider;

  /**
   * Only stores the providers. A null provider causes a NullPointerException later, when
   * injectMembers calls get() on it.
   */
  public TemplateFragmentMembersInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<FilterRepository> filterHistoryRepositoryProvider, Provider<RequestManager> glideRequestManagerProvider, Provider<SchemeRouter2> schemeRouterProvider, Provider<ContentDownloader> stickerDownloaderProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<UserAgentBuilder> userAgentBuilderProvider, Provider<AppPreferences> appPreferencesProvider, Provider<TemplateLoader> templateLoaderProvider, Provider<TemplateRepository> templateRepositoryProvider, Provider<TemplateEditViewModel> templateViewModelProvider, Provider<FileDownloader> fileDownloaderProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.apiPrefsProvider = apiPrefsProvider;
    this.filterHistoryRepositoryProvider = filterHistoryRepositoryProvider;
    this.glideRequestManagerProvider = glideRequestManagerProvider;
    this.schemeRouterProvider = schemeRouterProvider;
    this.stickerDownloaderProvider = stickerDownloaderProvider;
    this.stickerRepositoryProvider = stickerRepositoryProvider;
    this.userAgentBuilderProvider = userAgentBuilderProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.templateLoaderProvider = templateLoaderProvider;
    this.templateRepositoryProvider = templateRepositoryProvider;
    this.templateViewModelProvider = templateViewModelProvider;
    this.fileDownloaderProvider = fileDownloaderProvider;
  }

  @Override
  public void injectMembers(TemplateFragment instance) {
    // Fields are filled in this order, one fetch and one assignment at a time. If a provider
    // throws, the earlier fields stay assigned and the later ones keep their previous values. A
    // null instance fails here after the analytics provider has already been queried.
    injectAnalyticsExecutor(instance, analyticsExecutorProvider.get());
    injectApiPrefs(instance, apiPrefsProvider.get());
    injectFilterHistoryRepository(instance, filterHistoryRepositoryProvider.get());
    injectGlideRequestManager(instance, glideRequestManagerProvider.get());
    injectSchemeRouter(instance, schemeRouterProvider.get());
    // The ContentDownloader fetched here is distinct from the FileDownloader injected last, and
    // both end up on the fragment.
    injectStickerDownloader(instance, stickerDownloaderProvider.get());
    injectStickerRepository(instance, stickerRepositoryProvider.get());
    injectUserAgentBuilder(instance, userAgentBuilderProvider.get());
    injectAppPreferences(instance, appPreferencesProvider.get());
    // The TemplateLoader is pulled from its provider like any other dependency. Its own fields are
    // filled by TemplateLoaderMembersInjector, wherever that provider runs it.
    injectTemplateLoader(instance, templateLoaderProvider.get());
    injectTemplateRepository(instance, templateRepositoryProvider.get());
    injectTemplateViewModel(instance, templateViewModelProvider.get());
    injectFileDownloader(instance, fileDownloaderProvider.get());
  }

  /**
   * Same as the constructor, and it builds a new injector on every call. The thirteen arguments
   * must follow the declared order.
   */
  public static TemplateFragmentMembersInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<FilterRepository> filterHistoryRepositoryProvider, Provider<RequestManager> glideRequestManagerProvider, Provider<SchemeRouter2> schemeRouterProvider, Provider<ContentDownloader> stickerDownloaderProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<UserAgentBuilder> userAgentBuilderProvider, Provider<AppPreferences> appPreferencesProvider, Provider<TemplateLoader> templateLoaderProvider, Provider<TemplateRepository> templateRepositoryProvider, Provider<TemplateEditViewModel> templateViewModelProvider, Provider<FileDownloader> fileDownloaderProvider) {
    return new TemplateFragmentMembersInjector(analyticsExecutorProvider, apiPrefsProvider, filterHistoryRepositoryProvider, glideRequestManagerProvider, schemeRouterProvider, stickerDownloaderProvider, stickerRepositoryProvider, userAgentBuilderProvider, appPreferencesProvider, templateLoaderProvider, templateRepositoryProvider, templateViewModelProvider, fileDownloaderProvider);
  }

  public static void injectAnalyticsExecutor(TemplateFragment instance, AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectApiPrefs(TemplateFragment instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  /**
   * The FilterRepository is stored in filterHistoryRepository.
   */
  public static void injectFilterHistoryRepository(TemplateFragment instance, FilterRepository filterHistoryRepository) {
    instance.filterHistoryRepository = filterHistoryRepository;
  }

  public static void injectGlideRequestManager(TemplateFragment instance, RequestManager glideRequestManager) {
    instance.glideRequestManager = glideRequestManager;
  }

  public static void injectSchemeRouter(TemplateFragment instance, SchemeRouter2 schemeRouter) {
    instance.schemeRouter = schemeRouter;
  }

  public static void injectStickerDownloader(TemplateFragment instance, ContentDownloader stickerDownloader) {
    // The stickerDownloader field holds a ContentDownloader, not a FileDownloader.
    instance.stickerDownloader = stickerDownloader;
  }

  public static void injectStickerRepository(TemplateFragment instance, StickerRepository stickerRepository) {
    instance.stickerRepository = stickerRepository;
  }

  public static void injectUserAgentBuilder(TemplateFragment instance, UserAgentBuilder userAgentBuilder) {
    instance.userAgentBuilder = userAgentBuilder;
  }

  public static void injectAppPreferences(TemplateFragment instance, AppPreferences appPreferences) {
    instance.appPreferences = appPreferences;
  }

  public static void injectTemplateLoader(TemplateFragment instance, TemplateLoader templateLoader) {
    instance.templateLoader = templateLoader;
  }

  public static void injectTemplateRepository(TemplateFragment instance, TemplateRepository templateRepository) {
    instance.templateRepository = templateRepository;
  }

  public static void injectTemplateViewModel(TemplateFragment instance, TemplateEditViewModel templateViewModel) {
    // The TemplateEditViewModel is stored in templateViewModel.
    instance.templateViewModel = templateViewModel;
  }

  public static void injectFileDownloader(TemplateFragment instance, FileDownloader fileDownloader) {
    // The FileDownloader has its own field, separate from stickerDownloader.
    instance.fileDownloader = fileDownloader;
  }
}
