package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlayerViewModelFactory implements Factory<com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2> {
    /**
     * A null from providePlayerViewModel throws NullPointerException with the given message, so
     * callers always get a value.
     */
    public static com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2 provide(Fragment fragment, ViewModelFactory viewModelFactory) {
        return Preconditions.checkNotNull(ViewModelProvidersModule.providePlayerViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
