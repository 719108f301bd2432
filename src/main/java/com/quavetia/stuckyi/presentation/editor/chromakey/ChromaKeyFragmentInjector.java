/*
 * Fills the two dependency fields of a ChromakeyFragment: injectMembers fetches an
 * AnalyticsDispatcher and an EditorViewModel2 from the providers given at construction and writes
 * each through its public static setter.
 */
package com.quavetia.stuckyi.presentation.editor.chromakey;

import javax.inject.Provider;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class ChromaKeyFragmentInjector implements MembersInjector<ChromakeyFragment> {
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<EditorViewModel2> mediaViewModelProvider;

  public ChromaKeyFragmentInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<EditorViewModel2> mediaViewModelProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.mediaViewModelProvider = mediaViewModelProvider;
  }

  /**
   * The analytics dispatcher is set before the view model; if the first provider throws,
   * mediaViewModel is left as it was.
   */
  @Override
  public void injectMembers(ChromakeyFragment instance) {
    injectSource(instance, analyticsExecutorProvider.get());
    injectViewModel(instance, mediaViewModelProvider.get());
  }

  /**
   * Same as calling the constructor with the providers in this order.
   */
  public static ChromaKeyFragmentInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<EditorViewModel2> mediaViewModelProvider) {
    return new ChromaKeyFragmentInjector(analyticsExecutorProvider, mediaViewModelProvider);
  }

  /**
   * Named injectSource, but it stores the AnalyticsDispatcher into analyticsExecutor.
   */
  public static void injectSource(ChromakeyFragment instance, AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectViewModel(ChromakeyFragment instance, EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }
}
