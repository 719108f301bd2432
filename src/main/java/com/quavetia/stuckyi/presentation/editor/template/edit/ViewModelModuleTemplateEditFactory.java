/*
 * Supplies TemplateEditViewModel instances from ViewModelModule.provideTemplateEditViewModel. It
 * uses the Fragment and ViewModelFactory its providers return on each get().
 * EditViewModelModule2TemplateEditFactory produces the same type through EditViewModelModule2.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ViewModelModuleTemplateEditFactory implements Factory<TemplateEditViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ViewModelModuleTemplateEditFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public TemplateEditViewModel get() {
    // Both providers are queried on every call, fragment first, and this class stores nothing
    // between calls.
    return provideTemplateEditViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static ViewModelModuleTemplateEditFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new ViewModelModuleTemplateEditFactory(fragmentProvider, viewModelFactoryProvider);
  }

  public static TemplateEditViewModel provideTemplateEditViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    // A null from the module method is turned into a NullPointerException with this message, so
    // get() never returns null.
    return Preconditions.checkNotNull(ViewModelModule.provideTemplateEditViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
