package com.quavetia.stuckyi.presentation.editor.template.edit;

import android.app.Application;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;
import unnamed.ExpressionPackManager;
import unnamed.FilterRepository;
import unnamed.ProjectRepository;
import unnamed.StickerRepository;
import unnamed.TemplateRepository;
import unnamed.UserAgentBuilder;
import unnamed.et5;

/**
 * Builds TemplateEditViewModel. The Application goes through the constructor, twelve more
 * dependencies are set through fields, and subscribeTemplateMeta runs last. The segmentation
 * package has a class with the same simple name, but that one only forwards a module method.
 */
public final class TemplateEditProviderFactory implements Factory<TemplateEditViewModel> {
  private final et5<Application> applicationProvider;

  private final et5<ContentDownloader> downloaderProvider;

  private final et5<UserAgentBuilder> userAgentBuilderProvider;

  private final et5<StickerRepository> stickerRepositoryProvider;

  private final et5<FilterRepository> filterRepositoryProvider;

  private final et5<AudioRepository> audioRepositoryProvider;

  private final et5<TemplateRepository> templateRepositoryProvider;

  private final et5<ExpressionPackManager> expressionPackManagerProvider;

  private final et5<CommonPrefs> commonPrefsProvider;

  private final et5<ApiPrefs> apiPrefsProvider;

  private final et5<ProjectRepository> projectRepositoryProvider;

  private final et5<LocalPushScheduler> localPushSchedulerProvider;

  private final et5<AnalyticsDispatcher> analyticsDispatcherProvider;

  /**
   * This stores thirteen providers and calls none of them. Values are fetched only when a view
   * model is built.
   */
  public TemplateEditProviderFactory(et5<Application> applicationProvider,
      et5<ContentDownloader> downloaderProvider,
      et5<UserAgentBuilder> userAgentBuilderProvider,
      et5<StickerRepository> stickerRepositoryProvider,
      et5<FilterRepository> filterRepositoryProvider,
      et5<AudioRepository> audioRepositoryProvider,
      et5<TemplateRepository> templateRepositoryProvider,
      et5<ExpressionPackManager> expressionPackManagerProvider,
      et5<CommonPrefs> commonPrefsProvider, et5<ApiPrefs> apiPrefsProvider,
      et5<ProjectRepository> projectRepositoryProvider,
      et5<LocalPushScheduler> localPushSchedulerProvider,
      et5<AnalyticsDispatcher> analyticsDispatcherProvider) {
    this.applicationProvider = applicationProvider;
    this.downloaderProvider = downloaderProvider;
    this.userAgentBuilderProvider = userAgentBuilderProvider;
    this.stickerRepositoryProvider = stickerRepositoryProvider;
    this.filterRepositoryProvider = filterRepositoryProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.templateRepositoryProvider = templateRepositoryProvider;
    this.expressionPackManagerProvider = expressionPackManagerProvider;
    this.commonPrefsProvider = commonPrefsProvider;
    this.apiPrefsProvider = apiPrefsProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.localPushSchedulerProvider = localPushSchedulerProvider;
    this.analyticsDispatcherProvider = analyticsDispatcherProvider;
  }

  @Override
  public TemplateEditViewModel get() {
    // Every call builds a new view model and starts its template meta subscription again. Nothing
    // is cached.
    return provideInstance(applicationProvider, downloaderProvider, userAgentBuilderProvider, stickerRepositoryProvider, filterRepositoryProvider, audioRepositoryProvider, templateRepositoryProvider, expressionPackManagerProvider, commonPrefsProvider, apiPrefsProvider, projectRepositoryProvider, localPushSchedulerProvider, analyticsDispatcherProvider);
  }

  public static TemplateEditProviderFactory create(et5<Application> applicationProvider,
      et5<ContentDownloader> downloaderProvider,
      et5<UserAgentBuilder> userAgentBuilderProvider,
      et5<StickerRepository> stickerRepositoryProvider,
      et5<FilterRepository> filterRepositoryProvider,
      et5<AudioRepository> audioRepositoryProvider,
      et5<TemplateRepository> templateRepositoryProvider,
      et5<ExpressionPackManager> expressionPackManagerProvider,
      et5<CommonPrefs> commonPrefsProvider, et5<ApiPrefs> apiPrefsProvider,
      et5<ProjectRepository> projectRepositoryProvider,
      et5<LocalPushScheduler> localPushSchedulerProvider,
      et5<AnalyticsDispatcher> analyticsDispatcherProvider) {
    return new TemplateEditProviderFactory(applicationProvider, downloaderProvider, userAgentBuilderProvider, stickerRepositoryProvider, filterRepositoryProvider, audioRepositoryProvider, templateRepositoryProvider, expressionPackManagerProvider, commonPrefsProvider, apiPrefsProvider, projectRepositoryProvider, localPushSchedulerProvider, analyticsDispatcherProvider);
  }

  public static TemplateEditViewModel provideInstance(et5<Application> applicationProvider,
      et5<ContentDownloader> downloaderProvider,
      et5<UserAgentBuilder> userAgentBuilderProvider,
      et5<StickerRepository> stickerRepositoryProvider,
      et5<FilterRepository> filterRepositoryProvider,
      et5<AudioRepository> audioRepositoryProvider,
      et5<TemplateRepository> templateRepositoryProvider,
      et5<ExpressionPackManager> expressionPackManagerProvider,
      et5<CommonPrefs> commonPrefsProvider, et5<ApiPrefs> apiPrefsProvider,
      et5<ProjectRepository> projectRepositoryProvider,
      et5<LocalPushScheduler> localPushSchedulerProvider,
      et5<AnalyticsDispatcher> analyticsDispatcherProvider) {
    // The Application is the only constructor argument, so the constructor cannot rely on any of
    // the fields set below.
    TemplateEditViewModel instance = new TemplateEditViewModel(applicationProvider.get());
    TemplateEditMembersInjector.injectDownloader(instance, downloaderProvider.get());
    TemplateEditMembersInjector.injectUserAgentBuilder(instance, userAgentBuilderProvider.get());
    TemplateEditMembersInjector.injectStickerRepository(instance, stickerRepositoryProvider.get());
    TemplateEditMembersInjector.injectFilterRepository(instance, filterRepositoryProvider.get());
    TemplateEditMembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    TemplateEditMembersInjector.injectTemplateRepository(instance, templateRepositoryProvider.get());
    TemplateEditMembersInjector.injectExpressionPackManager(instance, expressionPackManagerProvider.get());
    // CommonPrefs goes into localStore. Several other dependencies also land in fields whose names
    // differ from their types, as listed in TemplateEditMembersInjector.
    TemplateEditMembersInjector.injectCommonPrefs(instance, commonPrefsProvider.get());
    TemplateEditMembersInjector.injectApiPrefs(instance, apiPrefsProvider.get());
    TemplateEditMembersInjector.injectProjectRepository(instance, projectRepositoryProvider.get());
    TemplateEditMembersInjector.injectLocalPushScheduler(instance, localPushSchedulerProvider.get());
    TemplateEditMembersInjector.injectAnalyticsDispatcher(instance, analyticsDispatcherProvider.get());
    // This must stay after every setter, so that subscribeTemplateMeta starts on a fully injected
    // instance. Moved earlier, it would run while some fields are still unset.
    TemplateEditMembersInjector.injectThenInit(instance);
    return instance;
  }
}
