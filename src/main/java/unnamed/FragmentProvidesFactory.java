/*
 * Dagger factory for the menu view model. get() takes the current fragment and view-model factory
 * from their providers and passes them to BackgroundViewModelModule.provideMenu, failing if that
 * returns null. The static create and provide methods let callers build the factory or call the
 * module directly without providers.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentProvidesFactory implements Factory<MenuViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public FragmentProvidesFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public MenuViewModel get() {
        return provide(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static FragmentProvidesFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new FragmentProvidesFactory(fragmentProvider, viewModelFactoryProvider);
    }

    public static MenuViewModel provide(Fragment fragment, ViewModelFactory viewModelFactory) {
        // A null result throws NullPointerException with this message instead of reaching the
        // injection site.
        return Preconditions.checkNotNull(BackgroundViewModelModule.provideMenu(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
