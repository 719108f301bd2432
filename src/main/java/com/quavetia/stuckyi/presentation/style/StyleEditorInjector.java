package com.quavetia.stuckyi.presentation.style;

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

/**
 * Static field setters for StyleFragment. Each writes its field directly, so those fields must
 * stay visible within this package. Parameter names differ from field names: injectTimeline sets
 * filterValueContainer and injectComponent sets stuckyiPreference.
 */
public final class StyleEditorInjector implements MembersInjector<StyleFragment> {
  public static void injectRequestManager(StyleFragment instance,
      k requestManager) {
    instance.requestManager = requestManager;
  }

  public static void injectScheme(StyleFragment instance, SchemeRouter2 scheme) {
    instance.schemeDispatcher = scheme;
  }

  public static void injectDownloader(StyleFragment instance, ContentDownloader downloader) {
    instance.stickerDownloader = downloader;
  }

  public static void injectComponent(StyleFragment instance, AppPreferences component) {
    instance.stuckyiPreference = component;
  }

  public static void injectTemplateLoader(StyleFragment instance, TemplateLoader templateLoader) {
    instance.templateLoader = templateLoader;
  }

  public static void injectTemplateEditor(StyleFragment instance,
      TemplateAssetDownloader templateEditor) {
    instance.templateStickerDownloader = templateEditor;
  }

  /**
   * EditorViewModel2 goes into mediaViewModel, and StyleViewModel goes into styleViewModel through
   * injectSecondaryViewModel.
   */
  public static void injectViewModel(StyleFragment instance, EditorViewModel2 viewModel) {
    instance.mediaViewModel = viewModel;
  }

  public static void injectSecondaryViewModel(StyleFragment instance,
      StyleViewModel secondaryViewModel) {
    instance.styleViewModel = secondaryViewModel;
  }

  public static void injectManager(StyleFragment instance, AnalyticsDispatcher manager) {
    instance.analyticsExecutor = manager;
  }

  public static void injectLocalStore(StyleFragment instance, ApiPrefs localStore) {
    instance.localRepository = localStore;
  }

  public static void injectTimeline(StyleFragment instance, FilterStrengthManager timeline) {
    instance.filterValueContainer = timeline;
  }
}
