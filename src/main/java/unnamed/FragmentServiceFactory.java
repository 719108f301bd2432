/*
 * Dagger factory that takes a Fragment and a FragmentServiceInput from their providers on each get
 * and passes them to FragmentServiceModule.provideFragmentService. A null result becomes a
 * NullPointerException carrying the message below.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentServiceFactory implements Factory<FragmentService> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<FragmentServiceInput> inputProvider;

    public FragmentServiceFactory(Provider<Fragment> fragmentProvider, Provider<FragmentServiceInput> inputProvider) {
        this.fragmentProvider = fragmentProvider;
        this.inputProvider = inputProvider;
    }

    @Override
    public FragmentService get() {
        return provideFragmentService(fragmentProvider.get(), inputProvider.get());
    }

    public static FragmentServiceFactory create(Provider<Fragment> fragmentProvider, Provider<FragmentServiceInput> inputProvider) {
        return new FragmentServiceFactory(fragmentProvider, inputProvider);
    }

    /**
     * Static form lets callers holding plain values skip the providers; the null check still
     * applies.
     */
    public static FragmentService provideFragmentService(Fragment fragment, FragmentServiceInput input) {
        return Preconditions.checkNotNull(FragmentServiceModule.provideFragmentService(fragment, input), "Cannot return null from a non-@Nullable @Provides method");
    }
}
