/*
 * Supplies EditorViewModel2 instances from EditViewModelModule.provideEditorViewModel. It uses the
 * Fragment and ViewModelFactory its providers return on each get(). ViewModelModuleEditorFactory
 * produces the same type from ViewModelModule instead, so the two must not be swapped without
 * checking which module a binding uses.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditorProviderFactory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public EditorProviderFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public EditorViewModel2 get() {
    // Both providers are queried on every call and nothing is cached here, so whatever reuse there
    // is comes from the providers or the module method.
    return provideEditorViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static EditorProviderFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new EditorProviderFactory(fragmentProvider, viewModelFactoryProvider);
  }

  public static EditorViewModel2 provideEditorViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    // A null from the module method becomes a NullPointerException carrying this message, so get()
    // never returns null.
    return Preconditions.checkNotNull(EditViewModelModule.provideEditorViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
