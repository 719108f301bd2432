/*
 * Creates a fully wired SplashViewModel. get hands all twenty-eight stored providers to
 * proxyNewInstance, which builds the view model from the Application and takes one value from each
 * of the other twenty-seven providers. Each value goes through a static setter of
 * SplashViewModelInjector, and SplashViewModelInjector.initialize runs last. Sharing those setters
 * keeps this path and member injection writing the same fields. Each get asks every provider
 * again, so whether dependencies are shared depends on how the providers are scoped. The
 * constructor and create only store providers.
 */
package com.quavetia.stuckyi.presentation.splash;

import android.app.Application;

import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.monitor.ErrorLogger;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.SampleProjectPrefs;
import com.quavetia.stuckyi.presentation.submenu.setting.MenuSettingRepository;
import com.quavetia.stuckyi.push.DefaultPushHandler;

import dagger.internal.Factory;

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
import javax.inject.Provider;
import unnamed.SenseTimeLibManager;
import unnamed.StickerRepository;
import unnamed.StoreRepository;
import unnamed.TemplateRepository;
import unnamed.VoiceChangeRepository;

public final class SplashViewModelFactory implements Factory<SplashViewModel> {
  /**
   * Supplies the Application for the SplashViewModel constructor; it is the only dependency passed
   * at construction rather than through a setter.
   */
  private final Provider<Application> application;

  /**
   * Field names below do not describe the types they hold; proxyNewInstance pairs each provider
   * with the setter that accepts its type.
   */
  private final Provider<CommonPrefs> localStore;

  private final Provider<ApiPrefs> preferences;

  /**
   * Holds the AppPreferences provider; its value reaches the view model through setRepository.
   */
  private final Provider<AppPreferences> authManager;

  /**
   * Holds the ProjectRepository provider; its value goes through setAnalytics.
   */
  private final Provider<ProjectRepository> repository;

  private final Provider<BackgroundRepository> dialogHelper;

  private final Provider<StickerRepository> networkState;

  private final Provider<FilterRepository> sessionStore;

  private final Provider<AudioRepository> configStore;

  private final Provider<TemplateRepository> eventBus;

  private final Provider<ProjectNoticeManager> analytics;

  /**
   * Holds the ExpressionPackManager provider; its value goes through setMediaCache.
   */
  private final Provider<ExpressionPackManager> navigator;

  private final Provider<ContentDownloader> downloader;

  /**
   * Holds the MigrationRunner provider; its value goes through setCacheStore.
   */
  private final Provider<MigrationRunner> mediaCache;

  /**
   * Holds the SampleProjectPrefs provider; its value goes through setUserStore.
   */
  private final Provider<SampleProjectPrefs> cacheStore;

  private final Provider<BannerRepository> userStore;

  /**
   * Holds the NoticeSplashManager provider; its value goes through setUpdateChecker.
   */
  private final Provider<NoticeSplashManager> safeModeGuard;

  private final Provider<BridgeRepository> updateChecker;

  private final Provider<SenseTimeLibManager> pushHelper;

  private final Provider<StoreRepository> tracker;

  /**
   * Holds the DefaultPushHandler provider; its value goes through setPushManager.
   */
  private final Provider<DefaultPushHandler> settingsStore;

  /**
   * Holds the FeatureFlagSource provider; its value goes through setSessionStore.
   */
  private final Provider<FeatureFlagSource> pushManager;

  private final Provider<MenuSettingRepository> sessionTimer;

  private final Provider<BasicInfoRepository> settingFragmentHelper;

  private final Provider<NewContentBadgeHelper> launchHelper;

  private final Provider<CoverTemplateRepository> adManager;

  /**
   * Holds the VoiceChangeRepository provider; its value goes through setErrorLogger, not
   * setErrorLoggerHandler.
   */
  private final Provider<VoiceChangeRepository> webHelper;

  /**
   * The actual ErrorLogger provider; its value goes through setErrorLoggerHandler.
   */
  private final Provider<ErrorLogger> errorLogger;

