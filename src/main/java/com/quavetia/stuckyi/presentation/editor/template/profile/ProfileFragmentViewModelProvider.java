/*
 * Resolves the TemplateProfileViewModel for the fragment from a Fragment and a ViewModelFactory,
 * through EditorTemplateProfileFragmentModule.provideEditorProfileViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Keeps the two providers unresolved until get() is called.
 */
public final class ProfileFragmentViewModelProvider implements Factory<TemplateProfileViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public ProfileFragmentViewModelProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public TemplateProfileViewModel get() {
    // Both providers are called on every get(), and this class keeps no result between calls.
    return provideProfileViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static ProfileFragmentViewModelProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new ProfileFragmentViewModelProvider(fragmentProvider, factoryProvider);
  }

  public static TemplateProfileViewModel provideProfileViewModel(Fragment fragment,
      ViewModelFactory factory) {
    // The module method's result is null-checked, and a null ends in a NullPointerException with
    // this message.
    return Preconditions.checkNotNull(EditorTemplateProfileFragmentModule.provideEditorProfileViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
