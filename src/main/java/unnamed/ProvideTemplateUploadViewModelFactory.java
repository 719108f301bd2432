/*
 * Dagger factory for TemplateUploadViewModel: get pulls the Fragment and ViewModelFactory from
 * their providers and calls TemplateUploadViewModelModule.provideTemplateUploadViewModel with
 * them.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideTemplateUploadViewModelFactory implements Factory<TemplateUploadViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> factoryProvider;

    public ProvideTemplateUploadViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.factoryProvider = factoryProvider;
    }

    @Override
    public TemplateUploadViewModel get() {
        // Nothing is cached; each get reads both providers and calls the module again.
        return provideTemplateUploadViewModel(fragmentProvider.get(), factoryProvider.get());
    }

    public static ProvideTemplateUploadViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        return new ProvideTemplateUploadViewModelFactory(fragmentProvider, factoryProvider);
    }

    public static TemplateUploadViewModel provideTemplateUploadViewModel(Fragment fragment, ViewModelFactory factory) {
        // A null from the module throws a NullPointerException with this message, so it is never
        // injected.
        return Preconditions.checkNotNull(TemplateUploadViewModelModule.provideTemplateUploadViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
