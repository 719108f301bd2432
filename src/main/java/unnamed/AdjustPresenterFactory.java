/*
 * Dagger factory that yields an EffectAdjustViewModel by resolving a Fragment and a
 * ViewModelFactory from its two providers and passing them to
 * ViewModelModule16.provideEffectAdjustViewModel. get() resolves both providers again on every
 * call. The static provideAdjustPresenter can also be called directly with values that are already
 * resolved.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdjustPresenterFactory implements Factory<EffectAdjustViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> factoryProvider;

    public AdjustPresenterFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.factoryProvider = factoryProvider;
    }

    @Override
    public EffectAdjustViewModel get() {
        return provideAdjustPresenter(fragmentProvider.get(), factoryProvider.get());
    }

    public static AdjustPresenterFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        return new AdjustPresenterFactory(fragmentProvider, factoryProvider);
    }

    /**
     * Throws a NullPointerException with the fixed message if the module method returns null,
     * because this binding is not declared nullable.
     */
    public static EffectAdjustViewModel provideAdjustPresenter(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(
        ViewModelModule16.provideEffectAdjustViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
    }
}
