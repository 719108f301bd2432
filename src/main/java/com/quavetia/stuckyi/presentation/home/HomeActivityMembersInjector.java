/*
 * Fills the twenty-two injected fields of a HomeActivity. injectMembers resolves each stored
 * Provider once and passes the value to a static setter that assigns exactly one field, and it
 * calls no method on the activity. Many setter parameter names differ from the fields they write,
 * so the type of a setter's parameter tells you which field it feeds. Five of the fields hold view
 * model types (BannerViewModel, HomeViewModel, ProjectViewModel, SampleProjectViewModel,
 * StoreViewModel), and a ProvidesFactory class in this package produces each of those types.
 */
package com.quavetia.stuckyi.presentation.home;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.common.component.StoragePermissionManager;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.PermissionPreferences;
import com.quavetia.stuckyi.data.local.TooltipPreferences;
import com.quavetia.stuckyi.data.local.SamplePrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.popupbanner.FullPopupBannerDialog;
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialog;
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialogFragment;
import com.quavetia.stuckyi.presentation.project.ProjectViewModel;
import com.quavetia.stuckyi.presentation.project.SampleProjectViewModel;
import com.quavetia.stuckyi.presentation.splash.ShareProjectImporter;
import com.quavetia.stuckyi.presentation.store.StoreViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.ProjectRepository;
import unnamed.UserAgentBuilder;
import javax.inject.Provider;

public final class HomeActivityMembersInjector implements MembersInjector<HomeActivity> {

