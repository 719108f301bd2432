/*
 * Injects twenty-seven dependencies into an existing SplashViewModel and then runs its startup
 * check. injectMembers takes one value from each stored provider, passes it to a static setter
 * that makes a single field assignment, and calls initialize only after all of them.
 * SplashViewModelFactory reuses the same setters and initialize when it builds a view model
 * itself. The Application is not among these providers because it is a constructor argument.
 * Provider and setter names often do not match the value types or target fields, so read each
 * pairing from its parameter type.
 */
package com.quavetia.stuckyi.presentation.splash;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.monitor.ErrorLogger;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.SampleProjectPrefs;
import com.quavetia.stuckyi.presentation.submenu.setting.MenuSettingRepository;
import com.quavetia.stuckyi.push.DefaultPushHandler;

import dagger.MembersInjector;

import unnamed.AudioRepository;
import unnamed.BackgroundRepository;
import unnamed.BannerRepository;
import unnamed.BasicInfoRepository;
import unnamed.BridgeRepository;
import unnamed.CoverTemplateRepository;
import unnamed.ExpressionPackManager;
import unnamed.FeatureFlagSource;
import unnamed.FilterRepository;
import unnamed.MigrationRunner;
import unnamed.NewContentBadgeHelper;
import unnamed.NoticeSplashManager;
import unnamed.ProjectNoticeManager;
import unnamed.ProjectRepository;
import unnamed.SenseTimeLibManager;
import unnamed.StickerRepository;
import unnamed.StoreRepository;
import unnamed.TemplateRepository;
import unnamed.VoiceChangeRepository;

public final class SplashViewModelInjector implements MembersInjector<SplashViewModel> {
  /**
   * Provider names follow the setters they feed, not the types they hold: this one supplies a
   * DefaultPushHandler to setPushManager.
   */
  private final Provider<DefaultPushHandler> pushManagerProvider;
  /**
   * Holds a VoiceChangeRepository despite its name and feeds setErrorLogger; the real ErrorLogger
   * comes from errorLoggerHandlerProvider.
   */
  private final Provider<VoiceChangeRepository> errorLoggerProvider;
  private final Provider<FeatureFlagSource> sessionStoreProvider;
  private final Provider<ApiPrefs> preferencesProvider;
  private final Provider<AudioRepository> configStoreProvider;
  private final Provider<BackgroundRepository> networkStateProvider;
  private final Provider<BannerRepository> safeModeGuardProvider;
  private final Provider<BridgeRepository> dialogHelperProvider;
  private final Provider<CommonPrefs> localStoreProvider;
  private final Provider<BasicInfoRepository> launchHelperProvider;
  private final Provider<CoverTemplateRepository> adManagerProvider;
  /**
   * The actual ErrorLogger provider, feeding setErrorLoggerHandler.
   */
  private final Provider<ErrorLogger> errorLoggerHandlerProvider;
  private final Provider<ExpressionPackManager> mediaCacheProvider;
  private final Provider<FilterRepository> authManagerProvider;
  private final Provider<SenseTimeLibManager> trackerProvider;
  private final Provider<MenuSettingRepository> settingFragmentHelperProvider;
  private final Provider<MigrationRunner> cacheStoreProvider;
  private final Provider<NewContentBadgeHelper> webHelperProvider;
  private final Provider<ProjectNoticeManager> navigatorProvider;
  private final Provider<NoticeSplashManager> updateCheckerProvider;
  private final Provider<ProjectRepository> analyticsProvider;
  private final Provider<SampleProjectPrefs> userStoreProvider;
  private final Provider<ContentDownloader> downloaderProvider;
  private final Provider<StickerRepository> sessionTimerProvider;
  private final Provider<StoreRepository> settingsStoreProvider;
  /**
   * Supplies AppPreferences to setRepository.
   */
  private final Provider<AppPreferences> repositoryProvider;
  private final Provider<TemplateRepository> pushHelperProvider;

