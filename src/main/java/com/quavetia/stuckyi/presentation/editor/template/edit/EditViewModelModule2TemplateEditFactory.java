/*
 * Supplies TemplateEditViewModel instances from EditViewModelModule2. get() resolves a Fragment
 * and a ViewModelFactory from its two providers and passes both to the module method. The class
 * keeps no instance between calls, so each get() queries both providers again.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditViewModelModule2TemplateEditFactory implements Factory<TemplateEditViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public EditViewModelModule2TemplateEditFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public TemplateEditViewModel get() {
    // The fragment provider is queried before the factory provider. If either throws, the module
    // method is not reached.
    return provideEditViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static EditViewModelModule2TemplateEditFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new EditViewModelModule2TemplateEditFactory(fragmentProvider, viewModelFactoryProvider);
  }

  public static TemplateEditViewModel provideEditViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    // If the module method returns null, checkNotNull throws NullPointerException with this
    // message, so get() never returns null.
    return Preconditions.checkNotNull(EditViewModelModule2.provideEditViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