  /**
   * Only stores the providers; no dependency is requested until get is called.
   */
  public SplashViewModelFactory(Provider<Application> application,
      Provider<CommonPrefs> localStore, Provider<ApiPrefs> preferences,
      Provider<AppPreferences> authManager, Provider<ProjectRepository> repository,
      Provider<BackgroundRepository> dialogHelper, Provider<StickerRepository> networkState,
      Provider<FilterRepository> sessionStore, Provider<AudioRepository> configStore,
      Provider<TemplateRepository> eventBus, Provider<ProjectNoticeManager> analytics,
      Provider<ExpressionPackManager> navigator, Provider<ContentDownloader> downloader,
      Provider<MigrationRunner> mediaCache, Provider<SampleProjectPrefs> cacheStore,
      Provider<BannerRepository> userStore, Provider<NoticeSplashManager> safeModeGuard,
      Provider<BridgeRepository> updateChecker, Provider<SenseTimeLibManager> pushHelper,
      Provider<StoreRepository> tracker, Provider<DefaultPushHandler> settingsStore,
      Provider<FeatureFlagSource> pushManager, Provider<MenuSettingRepository> sessionTimer,
      Provider<BasicInfoRepository> settingFragmentHelper,
      Provider<NewContentBadgeHelper> launchHelper, Provider<CoverTemplateRepository> adManager,
      Provider<VoiceChangeRepository> webHelper, Provider<ErrorLogger> errorLogger) {
    this.application = application;
    this.localStore = localStore;
    this.preferences = preferences;
    this.authManager = authManager;
    this.repository = repository;
    this.dialogHelper = dialogHelper;
    this.networkState = networkState;
    this.sessionStore = sessionStore;
    this.configStore = configStore;
    this.eventBus = eventBus;
    this.analytics = analytics;
    this.navigator = navigator;
    this.downloader = downloader;
    this.mediaCache = mediaCache;
    this.cacheStore = cacheStore;
    this.userStore = userStore;
    this.safeModeGuard = safeModeGuard;
    this.updateChecker = updateChecker;
    this.pushHelper = pushHelper;
    this.tracker = tracker;
    this.settingsStore = settingsStore;
    this.pushManager = pushManager;
    this.sessionTimer = sessionTimer;
    this.settingFragmentHelper = settingFragmentHelper;
    this.launchHelper = launchHelper;
    this.adManager = adManager;
    this.webHelper = webHelper;
    this.errorLogger = errorLogger;
  }

  /**
   * Same parameters in the same order as the constructor. Every parameter has a distinct Provider
   * type, so swapping two arguments fails to compile rather than wiring the wrong object.
   */
  public static SplashViewModelFactory create(Provider<Application> application,
      Provider<CommonPrefs> localStore, Provider<ApiPrefs> preferences,
      Provider<AppPreferences> authManager, Provider<ProjectRepository> repository,
      Provider<BackgroundRepository> dialogHelper, Provider<StickerRepository> networkState,
      Provider<FilterRepository> sessionStore, Provider<AudioRepository> configStore,
      Provider<TemplateRepository> eventBus, Provider<ProjectNoticeManager> analytics,
      Provider<ExpressionPackManager> navigator, Provider<ContentDownloader> downloader,
      Provider<MigrationRunner> mediaCache, Provider<SampleProjectPrefs> cacheStore,
      Provider<BannerRepository> userStore, Provider<NoticeSplashManager> safeModeGuard,
      Provider<BridgeRepository> updateChecker, Provider<SenseTimeLibManager> pushHelper,
      Provider<StoreRepository> tracker, Provider<DefaultPushHandler> settingsStore,
      Provider<FeatureFlagSource> pushManager, Provider<MenuSettingRepository> sessionTimer,
      Provider<BasicInfoRepository> settingFragmentHelper,
      Provider<NewContentBadgeHelper> launchHelper, Provider<CoverTemplateRepository> adManager,
      Provider<VoiceChangeRepository> webHelper, Provider<ErrorLogger> errorLogger) {
    return new SplashViewModelFactory(application, localStore, preferences, authManager, repository, dialogHelper, networkState, sessionStore, configStore, eventBus, analytics, navigator, downloader, mediaCache, cacheStore, userStore, safeModeGuard, updateChecker, pushHelper, tracker, settingsStore, pushManager, sessionTimer, settingFragmentHelper, launchHelper, adManager, webHelper, errorLogger);
  }

  /**
   * Returns a SplashViewModel built from the Application alone. No setter runs and initialize is
   * not called, so none of the injected fields is assigned here and checkHevcSupport has not run.
   */
  public static SplashViewModel newInstance(Application application) {
    return new SplashViewModel(application);
  }

