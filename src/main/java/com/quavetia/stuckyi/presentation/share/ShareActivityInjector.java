package com.quavetia.stuckyi.presentation.share;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.ProjectRepository;

/**
 * Static setters for VideoShareDialogFragment that match ShareFragmentInjector field for field.
 * requestManager takes the type k and mediaPlayerViewModel an EditorViewModel2. Values are stored
 * as given, with no null check.
 */
public final class ShareActivityInjector implements MembersInjector<VideoShareDialogFragment> {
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
    instance.requestManager = requestManager;
  }

  public static void injectStuckyiPreference(VideoShareDialogFragment instance,
      AppPreferences stuckyiPreference) {
    instance.stuckyiPreference = stuckyiPreference;
  }
}
