/*
 * Supplies a MotionViewModel to Dagger: get() resolves a Fragment and a ViewModelFactory from its
 * providers and hands them to provideMotionHelper, which asks
 * LoaderComponentModule.provideMotionViewModel for the view model. Nothing is cached between
 * calls.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.editor.motion.MotionViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EditorMotionFactory implements Factory<MotionViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public EditorMotionFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public MotionViewModel get() {
    return provideMotionHelper(fragmentProvider.get(), factoryProvider.get());
  }

  public static EditorMotionFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new EditorMotionFactory(fragmentProvider, factoryProvider);
  }

  /**
   * Throws NullPointerException with the fixed message when the module returns null, so injection
   * fails here instead of storing null.
   */
  public static MotionViewModel provideMotionHelper(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        LoaderComponentModule.provideMotionViewModel(fragment, factory), 
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}
