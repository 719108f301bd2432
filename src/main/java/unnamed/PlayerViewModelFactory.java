/*
 * Dagger factory whose get() produces an EditorViewModel2 by passing the provided fragment and
 * view-model factory to ViewModelProvidersModule.providePlayerViewModel. Both providers are
 * queried on every call and nothing is cached here. Any reuse of the view model comes from the
 * module method.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlayerViewModelFactory implements Factory<com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public PlayerViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2 get() {
        return provide(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static PlayerViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new PlayerViewModelFactory(fragmentProvider, viewModelFactoryProvider);
    }

    public static com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2 provide(Fragment fragment, ViewModelFactory viewModelFactory) {
        // If the module returns null, this throws NullPointerException with this message, because
        // the binding is not marked nullable.
        return Preconditions.checkNotNull(ViewModelProvidersModule.providePlayerViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
