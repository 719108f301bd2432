package com.quavetia.stuckyi.presentation.splash;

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

/**
 * Static setters write package-visible fields directly and none checks for null. Names follow the
 * factory's parameter names, not the field written. For example, setPushManager stores a
 * DefaultPushHandler in tokenChecker.
 */
public final class SplashViewModelInjector implements MembersInjector<SplashViewModel> {
  public static void setPushManager(SplashViewModel instance, DefaultPushHandler pushManager) {
    instance.tokenChecker = pushManager;
  }

  /**
   * Stores a VoiceChangeRepository. The ErrorLogger is set by setErrorLoggerHandler.
   */
  public static void setErrorLogger(SplashViewModel instance, VoiceChangeRepository errorLogger) {
    instance.voiceChangeRepository = errorLogger;
  }

  /**
   * A FeatureFlagSource is stored in abTestGroupSetter.
   */
  public static void setSessionStore(SplashViewModel instance,
      FeatureFlagSource sessionStore) {
    instance.abTestGroupSetter = sessionStore;
  }

  public static void setPreferences(SplashViewModel instance, ApiPrefs preferences) {
    instance.apiPrefs = preferences;
  }

  public static void setConfigStore(SplashViewModel instance, AudioRepository configStore) {
    instance.audioRepository = configStore;
  }

  public static void setNetworkState(SplashViewModel instance,
      BackgroundRepository networkState) {
    instance.backgroundRepository = networkState;
  }

  public static void setSafeModeGuard(SplashViewModel instance,
      BannerRepository safeModeGuard) {
    instance.bannerRepository = safeModeGuard;
  }

  public static void setDialogHelper(SplashViewModel instance,
      BridgeRepository dialogHelper) {
    instance.bridgeRepository = dialogHelper;
  }

  public static void setLocalStore(SplashViewModel instance, CommonPrefs localStore) {
    instance.commonPrefs = localStore;
  }

  public static void setLaunchHelper(SplashViewModel instance,
      BasicInfoRepository launchHelper) {
    // A BasicInfoRepository is stored in commonRepository.
    instance.commonRepository = launchHelper;
  }

  public static void setAdManager(SplashViewModel instance, CoverTemplateRepository adManager) {
    instance.coverTemplateRepository = adManager;
  }

  public static void setErrorLoggerHandler(SplashViewModel instance, ErrorLogger errorLogger) {
    instance.errorLogger = errorLogger;
  }

  public static void setMediaCache(SplashViewModel instance,
      ExpressionPackManager mediaCache) {
    instance.expressionRepository = mediaCache;
  }

  public static void setAuthManager(SplashViewModel instance, FilterRepository authManager) {
    instance.filterRepository = authManager;
  }

  /**
   * Not a setter: it calls checkHevcSupport. The factory calls it after every setter. Any other
   * caller should do the same so it sees a fully assigned instance.
   */
  public static void initialize(SplashViewModel instance) {
    instance.checkHevcSupport();
  }

  public static void setTracker(SplashViewModel instance, SenseTimeLibManager tracker) {
    instance.libRepository = tracker;
  }

  public static void setSettingFragmentHelper(SplashViewModel instance,
      MenuSettingRepository settingFragmentHelper) {
    instance.menuSettingRepository = settingFragmentHelper;
  }

  public static void setCacheStore(SplashViewModel instance, MigrationRunner cacheStore) {
    // A MigrationRunner is stored in migrationHelper.
    instance.migrationHelper = cacheStore;
  }

  public static void setWebHelper(SplashViewModel instance, NewContentBadgeHelper webHelper) {
    instance.newContentNoticeRepository = webHelper;
  }

  public static void setNavigator(SplashViewModel instance, ProjectNoticeManager navigator) {
    instance.noticeRepository = navigator;
  }

  public static void setUpdateChecker(SplashViewModel instance,
      NoticeSplashManager updateChecker) {
    instance.noticeSplashRepository = updateChecker;
  }

  public static void setAnalytics(SplashViewModel instance, ProjectRepository analytics) {
    instance.projectRepository = analytics;
  }

  public static void setUserStore(SplashViewModel instance, SampleProjectPrefs userStore) {
    instance.sampleProjectPrefs = userStore;
  }

  public static void setDownloader(SplashViewModel instance, ContentDownloader downloader) {
    // A ContentDownloader is stored in stickerDownloader.
    instance.stickerDownloader = downloader;
  }

  public static void setSessionTimer(SplashViewModel instance,
      StickerRepository sessionTimer) {
    instance.stickerRepository = sessionTimer;
  }

  public static void setSettingsStore(SplashViewModel instance, StoreRepository settingsStore) {
    // A StoreRepository is stored in storeRepository.
    instance.storeRepository = settingsStore;
  }

  public static void setRepository(SplashViewModel instance, AppPreferences repository) {
    instance.stuckyiPreference = repository;
  }

  public static void setPushHelper(SplashViewModel instance, TemplateRepository pushHelper) {
    instance.templateRepository = pushHelper;
  }
}
