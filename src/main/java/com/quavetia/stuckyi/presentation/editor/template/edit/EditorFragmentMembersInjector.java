/*
 * Fills sixteen dependency fields of a TemplateMainFragment. The constructor or create() stores
 * one Provider per dependency. injectMembers then asks each provider for a value in a fixed order
 * and passes it through the matching static setter, so any one setter can also be called alone to
 * set a single field. Several setters write to a field whose name differs from the parameter, so a
 * search by parameter name will not find the target field.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.ProgressDialogFragment;
import unnamed.ProjectNoticeManager;
import unnamed.UserAgentBuilder;
import unnamed.VideoLoaderDialogFragment;

/**
 * Dagger calls these static setters on TemplateMainFragment. Each only assigns its argument to one
 * field with no null check, so the fields must stay visible within this package.
 */
public final class EditorFragmentMembersInjector implements MembersInjector<TemplateMainFragment> {
  /**
   * Providers are kept rather than their values, so no dependency is created until injectMembers
   * runs, and each run asks every provider again.
   */
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<DebugSettings> localStoreProvider;
  private final Provider<TextEditorViewModel> editorTextViewModelProvider;
  private final Provider<EditorViewModel2> viewModelProvider;
  private final Provider<ProjectNoticeManager> editorRouterProvider;
  private final Provider<LazyFragmentProvider<ProgressDialogFragment>> presenterGateProvider;
  private final Provider<RequestManager> glideRequestManagerProvider;
  private final Provider<SchemeRouter2> schemeRouterProvider;
  private final Provider<SegmentationViewModel> segmentationControllerProvider;
  private final Provider<ContentDownloader> downloaderProvider;
  private final Provider<UserAgentBuilder> eventLoggerProvider;
  private final Provider<AppPreferences> coverLayoutProvider;
  private final Provider<TemplateLoader> templateLoaderProvider;
  private final Provider<TemplateAssetDownloader> templateStickerDownloaderProvider;
  private final Provider<TemplateEditViewModel> templateViewModelProvider;
  private final Provider<LazyFragmentProvider<VideoLoaderDialogFragment>> mediaGateProvider;

