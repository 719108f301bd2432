/*
 * Supplies the TemplateListViewModel for the list fragment by resolving the current Fragment and a
 * ViewModelFactory from their providers and passing both to
 * TemplateListFragmentModule.provideViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.template.list;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ListFragmentViewModelProvider implements Factory<TemplateListViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public ListFragmentViewModelProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public TemplateListViewModel get() {
    // Both providers are called on every get(), and this class keeps no result between calls.
    return provideListViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static ListFragmentViewModelProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new ListFragmentViewModelProvider(fragmentProvider, factoryProvider);
  }

  public static TemplateListViewModel provideListViewModel(Fragment fragment,
                                                           ViewModelFactory factory) {
    // A null result from the module method becomes a NullPointerException with this message
    // instead of being injected.
    return Preconditions.checkNotNull(TemplateListFragmentModule.provideViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
