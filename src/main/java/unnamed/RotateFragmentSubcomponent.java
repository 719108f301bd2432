package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for RotateFragment, built with the bindings in RotateViewModelModule.
 */
@Subcomponent(modules = RotateViewModelModule.class)
public interface RotateFragmentSubcomponent extends AndroidInjector<RotateFragment> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RotateFragment> {
    }
}
