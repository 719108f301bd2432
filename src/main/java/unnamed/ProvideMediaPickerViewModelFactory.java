/*
 * Dagger factory for MediaPickerViewModel: get collects the Fragment and ViewModelFactory from
 * their providers and delegates to MediaPickerViewModelModule.provideMediaPickerViewModel. The
 * create method is only a static shortcut for the constructor.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideMediaPickerViewModelFactory implements Factory<com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> factoryProvider;

    public ProvideMediaPickerViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.factoryProvider = factoryProvider;
    }

    @Override
    public com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel get() {
        // Each get queries both providers again, so reuse of the view model across calls depends
        // on their scopes and the module.
        return provideMediaPickerViewModel(fragmentProvider.get(), factoryProvider.get());
    }

    public static ProvideMediaPickerViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        return new ProvideMediaPickerViewModelFactory(fragmentProvider, factoryProvider);
    }

    public static com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel provideMediaPickerViewModel(Fragment fragment, ViewModelFactory factory) {
        // A null from the module throws a NullPointerException with this message instead of being
        // injected.
        return Preconditions.checkNotNull(MediaPickerViewModelModule.provideMediaPickerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
