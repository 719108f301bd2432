/*
 * Dagger members injector for MediaFragment that fills forty fields from forty providers. The
 * constructor only stores the providers; injectMembers then calls each provider's get() once and
 * passes the result to a static setter that assigns one fragment field, so those fields must be
 * reachable from this package. Provider, setter and field names often differ, so the field each
 * provider feeds is noted beside it. Two provider types occur twice, EventStackMediator and
 * LazyFragmentProvider<ProgressDialogFragment>, and each of those pairs fills two different
 * fields.
 */
package com.quavetia.stuckyi.presentation.editor;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.local.SampleProjectPrefs;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel;
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateAssetDownloader;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader;
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel;
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog;
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialogFragment;
import com.quavetia.stuckyi.presentation.project.SampleProjectViewModel;
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicFailureDialogFragment;
import com.quavetia.stuckyi.presentation.toast.ToastFragment;
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.SplashPopupViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel;
import com.quavetia.stuckyi.stack.EventStackMediator;

import dagger.MembersInjector;

import javax.inject.Provider;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;
import unnamed.DimensionConverter;
import unnamed.EpidemicLicenseDialog;
import unnamed.FilterRepository;
import unnamed.FilterViewModel;
import unnamed.NotificationPopupFragment;
import unnamed.ProgressDialogFragment;
import unnamed.StickerRepository;
import unnamed.StickerViewModel2;
import unnamed.StoreRepository;
import unnamed.TemplateRepository;
import unnamed.WaveformCache;

public final class MediaFragmentMembersInjector implements MembersInjector<MediaFragment> {
  /**
   * Read first in injectMembers; its EditorViewModel2 goes to the fragment's viewModel field.
   */
  private final Provider<EditorViewModel2> viewModelProvider;

  /**
   * Supplies the AnalyticsDispatcher stored in adjustHelper.
   */
  private final Provider<AnalyticsDispatcher> adjustHelperProvider;

  /**
   * Supplies the MediaDownloadManager stored in downloadManager.
   */
  private final Provider<MediaDownloadManager> downloadManagerProvider;

  /**
   * Supplies the ContentDownloader stored in downloader.
   */
  private final Provider<ContentDownloader> downloaderProvider;

  /**
   * Supplies the ApiPrefs stored in localDataSource.
   */
  private final Provider<ApiPrefs> localDataSourceProvider;

  /**
   * Supplies the AudioRepository that injectBridgeHelper stores in audioRepository.
   */
  private final Provider<AudioRepository> bridgeHelperProvider;

  /**
   * Supplies a StoreRepository to the field stackHelper.
   */
  private final Provider<StoreRepository> stackHelperProvider;

  /**
   * Supplies the TemplateRepository that injectDataStore stores in templateRepository.
   */
  private final Provider<TemplateRepository> dataStoreProvider;

  /**
   * Supplies the StickerViewModel2 stored in stickerViewModel.
   */
  private final Provider<StickerViewModel2> stickerViewModelProvider;

  /**
   * Supplies the StickerRepository that injectAssetProvider stores in stickerRepository.
   */
  private final Provider<StickerRepository> assetProviderProvider;

  /**
   * Supplies the FilterViewModel that injectDecorationController stores in filterViewModel.
   */
  private final Provider<FilterViewModel> decorationControllerProvider;

  /**
   * Supplies the BackgroundViewModel that injectEditorViewModel stores in editorViewModel.
   */
  private final Provider<BackgroundViewModel> editorViewModelProvider;

  /**
   * First of the two EventStackMediator providers; its instance goes to eventStackMediator.
   */
  private final Provider<EventStackMediator> eventStackProvider;

  /**
   * Second EventStackMediator provider, feeding stackMediator; the two fields hold the same object
   * only if the component binds this type to one shared instance.
   */
  private final Provider<EventStackMediator> eventStack2Provider;

  /**
   * Supplies the AppPreferences that injectCommon stores in commonComponent.
   */
  private final Provider<AppPreferences> commonProvider;

