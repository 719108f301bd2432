/*
 * Supplies an EditorViewModel2 built by EditorViewModelModule.provideDecorationViewModel from a
 * Fragment and a ViewModelFactory, each taken from its provider.
 */
package com.quavetia.stuckyi.presentation.editor.caption;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import javax.inject.Provider;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class CaptionMediaViewModelFactory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public CaptionMediaViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  public static CaptionMediaViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new CaptionMediaViewModelFactory(fragmentProvider, factoryProvider);
  }

  /**
   * Both providers are queried again on every call and the work is handed to provide, so no result
   * is cached in this class.
   */
  @Override
  public EditorViewModel2 get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  /**
   * Returns the module's result as is; if that result is null, this throws NullPointerException
   * carrying the message below instead.
   */
  public static EditorViewModel2 provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(EditorViewModelModule.provideDecorationViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
