/*
 * Supplies TemplateEditViewModel from a Fragment and a ViewModelFactory through
 * TemplateEditModule.provideEditViewModel. ActivityTemplateEditProviderFactory instead takes a
 * FragmentActivity and uses EditorViewModelModule. get() reads both providers on each call and
 * delegates to the static provideEditTemplate.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditTemplateProviderFactory implements Factory<TemplateEditViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public EditTemplateProviderFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public TemplateEditViewModel get() {
    return provideEditTemplate(fragmentProvider.get(), factoryProvider.get());
  }

  public static EditTemplateProviderFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new EditTemplateProviderFactory(fragmentProvider, factoryProvider);
  }

  public static TemplateEditViewModel provideEditTemplate(Fragment fragment, ViewModelFactory factory) {
    // A null from the module becomes a NullPointerException with this message, so the view model
    // this supplies is never null.
    return Preconditions.checkNotNull(TemplateEditModule.provideEditViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
