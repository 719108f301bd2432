package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentDependencyFactory2 implements Factory<StickerViewModel2> {
  public static StickerViewModel2 provideDependency(Fragment fragment,
      ViewModelFactory factory) {
    // If the module returns null, this throws a NullPointerException with this message, so callers
    // never receive null.
    return Preconditions.checkNotNull(FragmentViewModelModule5.provideSecondViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
