/*
 * Fills six fields of an ExportShareDialogFragment: an analytics dispatcher, an EditorViewModel2,
 * the project repository, the local push scheduler, a Glide RequestManager and app preferences.
 * The constructor and create keep one provider per field. Every injectMembers call reads each
 * provider once, in declaration order, and routes the value through a static setter that writes
 * one field. ShareActivityInjector repeats this shape for VideoShareDialogFragment, so a
 * dependency added to one fragment type needs its own provider, setter and injectMembers line in
 * the matching injector.
 */
package com.quavetia.stuckyi.presentation.share;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.ProjectRepository;

/**
 * Targets ExportShareDialogFragment. Each provider name, setter name and fragment field name below
 * line up one to one.
 */
public final class ShareFragmentInjector implements MembersInjector<ExportShareDialogFragment> {
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<EditorViewModel2> mediaPlayerViewModelProvider;
  private final Provider<ProjectRepository> projectRepositoryProvider;
  private final Provider<LocalPushScheduler> registerLocalPushProvider;
  private final Provider<RequestManager> requestManagerProvider;
  private final Provider<AppPreferences> stuckyiPreferenceProvider;

  /**
   * All six type arguments differ, so a provider in the wrong position fails to compile rather
   * than filling the wrong field. The constructor only stores references.
   */
  public ShareFragmentInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<EditorViewModel2> mediaPlayerViewModelProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<LocalPushScheduler> registerLocalPushProvider, Provider<RequestManager> requestManagerProvider, Provider<AppPreferences> stuckyiPreferenceProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.mediaPlayerViewModelProvider = mediaPlayerViewModelProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.registerLocalPushProvider = registerLocalPushProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.stuckyiPreferenceProvider = stuckyiPreferenceProvider;
  }

  @Override
  public void injectMembers(ExportShareDialogFragment instance) {
    // Providers are read at injection time, not when this injector is built. Repeated injection
    // fetches again and overwrites every field, and a throwing get leaves the fields assigned
    // before it in place.
    injectAnalyticsExecutor(instance, analyticsExecutorProvider.get());
    injectMediaPlayerViewModel(instance, mediaPlayerViewModelProvider.get());
    injectProjectRepository(instance, projectRepositoryProvider.get());
    injectRegisterLocalPush(instance, registerLocalPushProvider.get());
    injectRequestManager(instance, requestManagerProvider.get());
    injectStuckyiPreference(instance, stuckyiPreferenceProvider.get());
  }

  public static ShareFragmentInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<EditorViewModel2> mediaPlayerViewModelProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<LocalPushScheduler> registerLocalPushProvider, Provider<RequestManager> requestManagerProvider, Provider<AppPreferences> stuckyiPreferenceProvider) {
    return new ShareFragmentInjector(analyticsExecutorProvider, mediaPlayerViewModelProvider, projectRepositoryProvider, registerLocalPushProvider, requestManagerProvider, stuckyiPreferenceProvider);
  }

  /**
   * The static setters store their argument as given, null included, and let callers with ready
   * values bypass the providers.
   */
  public static void injectAnalyticsExecutor(ExportShareDialogFragment instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectMediaPlayerViewModel(ExportShareDialogFragment instance,
      EditorViewModel2 mediaPlayerViewModel) {
    instance.mediaPlayerViewModel = mediaPlayerViewModel;
  }

  public static void injectProjectRepository(ExportShareDialogFragment instance,
      ProjectRepository projectRepository) {
    instance.projectRepository = projectRepository;
  }

  public static void injectRegisterLocalPush(ExportShareDialogFragment instance,
      LocalPushScheduler registerLocalPush) {
    instance.registerLocalPush = registerLocalPush;
  }

  public static void injectRequestManager(ExportShareDialogFragment instance,
      RequestManager requestManager) {
    // Glide binds a RequestManager's loads to the lifecycle it was obtained for, so the fragment
    // uses whatever lifecycle the provider chose.
    instance.requestManager = requestManager;
  }

  public static void injectStuckyiPreference(ExportShareDialogFragment instance,
      AppPreferences stuckyiPreference) {
    instance.stuckyiPreference = stuckyiPreference;
  }
}
