package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory6 implements Factory<EditorViewModel2> {
    /**
     * Throws NullPointerException with the message below if the module returns null, instead of
     * injecting null.
     */
    public static EditorViewModel2 provideViewModel(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(
        ViewModelModule17.providePlayerViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
    }
}
