/*
 * Dagger factory for DecorationViewModel: get fetches the Fragment and ViewModelFactory from their
 * providers and passes them to FragmentViewModelModule11.provideSessionViewModel.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideDecorationViewModelFactory implements Factory<DecorationViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> factoryProvider;

    public ProvideDecorationViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.factoryProvider = factoryProvider;
    }

    @Override
    public DecorationViewModel get() {
        // Nothing is cached here; each get asks both providers again and calls the module anew.
        return provideDecorationViewModel(fragmentProvider.get(), factoryProvider.get());
    }

    public static ProvideDecorationViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        return new ProvideDecorationViewModelFactory(fragmentProvider, factoryProvider);
    }

    public static DecorationViewModel provideDecorationViewModel(Fragment fragment, ViewModelFactory factory) {
        // Preconditions.checkNotNull turns a null from the module into a NullPointerException with
        // this message, so null is never injected.
        return Preconditions.checkNotNull(FragmentViewModelModule11.provideSessionViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
