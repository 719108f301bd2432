/*
 * Populates sixteen fields of a DebugSettingFragment, each from its own provider. The constructor
 * and create take the sixteen providers in one fixed order and keep them. injectMembers calls get
 * on each provider once per call, in that same order, and hands the value to a static setter that
 * assigns a single field. Provider, parameter and setter names follow one scheme and the provided
 * types another; for example, sessionManagerProvider holds a BannerRepository. Match arguments by
 * type and position rather than by name.
 */
package com.quavetia.stuckyi.presentation.setting;

import javax.inject.Provider;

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
 * Targets DebugSettingFragment. Every field here is final and assigned once in the constructor,
 * and none is read before injectMembers runs.
 */
public final class SettingFragmentInjector implements MembersInjector<DebugSettingFragment> {
  /**
   * Holds ApiPrefs, which injectLocalRepository writes into the fragment's localRepository field.
   */
  private final Provider<ApiPrefs> localRepositoryProvider;
  private final Provider<AudioRepository> audioRepositoryProvider;
  private final Provider<BannerRepository> sessionManagerProvider;
  private final Provider<CommonPrefs> localDataSourceProvider;
  private final Provider<BasicInfoRepository> appSettingsProvider;
  private final Provider<DebugSettings> localSettingsStoreProvider;
  private final Provider<ExpressionPackManager> featureTogglesProvider;
  private final Provider<FilterRepository> preferenceStoreProvider;
  private final Provider<FileCachePaths> mediaLoggerProvider;
  /**
   * Like audioRepositoryProvider, its name matches its type; most other providers here are named
   * for something other than what they hold.
   */
  private final Provider<LocalPushScheduler> localPushSchedulerProvider;
  private final Provider<NoticeSplashManager> networkConfigProvider;
  private final Provider<StickerRepository> configRepositoryProvider;
  private final Provider<StoreFavoriteManager> eventTrackerProvider;
  private final Provider<StoreRepository> userSessionProvider;
  private final Provider<TemplateRepository> debugLoggerProvider;
  private final Provider<VoiceChangeRepository> imageLoaderProvider;

