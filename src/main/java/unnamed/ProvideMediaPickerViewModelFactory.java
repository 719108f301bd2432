package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideMediaPickerViewModelFactory implements Factory<com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel> {
    /**
     * Delegates to MediaPickerViewModelModule; a null result throws NullPointerException instead
     * of reaching the injection site.
     */
    public static com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel provideMediaPickerViewModel(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(MediaPickerViewModelModule.provideMediaPickerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