  /**
   * Stores the providers in the order create expects; nothing is fetched until injectMembers.
   */
  public SplashViewModelInjector(Provider<DefaultPushHandler> pushManagerProvider, Provider<VoiceChangeRepository> errorLoggerProvider, Provider<FeatureFlagSource> sessionStoreProvider, Provider<ApiPrefs> preferencesProvider, Provider<AudioRepository> configStoreProvider, Provider<BackgroundRepository> networkStateProvider, Provider<BannerRepository> safeModeGuardProvider, Provider<BridgeRepository> dialogHelperProvider, Provider<CommonPrefs> localStoreProvider, Provider<BasicInfoRepository> launchHelperProvider, Provider<CoverTemplateRepository> adManagerProvider, Provider<ErrorLogger> errorLoggerHandlerProvider, Provider<ExpressionPackManager> mediaCacheProvider, Provider<FilterRepository> authManagerProvider, Provider<SenseTimeLibManager> trackerProvider, Provider<MenuSettingRepository> settingFragmentHelperProvider, Provider<MigrationRunner> cacheStoreProvider, Provider<NewContentBadgeHelper> webHelperProvider, Provider<ProjectNoticeManager> navigatorProvider, Provider<NoticeSplashManager> updateCheckerProvider, Provider<ProjectRepository> analyticsProvider, Provider<SampleProjectPrefs> userStoreProvider, Provider<ContentDownloader> downloaderProvider, Provider<StickerRepository> sessionTimerProvider, Provider<StoreRepository> settingsStoreProvider, Provider<AppPreferences> repositoryProvider, Provider<TemplateRepository> pushHelperProvider) {
    this.pushManagerProvider = pushManagerProvider;
    this.errorLoggerProvider = errorLoggerProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.preferencesProvider = preferencesProvider;
    this.configStoreProvider = configStoreProvider;
    this.networkStateProvider = networkStateProvider;
    this.safeModeGuardProvider = safeModeGuardProvider;
    this.dialogHelperProvider = dialogHelperProvider;
    this.localStoreProvider = localStoreProvider;
    this.launchHelperProvider = launchHelperProvider;
    this.adManagerProvider = adManagerProvider;
    this.errorLoggerHandlerProvider = errorLoggerHandlerProvider;
    this.mediaCacheProvider = mediaCacheProvider;
    this.authManagerProvider = authManagerProvider;
    this.trackerProvider = trackerProvider;
    this.settingFragmentHelperProvider = settingFragmentHelperProvider;
    this.cacheStoreProvider = cacheStoreProvider;
    this.webHelperProvider = webHelperProvider;
    this.navigatorProvider = navigatorProvider;
    this.updateCheckerProvider = updateCheckerProvider;
    this.analyticsProvider = analyticsProvider;
    this.userStoreProvider = userStoreProvider;
    this.downloaderProvider = downloaderProvider;
    this.sessionTimerProvider = sessionTimerProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.repositoryProvider = repositoryProvider;
    this.pushHelperProvider = pushHelperProvider;
  }

  @Override
  public void injectMembers(SplashViewModel instance) {
    // Each setter is a plain assignment, so the final field values do not depend on their order;
    // only initialize has to stay last.
    setPushManager(instance, pushManagerProvider.get());
    setErrorLogger(instance, errorLoggerProvider.get());
    setSessionStore(instance, sessionStoreProvider.get());
    setPreferences(instance, preferencesProvider.get());
    setConfigStore(instance, configStoreProvider.get());
    setNetworkState(instance, networkStateProvider.get());
    setSafeModeGuard(instance, safeModeGuardProvider.get());
    setDialogHelper(instance, dialogHelperProvider.get());
    setLocalStore(instance, localStoreProvider.get());
    setLaunchHelper(instance, launchHelperProvider.get());
    setAdManager(instance, adManagerProvider.get());
    setErrorLoggerHandler(instance, errorLoggerHandlerProvider.get());
    setMediaCache(instance, mediaCacheProvider.get());
    setAuthManager(instance, authManagerProvider.get());
    setTracker(instance, trackerProvider.get());
    setSettingFragmentHelper(instance, settingFragmentHelperProvider.get());
    setCacheStore(instance, cacheStoreProvider.get());
    setWebHelper(instance, webHelperProvider.get());
    setNavigator(instance, navigatorProvider.get());
    setUpdateChecker(instance, updateCheckerProvider.get());
    setAnalytics(instance, analyticsProvider.get());
    setUserStore(instance, userStoreProvider.get());
    setDownloader(instance, downloaderProvider.get());
    setSessionTimer(instance, sessionTimerProvider.get());
    setSettingsStore(instance, settingsStoreProvider.get());
    setRepository(instance, repositoryProvider.get());
    setPushHelper(instance, pushHelperProvider.get());
    // Runs checkHevcSupport only after every field above is assigned.
    initialize(instance);
  }

