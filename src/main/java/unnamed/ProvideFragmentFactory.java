package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideFragmentFactory implements Factory<EffectFragment> {
  public static EffectFragment provide(Fragment fragment, ViewModelFactory viewModelFactory) {
    // A null from the module method fails here with NullPointerException instead of being injected
    // into callers.
    return Preconditions.checkNotNull(EffectFragmentModule.provideEffectFragment(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
