package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentDependencyFactory implements Factory<StickerViewModel2> {
  public static StickerViewModel2 provideDependency(Fragment fragment,
      ViewModelFactory vmFactory) {
    // A null from provideStickerViewModel becomes a NullPointerException with this message and is
    // never returned.
    return Preconditions.checkNotNull(FragmentViewModelModule2.provideStickerViewModel(fragment, vmFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
