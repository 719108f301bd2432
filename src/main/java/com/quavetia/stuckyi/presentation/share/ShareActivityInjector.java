/*
 * Fills six fields of a VideoShareDialogFragment: an analytics dispatcher, an EditorViewModel2,
 * the project repository, the local push scheduler, a Glide RequestManager and app preferences.
 * The constructor and create store one provider per field. Each injectMembers call reads every
 * provider once, in declaration order, and passes the value to a static setter that assigns
 * exactly one field. ShareFragmentInjector has the same six providers and setters but targets
 * ExportShareDialogFragment.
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
 * Targets VideoShareDialogFragment. Each provider name below matches the setter and the fragment
 * field it feeds, so names can be followed straight through.
 */
public final class ShareActivityInjector implements MembersInjector<VideoShareDialogFragment> {
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<EditorViewModel2> mediaPlayerViewModelProvider;
  private final Provider<ProjectRepository> projectRepositoryProvider;
  private final Provider<LocalPushScheduler> registerLocalPushProvider;
  private final Provider<RequestManager> requestManagerProvider;
  private final Provider<AppPreferences> stuckyiPreferenceProvider;

  /**
   * All six type arguments differ, so a provider passed in the wrong position fails to compile
   * instead of filling the wrong field. The constructor only stores references and calls no
   * provider.
   */
  public ShareActivityInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<EditorViewModel2> mediaPlayerViewModelProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<LocalPushScheduler> registerLocalPushProvider, Provider<RequestManager> requestManagerProvider, Provider<AppPreferences> stuckyiPreferenceProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.mediaPlayerViewModelProvider = mediaPlayerViewModelProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.registerLocalPushProvider = registerLocalPushProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.stuckyiPreferenceProvider = stuckyiPreferenceProvider;
  }

  @Override
  public void injectMembers(VideoShareDialogFragment instance) {
    // Providers are read when the fragment is injected, not when this injector is built, so any
    // work a provider does to create its value happens here. A throw part way leaves the earlier
    // fields set, and a second call fetches again and overwrites all six.
    injectAnalyticsExecutor(instance, analyticsExecutorProvider.get());
    injectMediaPlayerViewModel(instance, mediaPlayerViewModelProvider.get());
    injectProjectRepository(instance, projectRepositoryProvider.get());
    injectRegisterLocalPush(instance, registerLocalPushProvider.get());
    injectRequestManager(instance, requestManagerProvider.get());
    injectStuckyiPreference(instance, stuckyiPreferenceProvider.get());
  }

  public static ShareActivityInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<EditorViewModel2> mediaPlayerViewModelProvider, Provider<ProjectRepository> projectRepositoryProvider, Provider<LocalPushScheduler> registerLocalPushProvider, Provider<RequestManager> requestManagerProvider, Provider<AppPreferences> stuckyiPreferenceProvider) {
    return new ShareActivityInjector(analyticsExecutorProvider, mediaPlayerViewModelProvider, projectRepositoryProvider, registerLocalPushProvider, requestManagerProvider, stuckyiPreferenceProvider);
  }

  /**
   * The static setters let code holding ready-made values assign them without a provider. Each
   * stores its argument as given, including null.
   */
  public static void injectAnalyticsExecutor(VideoShareDialogFragment instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectMediaPlayerViewModel(VideoShareDialogFragment instance,
      EditorViewModel2 mediaPlayerViewModel) {
    instance.mediaPlayerViewModel = mediaPlayerViewModel;
  }

  public static void injectProjectRepository(VideoShareDialogFragment instance,
      ProjectRepository projectRepository) {
    instance.projectRepository = projectRepository;
  }

  public static void injectRegisterLocalPush(VideoShareDialogFragment instance,
      LocalPushScheduler registerLocalPush) {
    instance.registerLocalPush = registerLocalPush;
  }

  public static void injectRequestManager(VideoShareDialogFragment instance,
      RequestManager requestManager) {
    // Glide binds a RequestManager's loads to the lifecycle it was obtained for, so the fragment's
    // image loads follow whichever lifecycle the provider used.
    instance.requestManager = requestManager;
  }

  public static void injectStuckyiPreference(VideoShareDialogFragment instance,
      AppPreferences stuckyiPreference) {
    instance.stuckyiPreference = stuckyiPreference;
  }
}
