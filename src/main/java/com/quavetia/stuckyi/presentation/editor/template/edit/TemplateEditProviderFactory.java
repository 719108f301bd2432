/*
 * Constructs a TemplateEditViewModel from an Application and completes it in the same call.
 * provideInstance builds the view model, sets twelve fields through the static setters of
 * TemplateEditMembersInjector, and finally calls injectThenInit, which starts
 * subscribeTemplateMeta. get() passes the providers themselves to provideInstance, so each
 * dependency is read once per get() and a new view model is built each time. The static
 * provideTemplateEditViewModel instead obtains the view model from EditViewModelModule for a
 * Fragment and a ViewModelFactory, and it does not use any of the stored providers.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;
import android.app.Application;
import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;
import unnamed.ExpressionPackManager;
import unnamed.FilterRepository;
import unnamed.ProjectRepository;
import unnamed.StickerRepository;
import unnamed.TemplateRepository;
import unnamed.UserAgentBuilder;
import unnamed.ViewModelFactory;

public final class TemplateEditProviderFactory implements Factory<TemplateEditViewModel> {
  /**
   * This provider feeds the constructor argument, while the other twelve feed field setters.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<ContentDownloader> downloaderProvider;

  private final Provider<UserAgentBuilder> userAgentBuilderProvider;

  private final Provider<StickerRepository> stickerRepositoryProvider;

  private final Provider<FilterRepository> filterRepositoryProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<TemplateRepository> templateRepositoryProvider;

  private final Provider<ExpressionPackManager> expressionPackManagerProvider;

  private final Provider<CommonPrefs> commonPrefsProvider;

  private final Provider<ApiPrefs> apiPrefsProvider;

  private final Provider<ProjectRepository> projectRepositoryProvider;

  private final Provider<LocalPushScheduler> localPushSchedulerProvider;

  private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;

  /**
   * Thirteen providers are stored without being read. The order here matches create and the
   * parameter list of provideInstance, because get() forwards the fields by position.
   */
  public TemplateEditProviderFactory(Provider<Application> applicationProvider,
      Provider<ContentDownloader> downloaderProvider,
      Provider<UserAgentBuilder> userAgentBuilderProvider,
      Provider<StickerRepository> stickerRepositoryProvider,
      Provider<FilterRepository> filterRepositoryProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<ExpressionPackManager> expressionPackManagerProvider,
      Provider<CommonPrefs> commonPrefsProvider, Provider<ApiPrefs> apiPrefsProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<LocalPushScheduler> localPushSchedulerProvider,
      Provider<AnalyticsDispatcher> analyticsDispatcherProvider) {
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
    // Passes the Provider objects, not their values, so each is resolved inside provideInstance
    // with one get() per provider.
    return provideInstance(applicationProvider, downloaderProvider, userAgentBuilderProvider, stickerRepositoryProvider, filterRepositoryProvider, audioRepositoryProvider, templateRepositoryProvider, expressionPackManagerProvider, commonPrefsProvider, apiPrefsProvider, projectRepositoryProvider, localPushSchedulerProvider, analyticsDispatcherProvider);
  }

  /**
   * Only wraps the constructor, so no provider is read here.
   */
  public static TemplateEditProviderFactory create(Provider<Application> applicationProvider,
      Provider<ContentDownloader> downloaderProvider,
      Provider<UserAgentBuilder> userAgentBuilderProvider,
      Provider<StickerRepository> stickerRepositoryProvider,
      Provider<FilterRepository> filterRepositoryProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<ExpressionPackManager> expressionPackManagerProvider,
      Provider<CommonPrefs> commonPrefsProvider, Provider<ApiPrefs> apiPrefsProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<LocalPushScheduler> localPushSchedulerProvider,
      Provider<AnalyticsDispatcher> analyticsDispatcherProvider) {
    return new TemplateEditProviderFactory(applicationProvider, downloaderProvider, userAgentBuilderProvider, stickerRepositoryProvider, filterRepositoryProvider, audioRepositoryProvider, templateRepositoryProvider, expressionPackManagerProvider, commonPrefsProvider, apiPrefsProvider, projectRepositoryProvider, localPushSchedulerProvider, analyticsDispatcherProvider);
  }

  /**
   * Static, so a fully injected view model can be built from any set of providers without a
   * factory instance.
   */
  public static TemplateEditViewModel provideInstance(Provider<Application> applicationProvider,
      Provider<ContentDownloader> downloaderProvider,
      Provider<UserAgentBuilder> userAgentBuilderProvider,
      Provider<StickerRepository> stickerRepositoryProvider,
      Provider<FilterRepository> filterRepositoryProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<ExpressionPackManager> expressionPackManagerProvider,
      Provider<CommonPrefs> commonPrefsProvider, Provider<ApiPrefs> apiPrefsProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<LocalPushScheduler> localPushSchedulerProvider,
      Provider<AnalyticsDispatcher> analyticsDispatcherProvider) {
    // Only the Application goes through the constructor. Everything else is set afterwards, so the
    // fields stay unset until the setters below run.
    TemplateEditViewModel instance = new TemplateEditViewModel(applicationProvider.get());
    // The setter order here differs from TemplateEditMembersInjector.injectMembers, but each
    // setter writes a different field, so no setter overwrites another.
    TemplateEditMembersInjector.injectDownloader(instance, downloaderProvider.get());
    TemplateEditMembersInjector.injectUserAgentBuilder(instance, userAgentBuilderProvider.get());
    TemplateEditMembersInjector.injectStickerRepository(instance, stickerRepositoryProvider.get());
    TemplateEditMembersInjector.injectFilterRepository(instance, filterRepositoryProvider.get());
    TemplateEditMembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    TemplateEditMembersInjector.injectTemplateRepository(instance, templateRepositoryProvider.get());
    TemplateEditMembersInjector.injectExpressionPackManager(instance, expressionPackManagerProvider.get());
    TemplateEditMembersInjector.injectCommonPrefs(instance, commonPrefsProvider.get());
    TemplateEditMembersInjector.injectApiPrefs(instance, apiPrefsProvider.get());
    TemplateEditMembersInjector.injectProjectRepository(instance, projectRepositoryProvider.get());
    TemplateEditMembersInjector.injectLocalPushScheduler(instance, localPushSchedulerProvider.get());
    TemplateEditMembersInjector.injectAnalyticsDispatcher(instance, analyticsDispatcherProvider.get());
    // Runs last so that subscribeTemplateMeta runs with all twelve fields assigned. If any
    // provider above throws, this line is never reached and the partly built view model is not
    // returned.
    TemplateEditMembersInjector.injectThenInit(instance);
    return instance;
  }

  /**
   * Skips the setters and injectThenInit used in provideInstance. Whatever EditViewModelModule
   * returns is passed through as it is, and a null makes checkNotNull throw a NullPointerException
   * with this message.
   */
  public static TemplateEditViewModel provideTemplateEditViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(EditViewModelModule.provideTemplateEditViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