  /**
   * Same parameters in the same order as the constructor; because every Provider type is distinct,
   * a swapped argument fails to compile.
   */
  public static SplashViewModelInjector create(Provider<DefaultPushHandler> pushManagerProvider, Provider<VoiceChangeRepository> errorLoggerProvider, Provider<FeatureFlagSource> sessionStoreProvider, Provider<ApiPrefs> preferencesProvider, Provider<AudioRepository> configStoreProvider, Provider<BackgroundRepository> networkStateProvider, Provider<BannerRepository> safeModeGuardProvider, Provider<BridgeRepository> dialogHelperProvider, Provider<CommonPrefs> localStoreProvider, Provider<BasicInfoRepository> launchHelperProvider, Provider<CoverTemplateRepository> adManagerProvider, Provider<ErrorLogger> errorLoggerHandlerProvider, Provider<ExpressionPackManager> mediaCacheProvider, Provider<FilterRepository> authManagerProvider, Provider<SenseTimeLibManager> trackerProvider, Provider<MenuSettingRepository> settingFragmentHelperProvider, Provider<MigrationRunner> cacheStoreProvider, Provider<NewContentBadgeHelper> webHelperProvider, Provider<ProjectNoticeManager> navigatorProvider, Provider<NoticeSplashManager> updateCheckerProvider, Provider<ProjectRepository> analyticsProvider, Provider<SampleProjectPrefs> userStoreProvider, Provider<ContentDownloader> downloaderProvider, Provider<StickerRepository> sessionTimerProvider, Provider<StoreRepository> settingsStoreProvider, Provider<AppPreferences> repositoryProvider, Provider<TemplateRepository> pushHelperProvider) {
    return new SplashViewModelInjector(pushManagerProvider, errorLoggerProvider, sessionStoreProvider, preferencesProvider, configStoreProvider, networkStateProvider, safeModeGuardProvider, dialogHelperProvider, localStoreProvider, launchHelperProvider, adManagerProvider, errorLoggerHandlerProvider, mediaCacheProvider, authManagerProvider, trackerProvider, settingFragmentHelperProvider, cacheStoreProvider, webHelperProvider, navigatorProvider, updateCheckerProvider, analyticsProvider, userStoreProvider, downloaderProvider, sessionTimerProvider, settingsStoreProvider, repositoryProvider, pushHelperProvider);
  }

  /**
   * Despite the name, the value is a DefaultPushHandler; SplashViewModelFactory supplies it from
   * its settingsStore provider.
   */
  public static void setPushManager(SplashViewModel instance, DefaultPushHandler pushManager) {
    instance.tokenChecker = pushManager;
  }

  /**
   * Takes a VoiceChangeRepository, not an ErrorLogger; the factory supplies it from its webHelper
   * provider, and the ErrorLogger goes through setErrorLoggerHandler instead.
   */
  public static void setErrorLogger(SplashViewModel instance, VoiceChangeRepository errorLogger) {
    instance.voiceChangeRepository = errorLogger;
  }

  /**
   * The FeatureFlagSource comes from the factory's pushManager provider.
   */
  public static void setSessionStore(SplashViewModel instance,
      FeatureFlagSource sessionStore) {
    instance.abTestGroupSetter = sessionStore;
  }

  /**
   * The ApiPrefs comes from the factory's preferences provider; here the names do match.
   */
  public static void setPreferences(SplashViewModel instance, ApiPrefs preferences) {
    instance.apiPrefs = preferences;
  }

  /**
   * The AudioRepository comes from the factory's configStore provider.
   */
  public static void setConfigStore(SplashViewModel instance, AudioRepository configStore) {
    instance.audioRepository = configStore;
  }

  /**
   * The BackgroundRepository comes from the factory's dialogHelper provider.
   */
  public static void setNetworkState(SplashViewModel instance,
      BackgroundRepository networkState) {
    instance.backgroundRepository = networkState;
  }

  /**
   * The BannerRepository comes from the factory's userStore provider.
   */
  public static void setSafeModeGuard(SplashViewModel instance,
      BannerRepository safeModeGuard) {
    instance.bannerRepository = safeModeGuard;
  }

  /**
   * The BridgeRepository comes from the factory's updateChecker provider.
   */
  public static void setDialogHelper(SplashViewModel instance,
      BridgeRepository dialogHelper) {
    instance.bridgeRepository = dialogHelper;
  }

  /**
   * The CommonPrefs comes from the factory's localStore provider.
   */
  public static void setLocalStore(SplashViewModel instance, CommonPrefs localStore) {
    instance.commonPrefs = localStore;
  }