  /**
   * Supplies the FilterRepository that injectNavigationHelper stores in filterRepository.
   */
  private final Provider<FilterRepository> navigationHelperProvider;

  /**
   * Supplies the TemplateAssetDownloader that injectEditorTemplate stores in
   * templateAssetDownloader.
   */
  private final Provider<TemplateAssetDownloader> editorTemplateProvider;

  /**
   * Supplies the StickerTrimViewModel that injectMediaViewModel2 stores in stickerTrimViewModel.
   */
  private final Provider<StickerTrimViewModel> mediaViewModel2Provider;

  /**
   * Supplies the SampleProjectPrefs that injectProjectRepository stores in sampleProjectPrefs.
   */
  private final Provider<SampleProjectPrefs> projectRepositoryProvider;

  /**
   * Supplies the VideoThumbnailCache that injectCodec stores in videoThumbnailCache.
   */
  private final Provider<VideoThumbnailCache> codecProvider;

  /**
   * Supplies the Glide RequestManager handed to injectRequestManager.
   */
  private final Provider<RequestManager> requestManagerProvider;

  /**
   * Supplies the EffectAdjustViewModel stored in effectAdjuster.
   */
  private final Provider<EffectAdjustViewModel> effectAdjusterProvider;

  /**
   * Supplies the BridgeViewModel stored in bridge.
   */
  private final Provider<BridgeViewModel> bridgeProvider;

  /**
   * Supplies the MediaPickerViewModel stored in mediaPickerViewModel.
   */
  private final Provider<MediaPickerViewModel> mediaPickerViewModelProvider;

  /**
   * Supplies the SoundPickerViewModel that injectAudio stores in soundPickerViewModel.
   */
  private final Provider<SoundPickerViewModel> audioProvider;

  /**
   * Supplies a SplashPopupViewModel, which injectMediaViewModel stores in the mediaViewModel
   * field.
   */
  private final Provider<SplashPopupViewModel> mediaViewModelProvider;

  /**
   * Supplies the SampleProjectViewModel that injectProjectManager stores in
   * sampleProjectViewModel.
   */
  private final Provider<SampleProjectViewModel> projectManagerProvider;

  /**
   * Supplies the DimensionConverter stored in dimensionConverter.
   */
  private final Provider<DimensionConverter> dimensionConverterProvider;

  /**
   * Supplies the DebugSettings that injectLocalStore stores in debugSettings.
   */
  private final Provider<DebugSettings> localStoreProvider;

  /**
   * Supplies the WaveformCache that injectToolHelper stores in waveformCache.
   */
  private final Provider<WaveformCache> toolHelperProvider;

  /**
   * Supplies the TemplateLoader stored in templateLoader.
   */
  private final Provider<TemplateLoader> templateLoaderProvider;

  /**
   * Supplies the SchemeRouter2 that injectSchemeCache stores in schemeHandler.
   */
  private final Provider<SchemeRouter2> schemeHandlerProvider;

  /**
   * Lazy provider of ToastFragment, stored by injectToastProvider in toastState.
   */
  private final Provider<LazyFragmentProvider<ToastFragment>> toastProvider;

  /**
   * First of two LazyFragmentProvider<ProgressDialogFragment> providers; injectPageState stores
   * its value in progressDialogProvider.
   */
  private final Provider<LazyFragmentProvider<ProgressDialogFragment>> pageStateProvider;

  /**
   * Lazy provider of EpidemicFailureDialogFragment, stored in epidemicState.
   */
  private final Provider<LazyFragmentProvider<EpidemicFailureDialogFragment>> epidemicStateProvider;

  /**
   * Lazy provider of NotificationPopupFragment, which injectErrorState stores in
   * notificationPopupProvider.
   */
  private final Provider<LazyFragmentProvider<NotificationPopupFragment>> errorStateProvider;

  /**
   * Second ProgressDialogFragment lazy provider, kept apart from pageStateProvider;
   * injectEditorSubject stores its value in editorSubject.
   */
  private final Provider<LazyFragmentProvider<ProgressDialogFragment>> editorSubjectProvider;

