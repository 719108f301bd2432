package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for TransitionFragment, built with the bindings in InfoViewModelModule.
 */
@Subcomponent(modules = InfoViewModelModule.class)
public interface TransitionFragmentSubcomponent extends AndroidInjector<TransitionFragment> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<TransitionFragment> {
    }
}
