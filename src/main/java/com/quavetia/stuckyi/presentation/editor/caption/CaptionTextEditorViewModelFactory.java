/*
 * Supplies a TextEditorViewModel by passing a Fragment and a ViewModelFactory, read from the two
 * providers, to EditorViewModelModule.provideCaptionViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.caption;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class CaptionTextEditorViewModelFactory implements Factory<TextEditorViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public CaptionTextEditorViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  /**
   * Reads the fragment and the factory afresh each time, so this object holds no instance between
   * calls.
   */
  @Override
  public TextEditorViewModel get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  /**
   * Static alternative to the constructor with identical parameters.
   */
  public static CaptionTextEditorViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new CaptionTextEditorViewModelFactory(fragmentProvider, factoryProvider);
  }

  /**
   * A null from the module method is not passed on; it ends in NullPointerException with the
   * message below.
   */
  public static TextEditorViewModel provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(EditorViewModelModule.provideCaptionViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
