/*
 * Builds HomeViewModel instances itself. newInstance passes the Application to the constructor,
 * then resolves the other twenty-two providers one at a time and stores each value through the
 * matching static setter in HomeViewModelMembersInjector. Last, it calls invokeInit, which runs
 * subscribeStreams. get() forwards the stored providers to newInstance, and create is a static
 * shortcut to the constructor. Provider names here often differ from the fields they end up in, so
 * the pairing is set by the argument order and the types in newInstance.
 */
package com.quavetia.stuckyi.presentation.home;

import android.app.Application;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.data.local.SampleProjectPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;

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
import unnamed.NewContentBadgeHelper;
import unnamed.NoticeSplashManager;
import unnamed.ProjectNoticeManager;
import unnamed.ProjectRepository;
import unnamed.SenseTimeLibManager;
import unnamed.StickerRepository;
import unnamed.StoreRepository;
import unnamed.TemplateRepository;
import unnamed.VoiceChangeRepository;
import unnamed.AnalyticsDispatcher;
import javax.inject.Provider;

public final class HomeControllerFactory implements Factory<HomeViewModel> {
  /**
   * The only provider whose value reaches the HomeViewModel constructor. All the others go through
   * setters after construction.
   */
  private final Provider<Application> applicationProvider;

  /**
   * Supplies the ProjectNoticeManager that injectClient stores in the client field.
   */
  private final Provider<ProjectNoticeManager> settingsProvider;

  private final Provider<ProjectRepository> loggerProvider;

  /**
   * Supplies the StickerRepository that goes into the events field, not into network.
   */
  private final Provider<StickerRepository> networkProvider;

  /**
   * Supplies the FilterRepository that goes into the features field.
   */
  private final Provider<FilterRepository> fileProvider;

  private final Provider<BackgroundRepository> databaseProvider;

  private final Provider<AudioRepository> cacheProvider;

  /**
   * Supplies the TemplateRepository that goes into the images field.
   */
  private final Provider<TemplateRepository> projectProvider;

  /**
   * Supplies the BridgeRepository that goes into the fileStore field.
   */
  private final Provider<BridgeRepository> syncProvider;

  /**
   * Supplies the ExpressionPackManager that goes into the keyStore field.
   */
  private final Provider<ExpressionPackManager> keyProvider;

  private final Provider<ContentDownloader> downloaderProvider;

  private final Provider<AnalyticsDispatcher> busProvider;

  /**
   * Supplies the SampleProjectPrefs that goes into the field named network.
   */
  private final Provider<SampleProjectPrefs> dataStoreProvider;

  private final Provider<BannerRepository> repositoryProvider;

  private final Provider<NoticeSplashManager> policyProvider;

  private final Provider<SenseTimeLibManager> queueProvider;

  private final Provider<StoreRepository> resourcesProvider;

  private final Provider<FeatureFlagSource> sessionProvider;

  private final Provider<CommonPrefs> trackerProvider;

  private final Provider<BasicInfoRepository> uploaderProvider;

  private final Provider<NewContentBadgeHelper> viewStateProvider;

  private final Provider<CoverTemplateRepository> workQueueProvider;

  private final Provider<VoiceChangeRepository> exportProvider;

