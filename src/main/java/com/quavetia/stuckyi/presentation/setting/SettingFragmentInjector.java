package com.quavetia.stuckyi.presentation.setting;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;

import dagger.MembersInjector;

import unnamed.AudioRepository;
import unnamed.BannerRepository;
import unnamed.BasicInfoRepository;
import unnamed.ExpressionPackManager;
import unnamed.FilterRepository;
import unnamed.NoticeSplashManager;
import unnamed.StickerRepository;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;
import unnamed.TemplateRepository;
import unnamed.VoiceChangeRepository;

/**
 * Static setters for DebugSettingFragment fields. Each method name matches the field it writes,
 * not the argument type: injectSessionManager stores a BannerRepository, injectMediaLogger a
 * FileCachePaths, and injectImageLoader a VoiceChangeRepository. Nothing is checked, so null is
 * stored as given.
 */
public final class SettingFragmentInjector implements MembersInjector<DebugSettingFragment> {
  public static void injectLocalRepository(DebugSettingFragment instance,
      ApiPrefs localRepository) {
    // localRepository holds ApiPrefs, while localDataSource holds CommonPrefs and
    // localSettingsStore holds DebugSettings. Keep the three apart when wiring.
    instance.localRepository = localRepository;
  }

  public static void injectAudioRepository(DebugSettingFragment instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }

  public static void injectSessionManager(DebugSettingFragment instance, BannerRepository sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectLocalDataSource(DebugSettingFragment instance,
      CommonPrefs localDataSource) {
    instance.localDataSource = localDataSource;
  }

  public static void injectAppSettings(DebugSettingFragment instance,
      BasicInfoRepository appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectLocalSettingsStore(DebugSettingFragment instance,
      DebugSettings localSettingsStore) {
    instance.localSettingsStore = localSettingsStore;
  }

  public static void injectFeatureToggles(DebugSettingFragment instance,
      ExpressionPackManager featureToggles) {
    instance.featureToggles = featureToggles;
  }

  public static void injectPreferenceStore(DebugSettingFragment instance,
      FilterRepository preferenceStore) {
    instance.preferenceStore = preferenceStore;
  }

  public static void injectMediaLogger(DebugSettingFragment instance, FileCachePaths mediaLogger) {
    instance.mediaLogger = mediaLogger;
  }

  public static void injectLocalPushScheduler(DebugSettingFragment instance,
      LocalPushScheduler localPushScheduler) {
    // SettingActivity and both share dialogs also receive a LocalPushScheduler through their own
    // injectors.
    instance.localPushScheduler = localPushScheduler;
  }

  public static void injectNetworkConfig(DebugSettingFragment instance,
      NoticeSplashManager networkConfig) {
    instance.networkConfig = networkConfig;
  }

  public static void injectConfigRepository(DebugSettingFragment instance,
      StickerRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectEventTracker(DebugSettingFragment instance,
      StoreFavoriteManager eventTracker) {
    instance.eventTracker = eventTracker;
  }

  public static void injectUserSession(DebugSettingFragment instance, StoreRepository userSession) {
    instance.userSession = userSession;
  }

  public static void injectDebugLogger(DebugSettingFragment instance, TemplateRepository debugLogger) {
    instance.debugLogger = debugLogger;
  }

  public static void injectImageLoader(DebugSettingFragment instance,
      VoiceChangeRepository imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
