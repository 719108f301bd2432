/*
 * Field injection for an existing TemplateEditViewModel. Twelve providers supply repositories,
 * ApiPrefs, CommonPrefs, a content downloader, a local push scheduler, a user agent builder, an
 * expression pack manager and an analytics dispatcher, and a static setter writes each one to its
 * own field of the view model. injectMembers reads every provider once, sets all twelve fields,
 * and only then calls injectThenInit, which starts the view model's subscribeTemplateMeta.
 * TemplateEditProviderFactory in this package reuses the same static setters, in a different
 * order, right after it constructs the view model, and it also ends with injectThenInit.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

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

public final class TemplateEditMembersInjector implements MembersInjector<TemplateEditViewModel> {
  /**
   * Each injected field has one provider, and each provider is queried only inside injectMembers,
   * never at construction.
   */
  private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
  private final Provider<ApiPrefs> apiPrefsProvider;
  private final Provider<AudioRepository> audioRepositoryProvider;
  private final Provider<CommonPrefs> commonPrefsProvider;
  private final Provider<ExpressionPackManager> expressionPackManagerProvider;
  private final Provider<FilterRepository> filterRepositoryProvider;
  private final Provider<ProjectRepository> projectRepositoryProvider;
  private final Provider<LocalPushScheduler> localPushSchedulerProvider;
  private final Provider<ContentDownloader> downloaderProvider;
  private final Provider<StickerRepository> stickerRepositoryProvider;
  private final Provider<UserAgentBuilder> userAgentBuilderProvider;
  private final Provider<TemplateRepository> templateRepositoryProvider;

  /**
   * The argument order fixes which provider feeds which field, and create passes the arguments
   * through in this same order.
   */
  public TemplateEditMembersInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<CommonPrefs> commonPrefsProvider, Provider<ExpressionPackManager> expressionPackManagerProvider, Provider<FilterRepository> filterRepositoryProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<LocalPushScheduler> localPushSchedulerProvider, Provider<ContentDownloader> downloaderProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<UserAgentBuilder> userAgentBuilderProvider, Provider<TemplateRepository> templateRepositoryProvider) {
    this.analyticsDispatcherProvider = analyticsDispatcherProvider;
    this.apiPrefsProvider = apiPrefsProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.commonPrefsProvider = commonPrefsProvider;
    this.expressionPackManagerProvider = expressionPackManagerProvider;
    this.filterRepositoryProvider = filterRepositoryProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.localPushSchedulerProvider = localPushSchedulerProvider;
    this.downloaderProvider = downloaderProvider;
    this.stickerRepositoryProvider = stickerRepositoryProvider;
    this.userAgentBuilderProvider = userAgentBuilderProvider;
    this.templateRepositoryProvider = templateRepositoryProvider;
  }

  /**
   * Expects a view model that is already constructed and never creates one, so the constructor's
   * Application argument must come from elsewhere.
   */
  @Override
  public void injectMembers(TemplateEditViewModel instance) {
    // Providers are read in field declaration order. If a provider throws, injection stops
    // partway: the later fields stay unset and subscribeTemplateMeta is not called.
    injectAnalyticsDispatcher(instance, analyticsDispatcherProvider.get());
    injectApiPrefs(instance, apiPrefsProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider.get());
    injectCommonPrefs(instance, commonPrefsProvider.get());
    injectExpressionPackManager(instance, expressionPackManagerProvider.get());
    injectFilterRepository(instance, filterRepositoryProvider.get());
    injectProjectRepository(instance, projectRepositoryProvider.get());
    injectLocalPushScheduler(instance, localPushSchedulerProvider.get());
    injectDownloader(instance, downloaderProvider.get());
    injectStickerRepository(instance, stickerRepositoryProvider.get());
    injectUserAgentBuilder(instance, userAgentBuilderProvider.get());
    injectTemplateRepository(instance, templateRepositoryProvider.get());
    // Must stay last, so that subscribeTemplateMeta runs only after all twelve fields are
    // assigned; moving it earlier would call it while later fields are still unset.
    injectThenInit(instance);
  }

  /**
   * Only stores the providers, and nothing is read until injectMembers runs.
   */
  public static TemplateEditMembersInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<CommonPrefs> commonPrefsProvider, Provider<ExpressionPackManager> expressionPackManagerProvider, Provider<FilterRepository> filterRepositoryProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<LocalPushScheduler> localPushSchedulerProvider, Provider<ContentDownloader> downloaderProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<UserAgentBuilder> userAgentBuilderProvider, Provider<TemplateRepository> templateRepositoryProvider) {
    return new TemplateEditMembersInjector(analyticsDispatcherProvider, apiPrefsProvider, audioRepositoryProvider, commonPrefsProvider, expressionPackManagerProvider, filterRepositoryProvider, projectRepositoryProvider, localPushSchedulerProvider, downloaderProvider, stickerRepositoryProvider, userAgentBuilderProvider, templateRepositoryProvider);
  }

  /**
   * Several setters write to fields whose names differ from their types: this one sets
   * analyticsExecutor, while injectCommonPrefs, injectLocalPushScheduler and injectDownloader set
   * localStore, registerLocalPush and downloadManager.
   */
  public static void injectAnalyticsDispatcher(TemplateEditViewModel instance, AnalyticsDispatcher analyticsDispatcher) {
    instance.analyticsExecutor = analyticsDispatcher;
  }

  /**
   * The setters assign without any check, so a null from a provider is stored as it is; no setter
   * in this class calls checkNotNull.
   */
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
    instance.expressionPackManager = expressionPackManager;
  }

  public static void injectFilterRepository(TemplateEditViewModel instance, FilterRepository filterRepository) {
    // The FilterRepository is stored in filterRepository.
    instance.filterRepository = filterRepository;
  }

  /**
   * Not a setter: it calls subscribeTemplateMeta on the view model. Both injectMembers and
   * TemplateEditProviderFactory.provideInstance call it after every field setter.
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
    // The StickerRepository is stored in stickerRepository.
    instance.stickerRepository = stickerRepository;
  }

  public static void injectUserAgentBuilder(TemplateEditViewModel instance, UserAgentBuilder userAgentBuilder) {
    // The UserAgentBuilder is stored in userAgentBuilder.
    instance.userAgentBuilder = userAgentBuilder;
  }

  public static void injectTemplateRepository(TemplateEditViewModel instance, TemplateRepository templateRepository) {
    instance.templateRepository = templateRepository;
  }
}