  /**
   * Only stores the twenty-three providers. Nothing is resolved until get() or newInstance runs.
   */
  public HomeControllerFactory(
      Provider<Application> applicationProvider,
      Provider<ProjectNoticeManager> settingsProvider,
      Provider<ProjectRepository> loggerProvider,
      Provider<StickerRepository> networkProvider,
      Provider<FilterRepository> fileProvider,
      Provider<BackgroundRepository> databaseProvider,
      Provider<AudioRepository> cacheProvider,
      Provider<TemplateRepository> projectProvider,
      Provider<BridgeRepository> syncProvider,
      Provider<ExpressionPackManager> keyProvider,
      Provider<ContentDownloader> downloaderProvider,
      Provider<AnalyticsDispatcher> busProvider,
      Provider<SampleProjectPrefs> dataStoreProvider,
      Provider<BannerRepository> repositoryProvider,
      Provider<NoticeSplashManager> policyProvider,
      Provider<SenseTimeLibManager> queueProvider,
      Provider<StoreRepository> resourcesProvider,
      Provider<FeatureFlagSource> sessionProvider,
      Provider<CommonPrefs> trackerProvider,
      Provider<BasicInfoRepository> uploaderProvider,
      Provider<NewContentBadgeHelper> viewStateProvider,
      Provider<CoverTemplateRepository> workQueueProvider,
      Provider<VoiceChangeRepository> exportProvider) {
    this.applicationProvider = applicationProvider;
    this.settingsProvider = settingsProvider;
    this.loggerProvider = loggerProvider;
    this.networkProvider = networkProvider;
    this.fileProvider = fileProvider;
    this.databaseProvider = databaseProvider;
    this.cacheProvider = cacheProvider;
    this.projectProvider = projectProvider;
    this.syncProvider = syncProvider;
    this.keyProvider = keyProvider;
    this.downloaderProvider = downloaderProvider;
    this.busProvider = busProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.repositoryProvider = repositoryProvider;
    this.policyProvider = policyProvider;
    this.queueProvider = queueProvider;
    this.resourcesProvider = resourcesProvider;
    this.sessionProvider = sessionProvider;
    this.trackerProvider = trackerProvider;
    this.uploaderProvider = uploaderProvider;
    this.viewStateProvider = viewStateProvider;
    this.workQueueProvider = workQueueProvider;
    this.exportProvider = exportProvider;
  }

  @Override
  public HomeViewModel get() {
    // Passes the providers, not their values, so each get() resolves all twenty-three again and
    // returns a separate HomeViewModel created with new.
    return newInstance(applicationProvider, settingsProvider, loggerProvider, networkProvider, fileProvider, databaseProvider, cacheProvider, projectProvider, syncProvider, keyProvider, downloaderProvider, busProvider, dataStoreProvider, repositoryProvider, policyProvider, queueProvider, resourcesProvider, sessionProvider, trackerProvider, uploaderProvider, viewStateProvider, workQueueProvider, exportProvider);
  }

  public static HomeControllerFactory create(
      Provider<Application> applicationProvider,
      Provider<ProjectNoticeManager> settingsProvider,
      Provider<ProjectRepository> loggerProvider,
      Provider<StickerRepository> networkProvider,
      Provider<FilterRepository> fileProvider,
      Provider<BackgroundRepository> databaseProvider,
      Provider<AudioRepository> cacheProvider,
      Provider<TemplateRepository> projectProvider,
      Provider<BridgeRepository> syncProvider,
      Provider<ExpressionPackManager> keyProvider,
      Provider<ContentDownloader> downloaderProvider,
      Provider<AnalyticsDispatcher> busProvider,
      Provider<SampleProjectPrefs> dataStoreProvider,
      Provider<BannerRepository> repositoryProvider,
      Provider<NoticeSplashManager> policyProvider,
      Provider<SenseTimeLibManager> queueProvider,
      Provider<StoreRepository> resourcesProvider,
      Provider<FeatureFlagSource> sessionProvider,
      Provider<CommonPrefs> trackerProvider,
      Provider<BasicInfoRepository> uploaderProvider,
      Provider<NewContentBadgeHelper> viewStateProvider,
      Provider<CoverTemplateRepository> workQueueProvider,
      Provider<VoiceChangeRepository> exportProvider) {
    // Every parameter has a distinct Provider type, so swapping two arguments here or in get()
    // fails to compile rather than miswiring a field.
    return new HomeControllerFactory(applicationProvider, settingsProvider, loggerProvider, networkProvider, fileProvider, databaseProvider, cacheProvider, projectProvider, syncProvider, keyProvider, downloaderProvider, busProvider, dataStoreProvider, repositoryProvider, policyProvider, queueProvider, resourcesProvider, sessionProvider, trackerProvider, uploaderProvider, viewStateProvider, workQueueProvider, exportProvider);
  }

