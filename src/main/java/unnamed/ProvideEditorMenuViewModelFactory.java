package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideEditorMenuViewModelFactory implements Factory<com.quavetia.stuckyi.presentation.viewmodel.EditorMenuViewModel> {
    /**
     * Delegates to EditorMenuViewModelModule and throws NullPointerException if the module yields
     * null.
     */
    public static com.quavetia.stuckyi.presentation.viewmodel.EditorMenuViewModel provideEditorMenuViewModel(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(EditorMenuViewModelModule.provideEditorMenuViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
