/*
 * Supplies TextEditorViewModel instances from ViewModelModule.provideEditorViewModel. The method
 * name there says editor, but the type returned is TextEditorViewModel. It uses the Fragment and
 * ViewModelFactory its providers return on each get(). TextEditorProviderFactory yields the same
 * type from EditViewModelModule.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ViewModelModuleTextEditorFactory implements Factory<TextEditorViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ViewModelModuleTextEditorFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public TextEditorViewModel get() {
    // Both providers are queried on every call and the result is not kept.
    return provideEditorViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static ViewModelModuleTextEditorFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new ViewModelModuleTextEditorFactory(fragmentProvider, viewModelFactoryProvider);
  }

  public static TextEditorViewModel provideEditorViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    // If the module method returns null, checkNotNull throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(ViewModelModule.provideEditorViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
