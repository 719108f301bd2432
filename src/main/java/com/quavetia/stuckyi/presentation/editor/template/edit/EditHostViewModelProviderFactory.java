/*
 * Supplies EditorViewModel2 from a Fragment and a ViewModelFactory through
 * TemplateEditModule.provideTimelineViewModel. get() reads both providers on each call and
 * forwards them to the static provideViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditHostViewModelProviderFactory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public EditHostViewModelProviderFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public EditorViewModel2 get() {
    // Both providers are queried fresh on each get(), and nothing is held between calls.
    return provideViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static EditHostViewModelProviderFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new EditHostViewModelProviderFactory(fragmentProvider, factoryProvider);
  }

  public static EditorViewModel2 provideViewModel(Fragment fragment, ViewModelFactory factory) {
    // checkNotNull turns a null module result into a NullPointerException with this message.
    return Preconditions.checkNotNull(TemplateEditModule.provideTimelineViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
