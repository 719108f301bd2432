/*
 * Supplies an EditorViewModel2 to Dagger. It takes a Fragment and a ViewModelFactory from two
 * providers, passes them to ViewModelModule16.provideEditorViewModel2 and rejects a null result.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideViewModelFactory implements Factory<EditorViewModel2> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> factoryProvider;

    public ProvideViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.factoryProvider = factoryProvider;
    }

    @Override
    public EditorViewModel2 get() {
        // Both providers are asked again on every get(), fragment first, then factory.
        return provideViewModel(fragmentProvider.get(), factoryProvider.get());
    }

    /**
     * Only wraps the constructor; the providers are not called until get().
     */
    public static ProvideViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        return new ProvideViewModelFactory(fragmentProvider, factoryProvider);
    }

    /**
     * Static so callers already holding a Fragment and a ViewModelFactory can get the view model
     * without building this factory.
     */
    public static EditorViewModel2 provideViewModel(Fragment fragment, ViewModelFactory factory) {
        // A null from provideEditorViewModel2 throws NullPointerException with this message instead
        // of being injected.
        return Preconditions.checkNotNull(ViewModelModule16.provideEditorViewModel2(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