  public static HomeViewModel newInstance(
      Provider<Application> applicationProvider,
      Provider<ProjectNoticeManager> settingsProvider,
      Provider<ProjectRepository> loggerProvider,
      Provider<StickerRepository> networkProvider,
      Provider<FilterRepository> fileProvider,
      Provider<BackgroundRepository> databaseProvider,
      Provider<AudioRepository> cacheProvider,
      Provider<TemplateRepository> projectProvider,
      Provider<BridgeRepository> syncProvider,
      Provider<ExpressionPackManager> keyProvider,
      Provider<ContentDownloader> downloaderProvider,
      Provider<AnalyticsDispatcher> busProvider,
      Provider<SampleProjectPrefs> dataStoreProvider,
      Provider<BannerRepository> repositoryProvider,
      Provider<NoticeSplashManager> policyProvider,
      Provider<SenseTimeLibManager> queueProvider,
      Provider<StoreRepository> resourcesProvider,
      Provider<FeatureFlagSource> sessionProvider,
      Provider<CommonPrefs> trackerProvider,
      Provider<BasicInfoRepository> uploaderProvider,
      Provider<NewContentBadgeHelper> viewStateProvider,
      Provider<CoverTemplateRepository> workQueueProvider,
      Provider<VoiceChangeRepository> exportProvider) {
    // Application is the only constructor argument. The constructor runs before any setter below,
    // so it cannot use the other dependencies.
    HomeViewModel instance = new HomeViewModel(applicationProvider.get());
    // Each remaining provider is resolved once, just before its setter. If one throws, the
    // instance is never returned and subscribeStreams never runs.
    HomeViewModelMembersInjector.injectClient(instance, settingsProvider.get());
    HomeViewModelMembersInjector.injectLogger(instance, loggerProvider.get());
    HomeViewModelMembersInjector.injectEvents(instance, networkProvider.get());
    HomeViewModelMembersInjector.injectFeatures(instance, fileProvider.get());
    HomeViewModelMembersInjector.injectDatabase(instance, databaseProvider.get());
    HomeViewModelMembersInjector.injectCache(instance, cacheProvider.get());
    HomeViewModelMembersInjector.injectImages(instance, projectProvider.get());
    HomeViewModelMembersInjector.injectFileStore(instance, syncProvider.get());
    HomeViewModelMembersInjector.injectKeyStore(instance, keyProvider.get());
    HomeViewModelMembersInjector.injectDownloader(instance, downloaderProvider.get());
    HomeViewModelMembersInjector.injectBus(instance, busProvider.get());
    HomeViewModelMembersInjector.injectNetwork(instance, dataStoreProvider.get());
    HomeViewModelMembersInjector.injectRepository(instance, repositoryProvider.get());
    HomeViewModelMembersInjector.injectPolicy(instance, policyProvider.get());
    HomeViewModelMembersInjector.injectQueue(instance, queueProvider.get());
    HomeViewModelMembersInjector.injectResources(instance, resourcesProvider.get());
    HomeViewModelMembersInjector.injectSession(instance, sessionProvider.get());
    HomeViewModelMembersInjector.injectTracker(instance, trackerProvider.get());
    HomeViewModelMembersInjector.injectUploader(instance, uploaderProvider.get());
    HomeViewModelMembersInjector.injectViewState(instance, viewStateProvider.get());
    HomeViewModelMembersInjector.injectWorkQueue(instance, workQueueProvider.get());
    HomeViewModelMembersInjector.injectExport(instance, exportProvider.get());
    // Comes after every setter, so subscribeStreams starts with all twenty-two fields assigned.
    // HomeViewModelMembersInjector.injectMembers ends with the same call.
    HomeViewModelMembersInjector.invokeInit(instance);
    return instance;
  }
}