  /**
   * Lazy provider of PopupBannerDialogFragment, stored in popupBannerProvider.
   */
  private final Provider<LazyFragmentProvider<PopupBannerDialogFragment>> popupBannerProvider;

  /**
   * Lazy provider of VideoLoaderDialog, which injectLoaderProvider stores in loaderState.
   */
  private final Provider<LazyFragmentProvider<VideoLoaderDialog>> loaderProvider;

  /**
   * Lazy provider of EpidemicLicenseDialog, which injectPlaybackState stores in playbackState; it
   * is read last in injectMembers.
   */
  private final Provider<LazyFragmentProvider<EpidemicLicenseDialog>> playbackStateProvider;

  /**
   * Only stores the forty providers; none is called until injectMembers. Parameters are positional
   * and two pairs share a type, the EventStackMediator pair and the
   * LazyFragmentProvider<ProgressDialogFragment> pair, so swapping either pair at a call site
   * still compiles but sends each instance to the other field.
   */
  public MediaFragmentMembersInjector(Provider<EditorViewModel2> viewModelProvider,
      Provider<AnalyticsDispatcher> adjustHelperProvider,
      Provider<MediaDownloadManager> downloadManagerProvider,
      Provider<ContentDownloader> downloaderProvider, Provider<ApiPrefs> localDataSourceProvider,
      Provider<AudioRepository> bridgeHelperProvider, Provider<StoreRepository> stackHelperProvider,
      Provider<TemplateRepository> dataStoreProvider,
      Provider<StickerViewModel2> stickerViewModelProvider,
      Provider<StickerRepository> assetProviderProvider,
      Provider<FilterViewModel> decorationControllerProvider,
      Provider<BackgroundViewModel> editorViewModelProvider,
      Provider<EventStackMediator> eventStackProvider,
      Provider<EventStackMediator> eventStack2Provider, Provider<AppPreferences> commonProvider,
      Provider<FilterRepository> navigationHelperProvider,
      Provider<TemplateAssetDownloader> editorTemplateProvider,
      Provider<StickerTrimViewModel> mediaViewModel2Provider,
      Provider<SampleProjectPrefs> projectRepositoryProvider,
      Provider<VideoThumbnailCache> codecProvider, Provider<RequestManager> requestManagerProvider,
      Provider<EffectAdjustViewModel> effectAdjusterProvider, Provider<BridgeViewModel> bridgeProvider,
      Provider<MediaPickerViewModel> mediaPickerViewModelProvider,
      Provider<SoundPickerViewModel> audioProvider,
      Provider<SplashPopupViewModel> mediaViewModelProvider,
      Provider<SampleProjectViewModel> projectManagerProvider,
      Provider<DimensionConverter> dimensionConverterProvider,
      Provider<DebugSettings> localStoreProvider, Provider<WaveformCache> toolHelperProvider,
      Provider<TemplateLoader> templateLoaderProvider,
      Provider<SchemeRouter2> schemeHandlerProvider,
      Provider<LazyFragmentProvider<ToastFragment>> toastProvider,
      Provider<LazyFragmentProvider<ProgressDialogFragment>> pageStateProvider,
      Provider<LazyFragmentProvider<EpidemicFailureDialogFragment>> epidemicStateProvider,
      Provider<LazyFragmentProvider<NotificationPopupFragment>> errorStateProvider,
      Provider<LazyFragmentProvider<ProgressDialogFragment>> editorSubjectProvider,
      Provider<LazyFragmentProvider<PopupBannerDialogFragment>> popupBannerProvider,
      Provider<LazyFragmentProvider<VideoLoaderDialog>> loaderProvider,
      Provider<LazyFragmentProvider<EpidemicLicenseDialog>> playbackStateProvider) {
    this.viewModelProvider = viewModelProvider;
    this.adjustHelperProvider = adjustHelperProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.downloaderProvider = downloaderProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.bridgeHelperProvider = bridgeHelperProvider;
    this.stackHelperProvider = stackHelperProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.stickerViewModelProvider = stickerViewModelProvider;
    this.assetProviderProvider = assetProviderProvider;
    this.decorationControllerProvider = decorationControllerProvider;
    this.editorViewModelProvider = editorViewModelProvider;
    this.eventStackProvider = eventStackProvider;
    this.eventStack2Provider = eventStack2Provider;
    this.commonProvider = commonProvider;
    this.navigationHelperProvider = navigationHelperProvider;
    this.editorTemplateProvider = editorTemplateProvider;
    this.mediaViewModel2Provider = mediaViewModel2Provider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.codecProvider = codecProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.effectAdjusterProvider = effectAdjusterProvider;
    this.bridgeProvider = bridgeProvider;
    this.mediaPickerViewModelProvider = mediaPickerViewModelProvider;
    this.audioProvider = audioProvider;
    this.mediaViewModelProvider = mediaViewModelProvider;
    this.projectManagerProvider = projectManagerProvider;
    this.dimensionConverterProvider = dimensionConverterProvider;
    this.localStoreProvider = localStoreProvider;
    this.toolHelperProvider = toolHelperProvider;
    this.templateLoaderProvider = templateLoaderProvider;
    this.schemeHandlerProvider = schemeHandlerProvider;
    this.toastProvider = toastProvider;
    this.pageStateProvider = pageStateProvider;
    this.epidemicStateProvider = epidemicStateProvider;
    this.errorStateProvider = errorStateProvider;
    this.editorSubjectProvider = editorSubjectProvider;
    this.popupBannerProvider = popupBannerProvider;
    this.loaderProvider = loaderProvider;
    this.playbackStateProvider = playbackStateProvider;
  }

