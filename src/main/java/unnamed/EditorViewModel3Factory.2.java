package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EditorViewModel3Factory implements Factory<com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3> {
    /**
     * A null from provideEditorViewModel throws NullPointerException with the given message, so
     * callers always get a value.
     */
    public static com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3 provide(Fragment fragment, ViewModelFactory viewModelFactory) {
        return Preconditions.checkNotNull(FragmentViewModelModule3.provideEditorViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
