package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideViewModelFactory implements Factory<EditorViewModel2> {

    public static EditorViewModel2 provideViewModel(Fragment fragment, ViewModelFactory factory) {
        // A null from provideEditorViewModel throws NullPointerException with this message instead
        // of being injected.
        return Preconditions.checkNotNull(ViewModelModule16.provideEditorViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
