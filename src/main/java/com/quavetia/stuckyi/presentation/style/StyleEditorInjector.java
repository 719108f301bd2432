/*
 * Supplies eleven dependencies to a StyleFragment: a Glide RequestManager, a scheme router, a
 * content downloader, app preferences, a template loader, a template asset downloader, two view
 * models, an analytics dispatcher, ApiPrefs and a FilterStrengthManager. injectMembers resolves
 * each provider once per call and passes the value to a static setter that writes a single field.
 * Those setters can also be called on their own. No setter calls into the fragment, so the order
 * only decides when each provider is resolved.
 */
package com.quavetia.stuckyi.presentation.style;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateAssetDownloader;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;
import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.FilterStrengthManager;

public final class StyleEditorInjector implements MembersInjector<StyleFragment> {
  /**
   * Several providers are named after a role that differs from both their type and their target
   * field. For example, componentProvider supplies AppPreferences for stuckyiPreference, and
   * timelineProvider supplies a FilterStrengthManager for filterValueContainer.
   */
  private final Provider<RequestManager> requestManagerProvider;
  private final Provider<SchemeRouter2> schemeProvider;
  private final Provider<ContentDownloader> downloaderProvider;
  private final Provider<AppPreferences> componentProvider;
  private final Provider<TemplateLoader> templateLoaderProvider;
  private final Provider<TemplateAssetDownloader> templateEditorProvider;
  /**
   * There are two view-model providers. viewModelProvider yields an EditorViewModel2 stored as
   * mediaViewModel, and secondaryViewModelProvider yields a StyleViewModel stored as
   * styleViewModel.
   */
  private final Provider<EditorViewModel2> viewModelProvider;
  private final Provider<StyleViewModel> secondaryViewModelProvider;
  private final Provider<AnalyticsDispatcher> managerProvider;
  private final Provider<ApiPrefs> localStoreProvider;
  private final Provider<FilterStrengthManager> timelineProvider;

  public StyleEditorInjector(Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeProvider, Provider<ContentDownloader> downloaderProvider, Provider<AppPreferences> componentProvider, Provider<TemplateLoader> templateLoaderProvider, Provider<TemplateAssetDownloader> templateEditorProvider, Provider<EditorViewModel2> viewModelProvider, Provider<StyleViewModel> secondaryViewModelProvider, Provider<AnalyticsDispatcher> managerProvider, Provider<ApiPrefs> localStoreProvider, Provider<FilterStrengthManager> timelineProvider) {
    this.requestManagerProvider = requestManagerProvider;
    this.schemeProvider = schemeProvider;
    this.downloaderProvider = downloaderProvider;
    this.componentProvider = componentProvider;
    this.templateLoaderProvider = templateLoaderProvider;
    this.templateEditorProvider = templateEditorProvider;
    this.viewModelProvider = viewModelProvider;
    this.secondaryViewModelProvider = secondaryViewModelProvider;
    this.managerProvider = managerProvider;
    this.localStoreProvider = localStoreProvider;
    this.timelineProvider = timelineProvider;
  }

  @Override
  public void injectMembers(StyleFragment instance) {
    // Each line resolves one provider. Because get() runs here, a scoped binding returns its
    // shared object, while an unscoped one returns a fresh object each time the fragment is
    // injected.
    injectRequestManager(instance, requestManagerProvider.get());
    injectScheme(instance, schemeProvider.get());
    injectDownloader(instance, downloaderProvider.get());
    injectComponent(instance, componentProvider.get());
    injectTemplateLoader(instance, templateLoaderProvider.get());
    injectTemplateEditor(instance, templateEditorProvider.get());
    injectViewModel(instance, viewModelProvider.get());
    injectSecondaryViewModel(instance, secondaryViewModelProvider.get());
    injectManager(instance, managerProvider.get());
    injectLocalStore(instance, localStoreProvider.get());
    injectTimeline(instance, timelineProvider.get());
  }

  public static StyleEditorInjector create(Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeProvider, Provider<ContentDownloader> downloaderProvider, Provider<AppPreferences> componentProvider, Provider<TemplateLoader> templateLoaderProvider, Provider<TemplateAssetDownloader> templateEditorProvider, Provider<EditorViewModel2> viewModelProvider, Provider<StyleViewModel> secondaryViewModelProvider, Provider<AnalyticsDispatcher> managerProvider, Provider<ApiPrefs> localStoreProvider, Provider<FilterStrengthManager> timelineProvider) {
    return new StyleEditorInjector(requestManagerProvider, schemeProvider, downloaderProvider, componentProvider, templateLoaderProvider, templateEditorProvider, viewModelProvider, secondaryViewModelProvider, managerProvider, localStoreProvider, timelineProvider);
  }

  public static void injectRequestManager(StyleFragment instance,
      RequestManager requestManager) {
    // Each setter is a plain field write with no null check, so a null value is stored unchanged.
    instance.requestManager = requestManager;
  }

  public static void injectScheme(StyleFragment instance, SchemeRouter2 scheme) {
    // The SchemeRouter2 goes into schemeDispatcher.
    instance.schemeDispatcher = scheme;
  }

  public static void injectDownloader(StyleFragment instance, ContentDownloader downloader) {
    // The ContentDownloader is kept as stickerDownloader.
    instance.stickerDownloader = downloader;
  }

  public static void injectComponent(StyleFragment instance, AppPreferences component) {
    // AppPreferences is stored under stuckyiPreference.
    instance.stuckyiPreference = component;
  }

  public static void injectTemplateLoader(StyleFragment instance, TemplateLoader templateLoader) {
    instance.templateLoader = templateLoader;
  }

  public static void injectTemplateEditor(StyleFragment instance,
      TemplateAssetDownloader templateEditor) {
    // The TemplateAssetDownloader passed as templateEditor is stored as templateStickerDownloader.
    instance.templateStickerDownloader = templateEditor;
  }

  public static void injectViewModel(StyleFragment instance, EditorViewModel2 viewModel) {
    // The EditorViewModel2 goes into mediaViewModel.
    instance.mediaViewModel = viewModel;
  }

  public static void injectSecondaryViewModel(StyleFragment instance,
      StyleViewModel secondaryViewModel) {
    instance.styleViewModel = secondaryViewModel;
  }

  public static void injectManager(StyleFragment instance, AnalyticsDispatcher manager) {
    // The AnalyticsDispatcher lands in analyticsExecutor, the same field name the other injectors
    // here write.
    instance.analyticsExecutor = manager;
  }

  public static void injectLocalStore(StyleFragment instance, ApiPrefs localStore) {
    // ApiPrefs is stored in the debugSettings field, not in a field named apiPrefs.
    instance.debugSettings = localStore;
  }

  public static void injectTimeline(StyleFragment instance, FilterStrengthManager timeline) {
    // The FilterStrengthManager is kept as filterValueContainer.
    instance.filterValueContainer = timeline;
  }
}
