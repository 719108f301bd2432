package com.quavetia.stuckyi.presentation.setting;

import dagger.MembersInjector;

/**
 * Sets feedbackViewModel on the activity and stores the argument without checks.
 */
public final class FeedbackActivityInjector implements MembersInjector<FeedbackActivity> {
  public static void injectFeedbackViewModel(FeedbackActivity instance,
      FeedbackViewModel feedbackViewModel) {
    instance.feedbackViewModel = feedbackViewModel;
  }
}
