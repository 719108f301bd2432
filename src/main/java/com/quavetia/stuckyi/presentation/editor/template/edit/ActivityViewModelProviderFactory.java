/*
 * Supplies EditorViewModel2 from a FragmentActivity and a ViewModelFactory through
 * EditorViewModelModule.provideEditorViewModel. The Fragment-based factories for EditorViewModel2
 * in the segmentation and edit packages call other module methods instead. get() takes fresh
 * values from both providers on every call and hands them to the static provideViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.FragmentActivity;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ActivityViewModelProviderFactory implements Factory<EditorViewModel2> {
  private final Provider<FragmentActivity> appCompatActivityProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public ActivityViewModelProviderFactory(Provider<FragmentActivity> appCompatActivityProvider, Provider<ViewModelFactory> factoryProvider) {
    this.appCompatActivityProvider = appCompatActivityProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public EditorViewModel2 get() {
    // Nothing is cached here, so whether one EditorViewModel2 is reused across calls depends on
    // what the module method returns.
    return provideViewModel(appCompatActivityProvider.get(), factoryProvider.get());
  }

  public static ActivityViewModelProviderFactory create(Provider<FragmentActivity> appCompatActivityProvider, Provider<ViewModelFactory> factoryProvider) {
    return new ActivityViewModelProviderFactory(appCompatActivityProvider, factoryProvider);
  }

  public static EditorViewModel2 provideViewModel(FragmentActivity appCompatActivity,
      ViewModelFactory factory) {
    // Resolves EditorViewModel2 from the FragmentActivity parameter through EditorViewModelModule. A null result
    // throws a NullPointerException with this message.
    return Preconditions.checkNotNull(EditorViewModelModule.provideEditorViewModel(appCompatActivity, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
