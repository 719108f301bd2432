package com.quavetia.stuckyi.presentation.editor.template.edit;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;
import unnamed.ExpressionPackManager;
import unnamed.FilterRepository;
import unnamed.ProjectRepository;
import unnamed.StickerRepository;
import unnamed.TemplateRepository;
import unnamed.UserAgentBuilder;

/**
 * Field setters for TemplateEditViewModel, with no null checks. Many target fields are named
 * differently from the injected type.
 */
public final class TemplateEditMembersInjector implements MembersInjector<TemplateEditViewModel> {
  public static void injectAnalyticsDispatcher(TemplateEditViewModel instance, AnalyticsDispatcher analyticsDispatcher) {
    // The AnalyticsDispatcher is stored in analyticsExecutor.
    instance.analyticsExecutor = analyticsDispatcher;
  }

  public static void injectApiPrefs(TemplateEditViewModel instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  public static void injectAudioRepository(TemplateEditViewModel instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }

  public static void injectCommonPrefs(TemplateEditViewModel instance, CommonPrefs commonPrefs) {
    instance.localStore = commonPrefs;
  }

  public static void injectExpressionPackManager(TemplateEditViewModel instance, ExpressionPackManager expressionPackManager) {
    // The ExpressionPackManager is stored in trackRepository.
    instance.trackRepository = expressionPackManager;
  }

  public static void injectFilterRepository(TemplateEditViewModel instance, FilterRepository filterRepository) {
    // The FilterRepository is stored in templateSync.
    instance.templateSync = filterRepository;
  }

  /**
   * This is not a field setter. It starts the template meta subscription and belongs after all
   * setters have been applied.
   */
  public static void injectThenInit(TemplateEditViewModel editViewModel) {
    editViewModel.subscribeTemplateMeta();
  }

  public static void injectProjectRepository(TemplateEditViewModel instance, ProjectRepository projectRepository) {
    instance.projectRepository = projectRepository;
  }

  public static void injectLocalPushScheduler(TemplateEditViewModel instance, LocalPushScheduler localPushScheduler) {
    instance.registerLocalPush = localPushScheduler;
  }

  public static void injectDownloader(TemplateEditViewModel instance, ContentDownloader downloader) {
    instance.downloadManager = downloader;
  }

  public static void injectStickerRepository(TemplateEditViewModel instance, StickerRepository stickerRepository) {
    // The StickerRepository is stored in mediaCache.
    instance.mediaCache = stickerRepository;
  }

  public static void injectUserAgentBuilder(TemplateEditViewModel instance, UserAgentBuilder userAgentBuilder) {
    // The UserAgentBuilder is stored in fileStorage.
    instance.fileStorage = userAgentBuilder;
  }

  public static void injectTemplateRepository(TemplateEditViewModel instance, TemplateRepository templateRepository) {
    instance.templateRepository = templateRepository;
  }
}
