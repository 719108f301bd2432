/*
 * Supplies an EditorViewModel2 from MotionViewModelModule.providePlayerViewModel, fed by a
 * Fragment and a ViewModelFactory from its providers; MotionMediaViewModelFactory calls the method
 * of that name on MotionModule instead.
 */
package com.quavetia.stuckyi.presentation.editor.motion;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import javax.inject.Provider;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class MotionModuleViewModelFactory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public MotionModuleViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MotionModuleViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new MotionModuleViewModelFactory(fragmentProvider, factoryProvider);
  }

  /**
   * Each call fetches fresh inputs and delegates; no instance is held.
   */
  @Override
  public EditorViewModel2 get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  /**
   * The module's null result is rejected with NullPointerException carrying the message below.
   */
  public static EditorViewModel2 provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(MotionViewModelModule.providePlayerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
