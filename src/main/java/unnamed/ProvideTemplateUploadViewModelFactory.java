package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideTemplateUploadViewModelFactory implements Factory<TemplateUploadViewModel> {
    /**
     * Delegates to TemplateUploadViewModelModule and throws NullPointerException if it yields
     * null.
     */
    public static TemplateUploadViewModel provideTemplateUploadViewModel(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(TemplateUploadViewModelModule.provideTemplateUploadViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
