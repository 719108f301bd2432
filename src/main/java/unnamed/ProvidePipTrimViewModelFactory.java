/*
 * Dagger factory for PipTrimViewModel: get takes the Fragment and ViewModelFactory from their
 * providers and passes them to FragmentViewModelsModule.providePipViewModel. Only the two
 * providers are held.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvidePipTrimViewModelFactory implements Factory<com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> factoryProvider;

    public ProvidePipTrimViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.factoryProvider = factoryProvider;
    }

    @Override
    public com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel get() {
        // Both providers are read on every call, so whether instances are shared depends on their
        // scopes and the module method.
        return providePipTrimViewModel(fragmentProvider.get(), factoryProvider.get());
    }

    public static ProvidePipTrimViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        return new ProvidePipTrimViewModelFactory(fragmentProvider, factoryProvider);
    }

    public static com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel providePipTrimViewModel(Fragment fragment, ViewModelFactory factory) {
        // A null result from the module throws a NullPointerException with this message instead of
        // being injected.
        return Preconditions.checkNotNull(FragmentViewModelsModule.providePipViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
