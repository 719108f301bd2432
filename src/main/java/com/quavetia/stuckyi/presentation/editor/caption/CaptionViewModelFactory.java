/*
 * Turns a Fragment and a ViewModelFactory, each read from its provider only when get runs, into an
 * EditorViewModel3 through the static provide method.
 */
package com.quavetia.stuckyi.presentation.editor.caption;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Supplies the EditorViewModel3 from EditorViewModelModule.provideEditorViewModel. A null
 * result throws NullPointerException instead of being injected.
 */
public final class CaptionViewModelFactory implements Factory<EditorViewModel3> {
  /**
   * Providers are stored untouched at construction; the fragment is looked up only inside get.
   */
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public CaptionViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  /**
   * Each call asks both providers again and builds through provide, so nothing is kept between
   * calls.
   */
  @Override
  public EditorViewModel3 get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  public static CaptionViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new CaptionViewModelFactory(fragmentProvider, factoryProvider);
  }

  /**
   * Usable without an instance; the message text is what the NullPointerException carries when the
   * module returns null.
   */
  public static EditorViewModel3 provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(EditorViewModelModule.provideEditorViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