  /**
   * Takes providers rather than values and calls get on each exactly once. A provider that creates
   * new objects therefore yields a fresh one for every view model built here.
   */
  public static SplashViewModel proxyNewInstance(Provider<Application> application,
      Provider<CommonPrefs> localStore, Provider<ApiPrefs> preferences,
      Provider<AppPreferences> authManager, Provider<ProjectRepository> repository,
      Provider<BackgroundRepository> dialogHelper, Provider<StickerRepository> networkState,
      Provider<FilterRepository> sessionStore, Provider<AudioRepository> configStore,
      Provider<TemplateRepository> eventBus, Provider<ProjectNoticeManager> analytics,
      Provider<ExpressionPackManager> navigator, Provider<ContentDownloader> downloader,
      Provider<MigrationRunner> mediaCache, Provider<SampleProjectPrefs> cacheStore,
      Provider<BannerRepository> userStore, Provider<NoticeSplashManager> safeModeGuard,
      Provider<BridgeRepository> updateChecker, Provider<SenseTimeLibManager> pushHelper,
      Provider<StoreRepository> tracker, Provider<DefaultPushHandler> settingsStore,
      Provider<FeatureFlagSource> pushManager, Provider<MenuSettingRepository> sessionTimer,
      Provider<BasicInfoRepository> settingFragmentHelper,
      Provider<NewContentBadgeHelper> launchHelper, Provider<CoverTemplateRepository> adManager,
      Provider<VoiceChangeRepository> webHelper, Provider<ErrorLogger> errorLogger) {
    // The constructor runs first so every setter below writes into an existing instance.
    SplashViewModel instance = new SplashViewModel(application.get());
    // Argument and setter names do not line up; each value is matched by type. For example,
    // authManager.get() returns an AppPreferences, and setRepository stores it in
    // stuckyiPreference.
    SplashViewModelInjector.setLocalStore(instance, localStore.get());
    SplashViewModelInjector.setPreferences(instance, preferences.get());
    SplashViewModelInjector.setRepository(instance, authManager.get());
    SplashViewModelInjector.setAnalytics(instance, repository.get());
    SplashViewModelInjector.setNetworkState(instance, dialogHelper.get());
    SplashViewModelInjector.setSessionTimer(instance, networkState.get());
    SplashViewModelInjector.setAuthManager(instance, sessionStore.get());
    SplashViewModelInjector.setConfigStore(instance, configStore.get());
    SplashViewModelInjector.setPushHelper(instance, eventBus.get());
    SplashViewModelInjector.setNavigator(instance, analytics.get());
    SplashViewModelInjector.setMediaCache(instance, navigator.get());
    SplashViewModelInjector.setDownloader(instance, downloader.get());
    SplashViewModelInjector.setCacheStore(instance, mediaCache.get());
    SplashViewModelInjector.setUserStore(instance, cacheStore.get());
    SplashViewModelInjector.setSafeModeGuard(instance, userStore.get());
    SplashViewModelInjector.setUpdateChecker(instance, safeModeGuard.get());
    SplashViewModelInjector.setDialogHelper(instance, updateChecker.get());
    SplashViewModelInjector.setTracker(instance, pushHelper.get());
    SplashViewModelInjector.setSettingsStore(instance, tracker.get());
    SplashViewModelInjector.setPushManager(instance, settingsStore.get());
    SplashViewModelInjector.setSessionStore(instance, pushManager.get());
    SplashViewModelInjector.setSettingFragmentHelper(instance, sessionTimer.get());
    SplashViewModelInjector.setLaunchHelper(instance, settingFragmentHelper.get());
    SplashViewModelInjector.setWebHelper(instance, launchHelper.get());
    SplashViewModelInjector.setAdManager(instance, adManager.get());
    SplashViewModelInjector.setErrorLogger(instance, webHelper.get());
    SplashViewModelInjector.setErrorLoggerHandler(instance, errorLogger.get());
    // initialize calls checkHevcSupport and stays after all twenty-seven setters, so the check
    // runs only once every injected field is assigned. Moving it earlier would run it while later
    // fields are still unset.
    SplashViewModelInjector.initialize(instance);
    return instance;
  }

  @Override
  public SplashViewModel get() {
    // Nothing is cached here; each call builds and wires a new SplashViewModel.
    return proxyNewInstance(application, localStore, preferences, authManager, repository, dialogHelper, networkState, sessionStore, configStore, eventBus, analytics, navigator, downloader, mediaCache, cacheStore, userStore, safeModeGuard, updateChecker, pushHelper, tracker, settingsStore, pushManager, sessionTimer, settingFragmentHelper, launchHelper, adManager, webHelper, errorLogger);
  }
}