  /**
   * Every Provider here has a different type argument, so passing one in the wrong slot fails to
   * compile instead of injecting the wrong object. The assignments below only copy references and
   * call no provider.
   */
  public SettingFragmentInjector(Provider<ApiPrefs> localRepositoryProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<BannerRepository> sessionManagerProvider, Provider<CommonPrefs> localDataSourceProvider, Provider<BasicInfoRepository> appSettingsProvider, Provider<DebugSettings> localSettingsStoreProvider, Provider<ExpressionPackManager> featureTogglesProvider, Provider<FilterRepository> preferenceStoreProvider, Provider<FileCachePaths> mediaLoggerProvider, Provider<LocalPushScheduler> localPushSchedulerProvider, Provider<NoticeSplashManager> networkConfigProvider, Provider<StickerRepository> configRepositoryProvider, Provider<StoreFavoriteManager> eventTrackerProvider, Provider<StoreRepository> userSessionProvider, Provider<TemplateRepository> debugLoggerProvider, Provider<VoiceChangeRepository> imageLoaderProvider) {
    this.localRepositoryProvider = localRepositoryProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.localSettingsStoreProvider = localSettingsStoreProvider;
    this.featureTogglesProvider = featureTogglesProvider;
    this.preferenceStoreProvider = preferenceStoreProvider;
    this.mediaLoggerProvider = mediaLoggerProvider;
    this.localPushSchedulerProvider = localPushSchedulerProvider;
    this.networkConfigProvider = networkConfigProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.eventTrackerProvider = eventTrackerProvider;
    this.userSessionProvider = userSessionProvider;
    this.debugLoggerProvider = debugLoggerProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void injectMembers(DebugSettingFragment instance) {
    // Values are fetched at injection time, one get per provider per call, so a second
    // injectMembers on the same fragment fetches again and overwrites all sixteen fields. If a get
    // throws, the fields assigned before it stay set and the later ones keep their previous
    // values.
    injectLocalRepository(instance, localRepositoryProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectLocalDataSource(instance, localDataSourceProvider.get());
    injectAppSettings(instance, appSettingsProvider.get());
    injectLocalSettingsStore(instance, localSettingsStoreProvider.get());
    injectFeatureToggles(instance, featureTogglesProvider.get());
    injectPreferenceStore(instance, preferenceStoreProvider.get());
    injectMediaLogger(instance, mediaLoggerProvider.get());
    injectLocalPushScheduler(instance, localPushSchedulerProvider.get());
    injectNetworkConfig(instance, networkConfigProvider.get());
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectEventTracker(instance, eventTrackerProvider.get());
    injectUserSession(instance, userSessionProvider.get());
    injectDebugLogger(instance, debugLoggerProvider.get());
    injectImageLoader(instance, imageLoaderProvider.get());
  }

  /**
   * Forwards the providers to the constructor in the same order, so building an injector through
   * create or the constructor gives the same result.
   */
  public static SettingFragmentInjector create(Provider<ApiPrefs> localRepositoryProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<BannerRepository> sessionManagerProvider, Provider<CommonPrefs> localDataSourceProvider, Provider<BasicInfoRepository> appSettingsProvider, Provider<DebugSettings> localSettingsStoreProvider, Provider<ExpressionPackManager> featureTogglesProvider, Provider<FilterRepository> preferenceStoreProvider, Provider<FileCachePaths> mediaLoggerProvider, Provider<LocalPushScheduler> localPushSchedulerProvider, Provider<NoticeSplashManager> networkConfigProvider, Provider<StickerRepository> configRepositoryProvider, Provider<StoreFavoriteManager> eventTrackerProvider, Provider<StoreRepository> userSessionProvider, Provider<TemplateRepository> debugLoggerProvider, Provider<VoiceChangeRepository> imageLoaderProvider) {
    return new SettingFragmentInjector(localRepositoryProvider, audioRepositoryProvider, sessionManagerProvider, localDataSourceProvider, appSettingsProvider, localSettingsStoreProvider, featureTogglesProvider, preferenceStoreProvider, mediaLoggerProvider, localPushSchedulerProvider, networkConfigProvider, configRepositoryProvider, eventTrackerProvider, userSessionProvider, debugLoggerProvider, imageLoaderProvider);
  }

  /**
   * Each static setter writes one fragment field with no check, so a null argument is stored as
   * null. Code holding ready values can call these directly and skip the providers.
   */
  public static void injectLocalRepository(DebugSettingFragment instance,
      ApiPrefs localRepository) {
    instance.localRepository = localRepository;
  }

  public static void injectAudioRepository(DebugSettingFragment instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }

  /**
   * The BannerRepository goes into the field called sessionManager.
   */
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
    // The DebugSettings value is kept in localSettingsStore.
    instance.localSettingsStore = localSettingsStore;
  }

  /**
   * The ExpressionPackManager lands in featureToggles.
   */
  public static void injectFeatureToggles(DebugSettingFragment instance,
      ExpressionPackManager featureToggles) {
    instance.featureToggles = featureToggles;
  }

  /**
   * The FilterRepository is stored as preferenceStore.
   */
  public static void injectPreferenceStore(DebugSettingFragment instance,
      FilterRepository preferenceStore) {
    instance.preferenceStore = preferenceStore;
  }

  /**
   * FileCachePaths is written to mediaLogger.
   */
  public static void injectMediaLogger(DebugSettingFragment instance, FileCachePaths mediaLogger) {
    instance.mediaLogger = mediaLogger;
  }

  public static void injectLocalPushScheduler(DebugSettingFragment instance,
      LocalPushScheduler localPushScheduler) {
    instance.localPushScheduler = localPushScheduler;
  }

  /**
   * The NoticeSplashManager is written to networkConfig.
   */
  public static void injectNetworkConfig(DebugSettingFragment instance,
      NoticeSplashManager networkConfig) {
    instance.networkConfig = networkConfig;
  }

  /**
   * The StickerRepository is written to configRepository.
   */
  public static void injectConfigRepository(DebugSettingFragment instance,
      StickerRepository configRepository) {
    instance.configRepository = configRepository;
  }

  /**
   * The StoreFavoriteManager is written to eventTracker.
   */
  public static void injectEventTracker(DebugSettingFragment instance,
      StoreFavoriteManager eventTracker) {
    instance.eventTracker = eventTracker;
  }

  /**
   * Writes the fragment's storeRepository field; no field named userSession is assigned, whatever
   * the method and parameter are called.
   */
  public static void injectUserSession(DebugSettingFragment instance, StoreRepository userSession) {
    instance.storeRepository = userSession;
  }

  /**
   * The TemplateRepository is stored in debugLogger.
   */
  public static void injectDebugLogger(DebugSettingFragment instance, TemplateRepository debugLogger) {
    instance.debugLogger = debugLogger;
  }

  public static void injectImageLoader(DebugSettingFragment instance,
      VoiceChangeRepository imageLoader) {
    // Writes voiceChangeRepository, which follows the VoiceChangeRepository type rather than the
    // imageLoader parameter name.
    instance.voiceChangeRepository = imageLoader;
  }
}
