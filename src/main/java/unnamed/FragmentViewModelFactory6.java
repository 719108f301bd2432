/*
 * Dagger factory for EditorViewModel2 that resolves a Fragment and a ViewModelFactory and passes
 * them to AudioExtractResultViewModelModule.providePlayerViewModel. get() resolves both providers
 * on every call. The static provideViewModel can be used directly when both values are already at
 * hand.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory6 implements Factory<EditorViewModel2> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> factoryProvider;

    public FragmentViewModelFactory6(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.factoryProvider = factoryProvider;
    }

    @Override
    public EditorViewModel2 get() {
        return provideViewModel(fragmentProvider.get(), factoryProvider.get());
    }

    public static FragmentViewModelFactory6 create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        return new FragmentViewModelFactory6(fragmentProvider, factoryProvider);
    }

    /**
     * Throws a NullPointerException with the fixed message when the module returns null, because
     * the binding is not declared nullable.
     */
    public static EditorViewModel2 provideViewModel(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(
        AudioExtractResultViewModelModule.providePlayerViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
    }
}
