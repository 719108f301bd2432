package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideDecorationViewModelFactory implements Factory<DecorationViewModel> {
    /**
     * Obtains the view model from FragmentViewModelModule11.provideSessionViewModel and throws if
     * it returns null.
     */
    public static DecorationViewModel provideDecorationViewModel(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(FragmentViewModelModule11.provideSessionViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
