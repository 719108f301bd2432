/*
 * Supplies TextEditorViewModel instances from EditViewModelModule.provideTextEditorViewModel. It
 * uses the Fragment and ViewModelFactory its providers return on each get().
 * ViewModelModuleTextEditorFactory produces the same type from ViewModelModule instead.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class TextEditorProviderFactory implements Factory<TextEditorViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public TextEditorProviderFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public TextEditorViewModel get() {
    // Both providers are queried on every call, fragment first, and no result is kept here.
    return provideTextEditorViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static TextEditorProviderFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new TextEditorProviderFactory(fragmentProvider, viewModelFactoryProvider);
  }

  public static TextEditorViewModel provideTextEditorViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    // If the module method returns null, checkNotNull throws NullPointerException with this
    // message, so get() never returns null.
    return Preconditions.checkNotNull(EditViewModelModule.provideTextEditorViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
