package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentProviderFactory implements Factory<TextMenuViewModel> {
  @Override
  public TextMenuViewModel get() {
    // No providers are held here, so values come only from the static method.
    throw new UnsupportedOperationException();
  }

  public static TextMenuViewModel provide(Fragment fragment, ViewModelFactory factory) {
    // A null result from the module method fails here with this message rather than being returned
    // to the caller.
    return Preconditions.checkNotNull(FragmentModule.provideTextMenuViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
