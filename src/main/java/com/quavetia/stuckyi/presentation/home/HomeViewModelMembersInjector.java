/*
 * Injects an existing HomeViewModel. injectMembers resolves each of the twenty-two stored
 * providers once, assigns the values through the static setters, and then calls subscribeStreams,
 * the same step invokeInit exposes. HomeControllerFactory.newInstance reuses these setters and
 * invokeInit for view models it constructs, so on both paths every field is set before
 * subscribeStreams starts. The setters are declared in a different order from the calls below, and
 * the call order in injectMembers is what actually runs.
 */
package com.quavetia.stuckyi.presentation.home;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.data.local.SampleProjectPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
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
import javax.inject.Provider;

public final class HomeViewModelMembersInjector implements MembersInjector<HomeViewModel> {

  @Override
  public void injectMembers(HomeViewModel instance) {
    // If a provider throws, injection stops at that point, leaving the later fields unassigned and
    // subscribeStreams uncalled.
    injectClient(instance, clientProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectEvents(instance, eventsProvider.get());
    injectFeatures(instance, featuresProvider.get());
    injectDatabase(instance, databaseProvider.get());
    injectCache(instance, cacheProvider.get());
    injectImages(instance, imagesProvider.get());
    injectFileStore(instance, fileStoreProvider.get());
    injectKeyStore(instance, keyStoreProvider.get());
    injectDownloader(instance, downloaderProvider.get());
    injectBus(instance, busProvider.get());
    injectNetwork(instance, networkProvider.get());
    injectRepository(instance, repositoryProvider.get());
    injectPolicy(instance, policyProvider.get());
    injectQueue(instance, queueProvider.get());
    injectResources(instance, resourcesProvider.get());
    injectSession(instance, sessionProvider.get());
    injectTracker(instance, trackerProvider.get());
    injectUploader(instance, uploaderProvider.get());
    injectViewState(instance, viewStateProvider.get());
    injectWorkQueue(instance, workQueueProvider.get());
    injectExport(instance, exportProvider.get());
    // Follows every assignment, so subscribeStreams sees all twenty-two fields set. Moving it up
    // would run it before the remaining setters.
    instance.subscribeStreams();
  }

  public static void injectSession(HomeViewModel instance,
      FeatureFlagSource session) {
    instance.session = session;
  }

  /**
   * The same AnalyticsDispatcher type goes into HomeActivity.bus.
   */
  public static void injectBus(HomeViewModel instance, AnalyticsDispatcher bus) {
    instance.bus = bus;
  }

  public static void injectCache(HomeViewModel instance, AudioRepository cache) {
    instance.cache = cache;
  }

  public static void injectDatabase(HomeViewModel instance, BackgroundRepository database) {
    instance.database = database;
  }

  public static void injectRepository(HomeViewModel instance, BannerRepository repository) {
    instance.repository = repository;
  }

  /**
   * HomeControllerFactory feeds this setter from its syncProvider.
   */
  public static void injectFileStore(HomeViewModel instance, BridgeRepository fileStore) {
    instance.fileStore = fileStore;
  }

  /**
   * The same CommonPrefs type goes into HomeActivity.commonPrefs.
   */
  public static void injectTracker(HomeViewModel instance, CommonPrefs tracker) {
    instance.tracker = tracker;
  }

  public static void injectUploader(HomeViewModel instance, BasicInfoRepository uploader) {
    instance.uploader = uploader;
  }

  public static void injectWorkQueue(HomeViewModel instance,
      CoverTemplateRepository workQueue) {
    instance.workQueue = workQueue;
  }

  /**
   * HomeControllerFactory feeds this setter from its keyProvider.
   */
  public static void injectKeyStore(HomeViewModel instance, ExpressionPackManager keyStore) {
    instance.keyStore = keyStore;
  }

  /**
   * HomeControllerFactory feeds this setter from its fileProvider.
   */
  public static void injectFeatures(HomeViewModel instance, FilterRepository features) {
    instance.features = features;
  }

  /**
   * Call this only after every inject setter, as HomeControllerFactory.newInstance does. Calling
   * both invokeInit and injectMembers on one instance runs subscribeStreams twice.
   */
  public static void invokeInit(HomeViewModel instance) {
    instance.subscribeStreams();
  }

  public static void injectQueue(HomeViewModel instance, SenseTimeLibManager queue) {
    instance.queue = queue;
  }

  public static void injectViewState(HomeViewModel instance,
      NewContentBadgeHelper viewState) {
    instance.viewState = viewState;
  }

  /**
   * HomeControllerFactory feeds this setter from its settingsProvider.
   */
  public static void injectClient(HomeViewModel instance, ProjectNoticeManager client) {
    instance.client = client;
  }

  public static void injectPolicy(HomeViewModel instance, NoticeSplashManager policy) {
    instance.policy = policy;
  }

  /**
   * The same ProjectRepository type goes into HomeActivity.projectRepository.
   */
  public static void injectLogger(HomeViewModel instance, ProjectRepository logger) {
    instance.logger = logger;
  }

  /**
   * HomeControllerFactory feeds this setter from its dataStoreProvider, not from the provider
   * named network.
   */
  public static void injectNetwork(HomeViewModel instance, SampleProjectPrefs network) {
    instance.network = network;
  }

  public static void injectDownloader(HomeViewModel instance,
      ContentDownloader downloader) {
    instance.downloader = downloader;
  }

  /**
   * HomeControllerFactory feeds this setter from its networkProvider.
   */
  public static void injectEvents(HomeViewModel instance, StickerRepository events) {
    instance.events = events;
  }

  public static void injectResources(HomeViewModel instance, StoreRepository resources) {
    instance.resources = resources;
  }

  /**
   * HomeControllerFactory feeds this setter from its projectProvider.
   */
  public static void injectImages(HomeViewModel instance, TemplateRepository images) {
    instance.images = images;
  }

  public static void injectExport(HomeViewModel instance,
      VoiceChangeRepository export) {
    instance.export = export;
  }

  /**
   * The providers are stored rather than their values, so each injectMembers call resolves all of
   * them again.
   */
  private final Provider<ProjectNoticeManager> clientProvider;

  private final Provider<ProjectRepository> loggerProvider;

  private final Provider<StickerRepository> eventsProvider;

  private final Provider<FilterRepository> featuresProvider;

  private final Provider<BackgroundRepository> databaseProvider;

  private final Provider<AudioRepository> cacheProvider;

  private final Provider<TemplateRepository> imagesProvider;

  private final Provider<BridgeRepository> fileStoreProvider;

  private final Provider<ExpressionPackManager> keyStoreProvider;

  private final Provider<ContentDownloader> downloaderProvider;

  private final Provider<AnalyticsDispatcher> busProvider;

  private final Provider<SampleProjectPrefs> networkProvider;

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
   * Takes the same providers as HomeControllerFactory except the Application, in the same order
   * but under different names. For example, clientProvider here pairs with settingsProvider there.
   */
  public HomeViewModelMembersInjector(
      Provider<ProjectNoticeManager> clientProvider,
      Provider<ProjectRepository> loggerProvider,
      Provider<StickerRepository> eventsProvider,
      Provider<FilterRepository> featuresProvider,
      Provider<BackgroundRepository> databaseProvider,
      Provider<AudioRepository> cacheProvider,
      Provider<TemplateRepository> imagesProvider,
      Provider<BridgeRepository> fileStoreProvider,
      Provider<ExpressionPackManager> keyStoreProvider,
      Provider<ContentDownloader> downloaderProvider,
      Provider<AnalyticsDispatcher> busProvider,
      Provider<SampleProjectPrefs> networkProvider,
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
    this.clientProvider = clientProvider;
    this.loggerProvider = loggerProvider;
    this.eventsProvider = eventsProvider;
    this.featuresProvider = featuresProvider;
    this.databaseProvider = databaseProvider;
    this.cacheProvider = cacheProvider;
    this.imagesProvider = imagesProvider;
    this.fileStoreProvider = fileStoreProvider;
    this.keyStoreProvider = keyStoreProvider;
    this.downloaderProvider = downloaderProvider;
    this.busProvider = busProvider;
    this.networkProvider = networkProvider;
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
}
