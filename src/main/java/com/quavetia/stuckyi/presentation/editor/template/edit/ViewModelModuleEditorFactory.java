/*
 * Supplies EditorViewModel2 instances from ViewModelModule.provideLoaderViewModel. It uses the
 * Fragment and ViewModelFactory its providers return on each get(). EditorProviderFactory yields
 * the same type from EditViewModelModule, so which factory a binding uses decides which module
 * method runs.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ViewModelModuleEditorFactory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ViewModelModuleEditorFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public EditorViewModel2 get() {
    // Both providers are queried on each call and nothing is cached here.
    return provideLoaderViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static ViewModelModuleEditorFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new ViewModelModuleEditorFactory(fragmentProvider, viewModelFactoryProvider);
  }

  public static EditorViewModel2 provideLoaderViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    // A null from the module method becomes a NullPointerException carrying this message, so get()
    // never returns null.
    return Preconditions.checkNotNull(ViewModelModule.provideLoaderViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