  @Override
  public void injectMembers(MediaFragment instance) {
    // Calls each provider's get() once per injection, in the order below, and writes the results
    // straight into the fragment; a provider that throws stops the sequence and leaves every later
    // field unassigned. Because get() runs on every call, injecting the same fragment twice
    // replaces each field with whatever the providers return the second time.
    injectViewModel(instance, viewModelProvider.get());
    injectAdjustHelper(instance, adjustHelperProvider.get());
    injectDownloadManager(instance, downloadManagerProvider.get());
    injectDownloader(instance, downloaderProvider.get());
    injectLocalDataSource(instance, localDataSourceProvider.get());
    injectBridgeHelper(instance, bridgeHelperProvider.get());
    injectStackHelper(instance, stackHelperProvider.get());
    injectDataStore(instance, dataStoreProvider.get());
    injectStickerViewModel(instance, stickerViewModelProvider.get());
    injectAssetProvider(instance, assetProviderProvider.get());
    injectDecorationController(instance, decorationControllerProvider.get());
    injectEditorViewModel(instance, editorViewModelProvider.get());
    // The two EventStackMediator fields come from separate get() calls, one per provider.
    injectEventStack(instance, eventStackProvider.get());
    injectEventStack2(instance, eventStack2Provider.get());
    injectCommon(instance, commonProvider.get());
    injectNavigationHelper(instance, navigationHelperProvider.get());
    injectEditorTemplate(instance, editorTemplateProvider.get());
    injectMediaViewModel2(instance, mediaViewModel2Provider.get());
    injectProjectRepository(instance, projectRepositoryProvider.get());
    injectCodec(instance, codecProvider.get());
    injectRequestManager(instance, requestManagerProvider.get());
    injectEffectAdjuster(instance, effectAdjusterProvider.get());
    injectBridge(instance, bridgeProvider.get());
    injectMediaPickerViewModel(instance, mediaPickerViewModelProvider.get());
    injectAudio(instance, audioProvider.get());
    injectMediaViewModel(instance, mediaViewModelProvider.get());
    injectProjectManager(instance, projectManagerProvider.get());
    injectDimensionConverter(instance, dimensionConverterProvider.get());
    injectLocalStore(instance, localStoreProvider.get());
    injectToolHelper(instance, toolHelperProvider.get());
    injectTemplateLoader(instance, templateLoaderProvider.get());
    injectSchemeCache(instance, schemeHandlerProvider.get());
    injectToastProvider(instance, toastProvider.get());
    injectPageState(instance, pageStateProvider.get());
    injectEpidemicState(instance, epidemicStateProvider.get());
    injectErrorState(instance, errorStateProvider.get());
    injectEditorSubject(instance, editorSubjectProvider.get());
    injectPopupBannerProvider(instance, popupBannerProvider.get());
    injectLoaderProvider(instance, loaderProvider.get());
    injectPlaybackState(instance, playbackStateProvider.get());
  }

