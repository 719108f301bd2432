/*
 * Supplies the TemplateTagViewModel by resolving a Fragment and a ViewModelFactory and passing
 * them to TemplateTagModule2.provideTagViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.template.tag;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Keeps the two providers unresolved until get() is called.
 */
public final class TagFragmentViewModelProvider implements Factory<TemplateTagViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public TagFragmentViewModelProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public TemplateTagViewModel get() {
    // Both providers are called on each get(), and no result is kept between calls.
    return provideTagViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static TagFragmentViewModelProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new TagFragmentViewModelProvider(fragmentProvider, factoryProvider);
  }

  public static TemplateTagViewModel provideTagViewModel(Fragment fragment,
                                                         ViewModelFactory factory) {
    // A null from the module method becomes a NullPointerException with this message instead of
    // reaching the fragment.
    return Preconditions.checkNotNull(TemplateTagModule2.provideTagViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
