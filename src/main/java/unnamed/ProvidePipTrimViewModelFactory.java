package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvidePipTrimViewModelFactory implements Factory<com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel> {
    /**
     * Delegates to FragmentViewModelsModule.providePipViewModel and throws NullPointerException if
     * it yields null.
     */
    public static com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel providePipTrimViewModel(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(FragmentViewModelsModule.providePipViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