  /**
   * Each static setter in this class is a bare field write: no null check, no copy and no effect
   * on other fields, so a component may call them singly and in any order. This one stores the
   * SchemeRouter2 in schemeHandler.
   */
  public static void injectSchemeCache(MediaFragment instance, SchemeRouter2 schemeHandler) {
    instance.schemeHandler = schemeHandler;
  }

  public static void injectEditorSubject(MediaFragment instance,
      LazyFragmentProvider<ProgressDialogFragment> editorSubject) {
    instance.editorSubject = editorSubject;
  }

  public static void injectStickerViewModel(MediaFragment instance, StickerViewModel2 stickerViewModel) {
    instance.stickerViewModel = stickerViewModel;
  }

  public static void injectDownloader(MediaFragment instance, ContentDownloader downloader) {
    instance.downloader = downloader;
  }

  /**
   * Stores the StickerRepository in stickerRepository.
   */
  public static void injectAssetProvider(MediaFragment instance, StickerRepository assetProvider) {
    instance.stickerRepository = assetProvider;
  }

  public static void injectMediaViewModel2(MediaFragment instance, StickerTrimViewModel mediaViewModel2) {
    instance.stickerTrimViewModel = mediaViewModel2;
  }

  /**
   * Stores the StoreRepository in storeRepository.
   */
  public static void injectStackHelper(MediaFragment instance, StoreRepository stackHelper) {
    instance.storeRepository = stackHelper;
  }

  /**
   * Stores the AppPreferences in commonComponent.
   */
  public static void injectCommon(MediaFragment instance, AppPreferences commonComponent) {
    instance.commonComponent = commonComponent;
  }

  public static void injectTemplateLoader(MediaFragment instance,
      TemplateLoader templateLoader) {
    instance.templateLoader = templateLoader;
  }

  public static void injectDataStore(MediaFragment instance, TemplateRepository dataStore) {
    instance.templateRepository = dataStore;
  }

  public static void injectEditorTemplate(MediaFragment instance,
      TemplateAssetDownloader templateEditor) {
    instance.templateAssetDownloader = templateEditor;
  }

  public static void injectToastProvider(MediaFragment instance,
      LazyFragmentProvider<ToastFragment> toastState) {
    instance.toastState = toastState;
  }

  public static void injectLoaderProvider(MediaFragment instance,
      LazyFragmentProvider<VideoLoaderDialog> loaderState) {
    instance.loaderState = loaderState;
  }

  public static void injectMediaPickerViewModel(MediaFragment instance,
      MediaPickerViewModel mediaPickerViewModel) {
    instance.mediaPickerViewModel = mediaPickerViewModel;
  }

  public static void injectAdjustHelper(MediaFragment instance, AnalyticsDispatcher adjustHelper) {
    instance.adjustHelper = adjustHelper;
  }

  public static void injectLocalDataSource(MediaFragment instance, ApiPrefs localDataSource) {
    instance.localDataSource = localDataSource;
  }

  /**
   * Stores the AudioRepository in audioRepository.
   */
  public static void injectBridgeHelper(MediaFragment instance, AudioRepository bridgeHelper) {
    instance.audioRepository = bridgeHelper;
  }

  public static void injectToolHelper(MediaFragment instance, WaveformCache toolHelper) {
    instance.waveformCache = toolHelper;
  }

  public static void injectAudio(MediaFragment instance, SoundPickerViewModel audioController) {
    instance.soundPickerViewModel = audioController;
  }

  public static void injectEditorViewModel(MediaFragment instance, BackgroundViewModel editorViewModel) {
    instance.editorViewModel = editorViewModel;
  }

  public static void injectBridge(MediaFragment instance, BridgeViewModel bridge) {
    instance.bridge = bridge;
  }

