package com.quavetia.stuckyi.presentation.share;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.ProjectRepository;

/**
 * Static setters for ExportShareDialogFragment. ShareActivityInjector sets the same six field
 * names, with the same types, on VideoShareDialogFragment. Each value is stored as given, and null
 * is not rejected.
 */
public final class ShareFragmentInjector implements MembersInjector<ExportShareDialogFragment> {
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
    instance.requestManager = requestManager;
  }

  public static void injectStuckyiPreference(ExportShareDialogFragment instance,
      AppPreferences stuckyiPreference) {
    instance.stuckyiPreference = stuckyiPreference;
  }
}