  /**
   * The BasicInfoRepository comes from the factory's settingFragmentHelper provider and lands in a
   * field named commonRepository.
   */
  public static void setLaunchHelper(SplashViewModel instance,
      BasicInfoRepository launchHelper) {
    instance.commonRepository = launchHelper;
  }

  /**
   * The CoverTemplateRepository comes from the factory's adManager provider.
   */
  public static void setAdManager(SplashViewModel instance, CoverTemplateRepository adManager) {
    instance.coverTemplateRepository = adManager;
  }

  /**
   * The only setter that writes the errorLogger field; both the factory path and injectMembers
   * feed it from the ErrorLogger provider.
   */
  public static void setErrorLoggerHandler(SplashViewModel instance, ErrorLogger errorLogger) {
    instance.errorLogger = errorLogger;
  }

  /**
   * The ExpressionPackManager comes from the factory's navigator provider.
   */
  public static void setMediaCache(SplashViewModel instance,
      ExpressionPackManager mediaCache) {
    instance.expressionRepository = mediaCache;
  }

  /**
   * The FilterRepository comes from the factory's sessionStore provider.
   */
  public static void setAuthManager(SplashViewModel instance, FilterRepository authManager) {
    instance.filterRepository = authManager;
  }

  /**
   * Not a field setter: it calls checkHevcSupport on the instance. injectMembers and
   * SplashViewModelFactory.proxyNewInstance both call it after every setter; calling it before
   * injection would run the check while the fields are still unset.
   */
  public static void initialize(SplashViewModel instance) {
    instance.checkHevcSupport();
  }

  /**
   * The SenseTimeLibManager comes from the factory's pushHelper provider.
   */
  public static void setTracker(SplashViewModel instance, SenseTimeLibManager tracker) {
    instance.libRepository = tracker;
  }

  /**
   * The MenuSettingRepository comes from the factory's sessionTimer provider.
   */
  public static void setSettingFragmentHelper(SplashViewModel instance,
      MenuSettingRepository settingFragmentHelper) {
    instance.menuSettingRepository = settingFragmentHelper;
  }

  /**
   * The MigrationRunner comes from the factory's mediaCache provider.
   */
  public static void setCacheStore(SplashViewModel instance, MigrationRunner cacheStore) {
    instance.migrationHelper = cacheStore;
  }

  /**
   * The NewContentBadgeHelper comes from the factory's launchHelper provider.
   */
  public static void setWebHelper(SplashViewModel instance, NewContentBadgeHelper webHelper) {
    instance.newContentNoticeRepository = webHelper;
  }

  /**
   * The ProjectNoticeManager comes from the factory's analytics provider.
   */
  public static void setNavigator(SplashViewModel instance, ProjectNoticeManager navigator) {
    instance.noticeRepository = navigator;
  }

  /**
   * The NoticeSplashManager comes from the factory's safeModeGuard provider.
   */
  public static void setUpdateChecker(SplashViewModel instance,
      NoticeSplashManager updateChecker) {
    instance.noticeSplashRepository = updateChecker;
  }

  /**
   * The ProjectRepository comes from the factory's repository provider.
   */
  public static void setAnalytics(SplashViewModel instance, ProjectRepository analytics) {
    instance.projectRepository = analytics;
  }

  /**
   * The SampleProjectPrefs comes from the factory's cacheStore provider.
   */
  public static void setUserStore(SplashViewModel instance, SampleProjectPrefs userStore) {
    instance.sampleProjectPrefs = userStore;
  }

  /**
   * The ContentDownloader comes from the factory's downloader provider.
   */
  public static void setDownloader(SplashViewModel instance, ContentDownloader downloader) {
    instance.stickerDownloader = downloader;
  }

  /**
   * The StickerRepository comes from the factory's networkState provider.
   */
  public static void setSessionTimer(SplashViewModel instance,
      StickerRepository sessionTimer) {
    instance.stickerRepository = sessionTimer;
  }

  /**
   * The StoreRepository comes from the factory's tracker provider.
   */
  public static void setSettingsStore(SplashViewModel instance, StoreRepository settingsStore) {
    // A StoreRepository is stored in storeRepository.
    instance.storeRepository = settingsStore;
  }

  /**
   * The AppPreferences comes from the factory's authManager provider.
   */
  public static void setRepository(SplashViewModel instance, AppPreferences repository) {
    instance.stuckyiPreference = repository;
  }

  /**
   * The TemplateRepository comes from the factory's eventBus provider.
   */
  public static void setPushHelper(SplashViewModel instance, TemplateRepository pushHelper) {
    instance.templateRepository = pushHelper;
  }
}
