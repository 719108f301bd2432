package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory2 implements Factory<TextEditorViewModel> {
    /**
     * A null view model from the module fails here with a NullPointerException carrying this
     * message, instead of reaching the caller.
     */
    public static TextEditorViewModel provideViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        return Preconditions.checkNotNull(FragmentViewModelModule2.provideTextEditorViewModel(fragment, viewModelFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
