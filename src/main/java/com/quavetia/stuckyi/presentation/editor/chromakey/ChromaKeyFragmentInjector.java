package com.quavetia.stuckyi.presentation.editor.chromakey;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

/**
 * Static setters for ChromakeyFragment fields. injectSource sets analyticsExecutor, and
 * injectViewModel sets mediaViewModel.
 */
public final class ChromaKeyFragmentInjector implements MembersInjector<ChromakeyFragment> {
  public static void injectSource(ChromakeyFragment instance, AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectViewModel(ChromakeyFragment instance, EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }
}
