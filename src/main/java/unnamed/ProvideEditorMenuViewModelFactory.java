/*
 * Dagger factory for EditorMenuViewModel: get takes a Fragment and a ViewModelFactory from their
 * providers and hands them to EditorMenuViewModelModule.provideEditorMenuViewModel. The static
 * provide method does the same with ready values.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideEditorMenuViewModelFactory implements Factory<com.quavetia.stuckyi.presentation.viewmodel.EditorMenuViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> factoryProvider;

    public ProvideEditorMenuViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.factoryProvider = factoryProvider;
    }

    @Override
    public com.quavetia.stuckyi.presentation.viewmodel.EditorMenuViewModel get() {
        // The providers are read on each call, so whether callers share one instance is decided by
        // their scopes and the module method.
        return provideEditorMenuViewModel(fragmentProvider.get(), factoryProvider.get());
    }

    public static ProvideEditorMenuViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        return new ProvideEditorMenuViewModelFactory(fragmentProvider, factoryProvider);
    }

    public static com.quavetia.stuckyi.presentation.viewmodel.EditorMenuViewModel provideEditorMenuViewModel(Fragment fragment, ViewModelFactory factory) {
        // A null return from the module throws a NullPointerException with this message rather
        // than being injected.
        return Preconditions.checkNotNull(EditorMenuViewModelModule.provideEditorMenuViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
