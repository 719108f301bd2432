package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory implements Factory<com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2> {
    /**
     * A null from provideFragmentViewModel throws NullPointerException, so the result is never
     * null.
     */
    public static com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2 provide(Fragment fragment, ViewModelFactory viewModelFactory) {
        return Preconditions.checkNotNull(ViewModelModule5.provideFragmentViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