  @Override
  public void injectMembers(HomeActivity instance) {
    // Each provider is called once, in this order, with no null checks. If a provider throws, the
    // fields after it stay unassigned.
    injectBus(instance, busProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectViewModel(instance, viewModelProvider.get());
    injectSession(instance, sessionProvider.get());
    injectRecentStore(instance, recentStoreProvider.get());
    injectPopupQueue(instance, popupQueueProvider.get());
    injectController(instance, controllerProvider.get());
    injectSplashState(instance, splashStateProvider.get());
    injectBannerQueue(instance, bannerQueueProvider.get());
    injectSharedComponent(instance, sharedComponentProvider.get());
    injectCache(instance, cacheProvider.get());
    injectNoticeQueue(instance, noticeQueueProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectProjectStore(instance, projectStoreProvider.get());
    injectGlide(instance, glideProvider.get());
    injectDatabase(instance, databaseProvider.get());
    injectProjectList(instance, projectListProvider.get());
    injectScheme(instance, schemeProvider.get());
    injectStore(instance, storeProvider.get());
    injectContext(instance, contextProvider.get());
    injectComponents(instance, componentsProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectBus(HomeActivity instance, AnalyticsDispatcher bus) {
    instance.bus = bus;
  }

  public static void injectPrefs(HomeActivity instance, ApiPrefs prefs) {
    instance.prefs = prefs;
  }

  /**
   * The viewModel field holds a BannerViewModel, the type produced by HomeViewModelProvidesFactory
   * through provideHomeTabViewModel. The HomeViewModel itself goes to homeViewModel through
   * injectController.
   */
  public static void injectViewModel(HomeActivity instance, BannerViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  /**
   * Writes commonPrefs. The same CommonPrefs type is injected into HomeViewModel as its tracker
   * field.
   */
  public static void injectSession(HomeActivity instance, CommonPrefs session) {
    instance.commonPrefs = session;
  }

  /**
   * Writes debugSettings with the DebugSettings value, whatever the parameter is called.
   */
  public static void injectRecentStore(HomeActivity instance, DebugSettings recentStore) {
    instance.debugSettings = recentStore;
  }

  /**
   * Three setters take a LazyFragmentProvider, and only the type argument tells them apart. This
   * one takes FullPopupBannerDialog, bannerQueue takes PopupBannerDialog, and
   * popupBannerDialogProvider takes PopupBannerDialogFragment.
   */
  public static void injectPopupQueue(HomeActivity instance,
      LazyFragmentProvider<FullPopupBannerDialog> popupQueue) {
    instance.popupQueue = popupQueue;
  }

  /**
   * Stores the HomeViewModel in homeViewModel. HomeControllerProvidesFactory produces that type
   * through HomeViewModelModule.provideHomeViewModel.
   */
  public static void injectController(HomeActivity instance, HomeViewModel controller) {
    instance.homeViewModel = controller;
  }

  /**
   * Writes shareProjectImporter.
   */
  public static void injectSplashState(HomeActivity instance,
      ShareProjectImporter splashState) {
    instance.shareProjectImporter = splashState;
  }

  public static void injectBannerQueue(HomeActivity instance,
      LazyFragmentProvider<PopupBannerDialog> bannerQueue) {
    instance.bannerQueue = bannerQueue;
  }

  /**
   * Writes storagePermissionManager with the StoragePermissionManager.
   */
  public static void injectSharedComponent(HomeActivity instance,
      StoragePermissionManager sharedComponent) {
    instance.storagePermissionManager = sharedComponent;
  }

  /**
   * Writes permissionPreferences, not a field named cache.
   */
  public static void injectCache(HomeActivity instance, PermissionPreferences cache) {
    instance.permissionPreferences = cache;
  }

  /**
   * Writes popupBannerDialogProvider, the provider typed for PopupBannerDialogFragment.
   */
  public static void injectNoticeQueue(HomeActivity instance,
      LazyFragmentProvider<PopupBannerDialogFragment> noticeQueue) {
    instance.popupBannerDialogProvider = noticeQueue;
  }

  /**
   * Writes projectRepository. HomeViewModel receives the same ProjectRepository type in its logger
   * field.
   */
  public static void injectLogger(HomeActivity instance, ProjectRepository logger) {
    instance.projectRepository = logger;
  }

  /**
   * ProjectViewModel comes from HomeProjectStoreProvidesFactory through provideProjectViewModel.
   */
  public static void injectProjectStore(HomeActivity instance,
      ProjectViewModel projectStore) {
    instance.projectStore = projectStore;
  }

  public static void injectGlide(HomeActivity instance, RequestManager glide) {
    instance.glide = glide;
  }

  /**
   * Writes samplePrefs with the SamplePrefs value.
   */
  public static void injectDatabase(HomeActivity instance, SamplePrefs database) {
    instance.samplePrefs = database;
  }

  /**
   * SampleProjectViewModel comes from HomeProjectListProvidesFactory through
   * provideProjectListViewModel.
   */
  public static void injectProjectList(HomeActivity instance,
      SampleProjectViewModel projectList) {
    instance.projectList = projectList;
  }

  public static void injectScheme(HomeActivity instance, SchemeRouter2 scheme) {
    instance.scheme = scheme;
  }

  /**
   * StoreViewModel comes from HomeStoreProvidesFactory through provideStoreViewModel.
   */
  public static void injectStore(HomeActivity instance, StoreViewModel store) {
    instance.store = store;
  }

  /**
   * Writes userAgentBuilder. The value is a UserAgentBuilder, not an Android Context.
   */
  public static void injectContext(HomeActivity instance, UserAgentBuilder context) {
    instance.userAgentBuilder = context;
  }

  /**
   * Writes appPreferences with the AppPreferences value.
   */
  public static void injectComponents(HomeActivity instance, AppPreferences components) {
    instance.appPreferences = components;
  }

  /**
   * Stores the TooltipPreferences in the field named preferences.
   */
  public static void injectPreferences(HomeActivity instance, TooltipPreferences preferences) {
    instance.preferences = preferences;
  }

  /**
   * The providers are kept rather than their values, so every injectMembers call asks each
   * provider again.
   */
  private final Provider<AnalyticsDispatcher> busProvider;

  private final Provider<ApiPrefs> prefsProvider;

  private final Provider<BannerViewModel> viewModelProvider;

  private final Provider<CommonPrefs> sessionProvider;

  private final Provider<DebugSettings> recentStoreProvider;

  private final Provider<LazyFragmentProvider<FullPopupBannerDialog>> popupQueueProvider;

  private final Provider<HomeViewModel> controllerProvider;

  private final Provider<ShareProjectImporter> splashStateProvider;

  private final Provider<LazyFragmentProvider<PopupBannerDialog>> bannerQueueProvider;

  private final Provider<StoragePermissionManager> sharedComponentProvider;

  private final Provider<PermissionPreferences> cacheProvider;

  private final Provider<LazyFragmentProvider<PopupBannerDialogFragment>> noticeQueueProvider;

  private final Provider<ProjectRepository> loggerProvider;

  private final Provider<ProjectViewModel> projectStoreProvider;

  private final Provider<RequestManager> glideProvider;

  private final Provider<SamplePrefs> databaseProvider;

  private final Provider<SampleProjectViewModel> projectListProvider;

  private final Provider<SchemeRouter2> schemeProvider;

  private final Provider<StoreViewModel> storeProvider;

  private final Provider<UserAgentBuilder> contextProvider;

  private final Provider<AppPreferences> componentsProvider;

  private final Provider<TooltipPreferences> preferencesProvider;

  /**
   * Only stores the twenty-two providers. Nothing is resolved until injectMembers runs.
   */
  public HomeActivityMembersInjector(
      Provider<AnalyticsDispatcher> busProvider,
      Provider<ApiPrefs> prefsProvider,
      Provider<BannerViewModel> viewModelProvider,
      Provider<CommonPrefs> sessionProvider,
      Provider<DebugSettings> recentStoreProvider,
      Provider<LazyFragmentProvider<FullPopupBannerDialog>> popupQueueProvider,
      Provider<HomeViewModel> controllerProvider,
      Provider<ShareProjectImporter> splashStateProvider,
      Provider<LazyFragmentProvider<PopupBannerDialog>> bannerQueueProvider,
      Provider<StoragePermissionManager> sharedComponentProvider,
      Provider<PermissionPreferences> cacheProvider,
      Provider<LazyFragmentProvider<PopupBannerDialogFragment>> noticeQueueProvider,
      Provider<ProjectRepository> loggerProvider,
      Provider<ProjectViewModel> projectStoreProvider,
      Provider<RequestManager> glideProvider,
      Provider<SamplePrefs> databaseProvider,
      Provider<SampleProjectViewModel> projectListProvider,
      Provider<SchemeRouter2> schemeProvider,
      Provider<StoreViewModel> storeProvider,
      Provider<UserAgentBuilder> contextProvider,
      Provider<AppPreferences> componentsProvider,
      Provider<TooltipPreferences> preferencesProvider) {
    this.busProvider = busProvider;
    this.prefsProvider = prefsProvider;
    this.viewModelProvider = viewModelProvider;
    this.sessionProvider = sessionProvider;
    this.recentStoreProvider = recentStoreProvider;
    this.popupQueueProvider = popupQueueProvider;
    this.controllerProvider = controllerProvider;
    this.splashStateProvider = splashStateProvider;
    this.bannerQueueProvider = bannerQueueProvider;
    this.sharedComponentProvider = sharedComponentProvider;
    this.cacheProvider = cacheProvider;
    this.noticeQueueProvider = noticeQueueProvider;
    this.loggerProvider = loggerProvider;
    this.projectStoreProvider = projectStoreProvider;
    this.glideProvider = glideProvider;
    this.databaseProvider = databaseProvider;
    this.projectListProvider = projectListProvider;
    this.schemeProvider = schemeProvider;
    this.storeProvider = storeProvider;
    this.contextProvider = contextProvider;
    this.componentsProvider = componentsProvider;
    this.preferencesProvider = preferencesProvider;
  }
}
