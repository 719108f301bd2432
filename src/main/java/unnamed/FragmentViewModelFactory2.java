/*
 * Dagger factory that supplies a TextEditorViewModel. Each get call resolves a Fragment and a
 * ViewModelFactory and passes both to FragmentViewModelModule2.provideTextEditorViewModel.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory2 implements Factory<TextEditorViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public FragmentViewModelFactory2(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public TextEditorViewModel get() {
        // Both providers are resolved again on every call.
        return provideViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
    }

    public static FragmentViewModelFactory2 create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new FragmentViewModelFactory2(fragmentProvider, viewModelFactoryProvider);
    }

    /**
     * Wraps the module's result in a null check. A null return becomes a NullPointerException with
     * the message below instead of a null dependency.
     */
    public static TextEditorViewModel provideViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
        return Preconditions.checkNotNull(FragmentViewModelModule2.provideTextEditorViewModel(fragment, viewModelFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
