/*
 * Fills ten dependency fields of an EditorTemplateActivity. One Provider per dependency is stored
 * at construction. injectMembers pulls a value from each provider in a fixed order and assigns it
 * through a static setter, and each setter can also be called alone. The activity receives both
 * view-model kinds, EditorViewModel2 and TemplateEditViewModel, as well as two downloaders of
 * different types.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.common.component.StoragePermissionManager;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.ProgressDialogFragment;
import unnamed.TemplateEditDialogFragment;

public final class EditorTemplateActivityMembersInjector implements MembersInjector<EditorTemplateActivity> {
  /**
   * Only providers are held, so each injectMembers call asks every provider again and may get new
   * instances, depending on how each provider is scoped.
   */
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<EditorViewModel2> mediaViewModelProvider;
  private final Provider<StoragePermissionManager> permissionMediatorProvider;
  private final Provider<LazyFragmentProvider<ProgressDialogFragment>> progressDialogFragmentControllerProvider;
  private final Provider<ContentDownloader> stickerDownloaderProvider;
  private final Provider<TemplateLoader> templateLoaderProvider;
  private final Provider<TemplateAssetDownloader> templateStickerDownloaderProvider;
  private final Provider<LazyFragmentProvider<TemplateEditDialogFragment>> videoLoadDialogFragmentControllerProvider;
  private final Provider<MediaPickerViewModel> videoLoaderViewModelProvider;
  private final Provider<TemplateEditViewModel> viewModelProvider;

  /**
   * Only stores the providers. A null provider shows up only when injectMembers calls get() on it.
   */
  public EditorTemplateActivityMembersInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<StoragePermissionManager> permissionMediatorProvider, Provider<LazyFragmentProvider<ProgressDialogFragment>> progressDialogFragmentControllerProvider, Provider<ContentDownloader> stickerDownloaderProvider, Provider<TemplateLoader> templateLoaderProvider, Provider<TemplateAssetDownloader> templateStickerDownloaderProvider, Provider<LazyFragmentProvider<TemplateEditDialogFragment>> videoLoadDialogFragmentControllerProvider, Provider<MediaPickerViewModel> videoLoaderViewModelProvider, Provider<TemplateEditViewModel> viewModelProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.mediaViewModelProvider = mediaViewModelProvider;
    this.permissionMediatorProvider = permissionMediatorProvider;
    this.progressDialogFragmentControllerProvider = progressDialogFragmentControllerProvider;
    this.stickerDownloaderProvider = stickerDownloaderProvider;
    this.templateLoaderProvider = templateLoaderProvider;
    this.templateStickerDownloaderProvider = templateStickerDownloaderProvider;
    this.videoLoadDialogFragmentControllerProvider = videoLoadDialogFragmentControllerProvider;
    this.videoLoaderViewModelProvider = videoLoaderViewModelProvider;
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public void injectMembers(EditorTemplateActivity instance) {
    // Assignment follows this order one field at a time. If a provider throws midway, the fields
    // set earlier stay set and the rest are left untouched. A null instance fails at the first
    // assignment, after the analytics provider has been queried.
    injectAnalyticsExecutor(instance, analyticsExecutorProvider.get());
    injectMediaViewModel(instance, mediaViewModelProvider.get());
    injectPermissionMediator(instance, permissionMediatorProvider.get());
    injectProgressDialogFragmentController(instance, progressDialogFragmentControllerProvider.get());
    // The ContentDownloader goes to stickerDownloader and the TemplateAssetDownloader two lines
    // below goes to templateStickerDownloader. Both are kept on the activity.
    injectStickerDownloader(instance, stickerDownloaderProvider.get());
    injectTemplateLoader(instance, templateLoaderProvider.get());
    injectTemplateStickerDownloader(instance, templateStickerDownloaderProvider.get());
    // The value is a LazyFragmentProvider of TemplateEditDialogFragment, even though the field
    // name mentions video loading.
    injectVideoLoadDialogFragmentController(instance, videoLoadDialogFragmentControllerProvider.get());
    injectVideoLoaderViewModel(instance, videoLoaderViewModelProvider.get());
    injectViewModel(instance, viewModelProvider.get());
  }

  /**
   * Same as the constructor, and it builds a new injector on every call. The arguments must follow
   * the declared order.
   */
  public static EditorTemplateActivityMembersInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<StoragePermissionManager> permissionMediatorProvider, Provider<LazyFragmentProvider<ProgressDialogFragment>> progressDialogFragmentControllerProvider, Provider<ContentDownloader> stickerDownloaderProvider, Provider<TemplateLoader> templateLoaderProvider, Provider<TemplateAssetDownloader> templateStickerDownloaderProvider, Provider<LazyFragmentProvider<TemplateEditDialogFragment>> videoLoadDialogFragmentControllerProvider, Provider<MediaPickerViewModel> videoLoaderViewModelProvider, Provider<TemplateEditViewModel> viewModelProvider) {
    return new EditorTemplateActivityMembersInjector(analyticsExecutorProvider, mediaViewModelProvider, permissionMediatorProvider, progressDialogFragmentControllerProvider, stickerDownloaderProvider, templateLoaderProvider, templateStickerDownloaderProvider, videoLoadDialogFragmentControllerProvider, videoLoaderViewModelProvider, viewModelProvider);
  }

  public static void injectAnalyticsExecutor(EditorTemplateActivity instance, AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectMediaViewModel(EditorTemplateActivity instance, EditorViewModel2 mediaViewModel) {
    // The EditorViewModel2 is stored here. The TemplateEditViewModel goes separately to viewModel
    // through injectViewModel.
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectPermissionMediator(EditorTemplateActivity instance, StoragePermissionManager permissionMediator) {
    // The StoragePermissionManager is stored under the permissionMediator name.
    instance.permissionMediator = permissionMediator;
  }

  public static void injectProgressDialogFragmentController(EditorTemplateActivity instance, LazyFragmentProvider<ProgressDialogFragment> progressDialogFragmentController) {
    // Holds the LazyFragmentProvider of ProgressDialogFragment.
    instance.progressDialogFragmentController = progressDialogFragmentController;
  }

  public static void injectStickerDownloader(EditorTemplateActivity instance, ContentDownloader stickerDownloader) {
    instance.stickerDownloader = stickerDownloader;
  }

  public static void injectTemplateLoader(EditorTemplateActivity instance, TemplateLoader templateLoader) {
    instance.templateLoader = templateLoader;
  }

  public static void injectTemplateStickerDownloader(EditorTemplateActivity instance, TemplateAssetDownloader templateStickerDownloader) {
    instance.templateStickerDownloader = templateStickerDownloader;
  }

  public static void injectVideoLoadDialogFragmentController(EditorTemplateActivity instance, LazyFragmentProvider<TemplateEditDialogFragment> videoLoadDialogFragmentController) {
    // The field type is LazyFragmentProvider of TemplateEditDialogFragment. The
    // VideoLoaderDialogFragment holder is bound elsewhere and is not injected into this activity.
    instance.videoLoadDialogFragmentController = videoLoadDialogFragmentController;
  }

  public static void injectVideoLoaderViewModel(EditorTemplateActivity instance, MediaPickerViewModel videoLoaderViewModel) {
    // The MediaPickerViewModel is stored in videoLoaderViewModel.
    instance.videoLoaderViewModel = videoLoaderViewModel;
  }

  public static void injectViewModel(EditorTemplateActivity instance, TemplateEditViewModel viewModel) {
    // The activity's viewModel field holds the TemplateEditViewModel, not the EditorViewModel2.
    instance.viewModel = viewModel;
  }
}