  /**
   * Stores the NotificationPopupFragment provider in notificationPopupProvider.
   */
  public static void injectErrorState(MediaFragment instance,
      LazyFragmentProvider<NotificationPopupFragment> errorState) {
    instance.notificationPopupProvider = errorState;
  }

  public static void injectDownloadManager(MediaFragment instance,
      MediaDownloadManager downloadManager) {
    instance.downloadManager = downloadManager;
  }

  public static void injectEventStack(MediaFragment instance,
      EventStackMediator eventStackMediator) {
    instance.eventStackMediator = eventStackMediator;
  }

  public static void injectLocalStore(MediaFragment instance, DebugSettings localStore) {
    instance.debugSettings = localStore;
  }

  public static void injectDimensionConverter(MediaFragment instance,
      DimensionConverter dimensionConverter) {
    instance.dimensionConverter = dimensionConverter;
  }

  public static void injectEffectAdjuster(MediaFragment instance, EffectAdjustViewModel effectAdjuster) {
    instance.effectAdjuster = effectAdjuster;
  }

  public static void injectEpidemicState(MediaFragment instance,
      LazyFragmentProvider<EpidemicFailureDialogFragment> epidemicState) {
    instance.epidemicState = epidemicState;
  }

  public static void injectPlaybackState(MediaFragment instance,
      LazyFragmentProvider<EpidemicLicenseDialog> playbackState) {
    instance.playbackState = playbackState;
  }

  /**
   * Sets stackMediator only; eventStackMediator is set separately by injectEventStack, so calling
   * just one leaves the other field as it was.
   */
  public static void injectEventStack2(MediaFragment instance, EventStackMediator stackMediator) {
    instance.stackMediator = stackMediator;
  }

  /**
   * Stores the FilterRepository in filterRepository.
   */
  public static void injectNavigationHelper(MediaFragment instance, FilterRepository navigationHelper) {
    instance.filterRepository = navigationHelper;
  }

  /**
   * Stores the FilterViewModel in filterViewModel.
   */
  public static void injectDecorationController(MediaFragment instance,
      FilterViewModel decorationController) {
    instance.filterViewModel = decorationController;
  }

  /**
   * Stores the VideoThumbnailCache in videoThumbnailCache.
   */
  public static void injectCodec(MediaFragment instance, VideoThumbnailCache codecFactory) {
    instance.videoThumbnailCache = codecFactory;
  }

  public static void injectViewModel(MediaFragment instance, EditorViewModel2 viewModel) {
    instance.viewModel = viewModel;
  }

  /**
   * Sets progressDialogProvider; the other ProgressDialogFragment provider reaches editorSubject
   * through injectEditorSubject.
   */
  public static void injectPageState(MediaFragment instance,
      LazyFragmentProvider<ProgressDialogFragment> pageState) {
    instance.progressDialogProvider = pageState;
  }

  /**
   * The mediaViewModel field gets a SplashPopupViewModel; the EditorViewModel2 goes to viewModel
   * through injectViewModel.
   */
  public static void injectMediaViewModel(MediaFragment instance, SplashPopupViewModel mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectPopupBannerProvider(MediaFragment instance,
      LazyFragmentProvider<PopupBannerDialogFragment> popupBannerProvider) {
    instance.popupBannerProvider = popupBannerProvider;
  }

  /**
   * Fills glideRequestManager with the RequestManager instance.
   */
  public static void injectRequestManager(MediaFragment instance,
      RequestManager glideRequestManager) {
    instance.glideRequestManager = glideRequestManager;
  }

  /**
   * Stores the SampleProjectPrefs in sampleProjectPrefs.
   */
  public static void injectProjectRepository(MediaFragment instance, SampleProjectPrefs projectRepository) {
    instance.sampleProjectPrefs = projectRepository;
  }

  /**
   * Stores the SampleProjectViewModel in sampleProjectViewModel.
   */
  public static void injectProjectManager(MediaFragment instance, SampleProjectViewModel projectManager) {
    instance.sampleProjectViewModel = projectManager;
  }
}
