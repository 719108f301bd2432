package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentProvidesFactory implements Factory<MenuViewModel> {
    /**
     * A null from provideMenu throws NullPointerException with the given message, so callers never
     * receive null.
     */
    public static MenuViewModel provide(Fragment fragment, ViewModelFactory viewModelFactory) {
        return Preconditions.checkNotNull(ViewModelModule3.provideMenu(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
