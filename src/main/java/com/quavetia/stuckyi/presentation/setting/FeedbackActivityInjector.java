/*
 * Sets the feedbackViewModel field of a FeedbackActivity from a provider held since construction.
 * injectMembers reads one value from the provider per call and hands it to the static setter,
 * which other code can also call directly with an instance it already has.
 */
package com.quavetia.stuckyi.presentation.setting;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class FeedbackActivityInjector implements MembersInjector<FeedbackActivity> {
  private final Provider<FeedbackViewModel> feedbackViewModelProvider;

  public FeedbackActivityInjector(Provider<FeedbackViewModel> feedbackViewModelProvider) {
    this.feedbackViewModelProvider = feedbackViewModelProvider;
  }

  @Override
  public void injectMembers(FeedbackActivity instance) {
    injectFeedbackViewModel(instance, feedbackViewModelProvider.get());
  }

  public static FeedbackActivityInjector create(Provider<FeedbackViewModel> feedbackViewModelProvider) {
    return new FeedbackActivityInjector(feedbackViewModelProvider);
  }

  public static void injectFeedbackViewModel(FeedbackActivity instance,
      FeedbackViewModel feedbackViewModel) {
    instance.feedbackViewModel = feedbackViewModel;
  }
}