  /**
   * Only stores the providers. A null provider is not noticed here, only later when injectMembers
   * calls get() on it and gets a NullPointerException.
   */
  public EditorFragmentMembersInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<DebugSettings> localStoreProvider, Provider<TextEditorViewModel> editorTextViewModelProvider, Provider<EditorViewModel2> viewModelProvider, Provider<ProjectNoticeManager> editorRouterProvider, Provider<LazyFragmentProvider<ProgressDialogFragment>> presenterGateProvider, Provider<RequestManager> glideRequestManagerProvider, Provider<SchemeRouter2> schemeRouterProvider, Provider<SegmentationViewModel> segmentationControllerProvider, Provider<ContentDownloader> downloaderProvider, Provider<UserAgentBuilder> eventLoggerProvider, Provider<AppPreferences> coverLayoutProvider, Provider<TemplateLoader> templateLoaderProvider, Provider<TemplateAssetDownloader> templateStickerDownloaderProvider, Provider<TemplateEditViewModel> templateViewModelProvider, Provider<LazyFragmentProvider<VideoLoaderDialogFragment>> mediaGateProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.localStoreProvider = localStoreProvider;
    this.editorTextViewModelProvider = editorTextViewModelProvider;
    this.viewModelProvider = viewModelProvider;
    this.editorRouterProvider = editorRouterProvider;
    this.presenterGateProvider = presenterGateProvider;
    this.glideRequestManagerProvider = glideRequestManagerProvider;
    this.schemeRouterProvider = schemeRouterProvider;
    this.segmentationControllerProvider = segmentationControllerProvider;
    this.downloaderProvider = downloaderProvider;
    this.eventLoggerProvider = eventLoggerProvider;
    this.coverLayoutProvider = coverLayoutProvider;
    this.templateLoaderProvider = templateLoaderProvider;
    this.templateStickerDownloaderProvider = templateStickerDownloaderProvider;
    this.templateViewModelProvider = templateViewModelProvider;
    this.mediaGateProvider = mediaGateProvider;
  }

  @Override
  public void injectMembers(TemplateMainFragment instance) {
    // Each value is fetched and assigned before the next provider is queried. If a provider
    // throws, fields set earlier keep their new values and later fields keep their old ones. A
    // null instance fails at this first assignment, after the analytics provider has already been
    // queried.
    injectAnalyticsExecutor(instance, analyticsExecutorProvider.get());
    injectLocalStore(instance, localStoreProvider.get());
    injectEditorTextViewModel(instance, editorTextViewModelProvider.get());
    injectViewModel(instance, viewModelProvider.get());
    injectEditorRouter(instance, editorRouterProvider.get());
    injectPresenterGate(instance, presenterGateProvider.get());
    // The Glide RequestManager is taken from its provider like any other dependency, so whichever
    // instance that provider returns is the one the fragment uses.
    injectGlideRequestManager(instance, glideRequestManagerProvider.get());
    injectSchemeRouter(instance, schemeRouterProvider.get());
    injectSegmentationController(instance, segmentationControllerProvider.get());
    injectDownloader(instance, downloaderProvider.get());
    injectEventLogger(instance, eventLoggerProvider.get());
    injectCoverLayout(instance, coverLayoutProvider.get());
    injectTemplateLoader(instance, templateLoaderProvider.get());
    injectTemplateStickerDownloader(instance, templateStickerDownloaderProvider.get());
    injectTemplateViewModel(instance, templateViewModelProvider.get());
    injectMediaGate(instance, mediaGateProvider.get());
  }

  /**
   * Same as the constructor, and it builds a new injector on every call. The sixteen arguments
   * must come in the order the constructor declares.
   */
  public static EditorFragmentMembersInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<DebugSettings> localStoreProvider, Provider<TextEditorViewModel> editorTextViewModelProvider, Provider<EditorViewModel2> viewModelProvider, Provider<ProjectNoticeManager> editorRouterProvider, Provider<LazyFragmentProvider<ProgressDialogFragment>> presenterGateProvider, Provider<RequestManager> glideRequestManagerProvider, Provider<SchemeRouter2> schemeRouterProvider, Provider<SegmentationViewModel> segmentationControllerProvider, Provider<ContentDownloader> downloaderProvider, Provider<UserAgentBuilder> eventLoggerProvider, Provider<AppPreferences> coverLayoutProvider, Provider<TemplateLoader> templateLoaderProvider, Provider<TemplateAssetDownloader> templateStickerDownloaderProvider, Provider<TemplateEditViewModel> templateViewModelProvider, Provider<LazyFragmentProvider<VideoLoaderDialogFragment>> mediaGateProvider) {
    return new EditorFragmentMembersInjector(analyticsExecutorProvider, localStoreProvider, editorTextViewModelProvider, viewModelProvider, editorRouterProvider, presenterGateProvider, glideRequestManagerProvider, schemeRouterProvider, segmentationControllerProvider, downloaderProvider, eventLoggerProvider, coverLayoutProvider, templateLoaderProvider, templateStickerDownloaderProvider, templateViewModelProvider, mediaGateProvider);
  }

  public static void injectAnalyticsExecutor(TemplateMainFragment instance, AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  /**
   * The DebugSettings value is written to debugSettings, not to a field named after the localStore
   * parameter.
   */
  public static void injectLocalStore(TemplateMainFragment instance, DebugSettings localStore) {
    instance.debugSettings = localStore;
  }

  public static void injectEditorTextViewModel(TemplateMainFragment instance, TextEditorViewModel editorTextViewModel) {
    instance.editorTextViewModel = editorTextViewModel;
  }

  /**
   * The EditorViewModel2 is stored in mediaViewModel, so the fragment's field name differs from
   * the viewModel parameter.
   */
  public static void injectViewModel(TemplateMainFragment instance, EditorViewModel2 viewModel) {
    instance.mediaViewModel = viewModel;
  }

  /**
   * The ProjectNoticeManager lands in projectNoticeManager even though the parameter is named
   * editorRouter.
   */
  public static void injectEditorRouter(TemplateMainFragment instance, ProjectNoticeManager editorRouter) {
    instance.projectNoticeManager = editorRouter;
  }

  /**
   * The LazyFragmentProvider of ProgressDialogFragment is stored in progressDialogProvider, not in
   * a presenterGate field.
   */
  public static void injectPresenterGate(TemplateMainFragment instance, LazyFragmentProvider<ProgressDialogFragment> presenterGate) {
    instance.progressDialogProvider = presenterGate;
  }

  public static void injectGlideRequestManager(TemplateMainFragment instance, RequestManager glideRequestManager) {
    instance.glideRequestManager = glideRequestManager;
  }

  public static void injectSchemeRouter(TemplateMainFragment instance, SchemeRouter2 schemeRouter) {
    instance.schemeRouter = schemeRouter;
  }

  /**
   * The SegmentationViewModel is kept under the segmentationController name on the fragment.
   */
  public static void injectSegmentationController(TemplateMainFragment instance, SegmentationViewModel segmentationController) {
    instance.segmentationController = segmentationController;
  }

  /**
   * The ContentDownloader is stored in downloader. The TemplateAssetDownloader goes to a separate
   * field below.
   */
  public static void injectDownloader(TemplateMainFragment instance, ContentDownloader downloader) {
    instance.downloader = downloader;
  }

  /**
   * The UserAgentBuilder is written to userAgentBuilder despite the eventLogger parameter name.
   */
  public static void injectEventLogger(TemplateMainFragment instance, UserAgentBuilder eventLogger) {
    instance.userAgentBuilder = eventLogger;
  }

  /**
   * The AppPreferences value is written to appPreferences, not to a coverLayout field.
   */
  public static void injectCoverLayout(TemplateMainFragment instance, AppPreferences coverLayout) {
    instance.appPreferences = coverLayout;
  }

  public static void injectTemplateLoader(TemplateMainFragment instance, TemplateLoader templateLoader) {
    instance.templateLoader = templateLoader;
  }

  /**
   * The TemplateAssetDownloader is stored in templateStickerDownloader, separate from the
   * ContentDownloader field.
   */
  public static void injectTemplateStickerDownloader(TemplateMainFragment instance, TemplateAssetDownloader templateStickerDownloader) {
    instance.templateStickerDownloader = templateStickerDownloader;
  }

  public static void injectTemplateViewModel(TemplateMainFragment instance, TemplateEditViewModel templateViewModel) {
    instance.templateViewModel = templateViewModel;
  }

  /**
   * The LazyFragmentProvider of VideoLoaderDialogFragment goes to videoLoaderDialogProvider, not
   * to a mediaGate field.
   */
  public static void injectMediaGate(TemplateMainFragment instance, LazyFragmentProvider<VideoLoaderDialogFragment> mediaGate) {
    instance.videoLoaderDialogProvider = mediaGate;
  }
}
