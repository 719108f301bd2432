/*
 * Provides the EditorViewModel2 that TtsFragmentMembersInjector stores in the TTS editor fragment.
 * It resolves the Fragment and a ViewModelFactory and delegates to
 * TtsModule.provideEditorViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import javax.inject.Provider;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EditViewModelProvider implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public EditViewModelProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  public static EditViewModelProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new EditViewModelProvider(fragmentProvider, factoryProvider);
  }

  @Override
  public EditorViewModel2 get() {
    // Both providers are queried on every get(), and this class caches nothing.
    return provideEditViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static EditorViewModel2 provideEditViewModel(Fragment fragment,
                                                      ViewModelFactory factory) {
    // A null from the module method becomes a NullPointerException with this message instead of
    // being injected.
    return Preconditions.checkNotNull(TtsModule.provideEditorViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
