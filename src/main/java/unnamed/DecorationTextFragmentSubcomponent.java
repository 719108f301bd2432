/*
 * Dagger Android subcomponent that injects DecorationTextFragment, with its bindings coming from
 * FragmentModule.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(
        modules = {FragmentModule.class,}
)
public interface DecorationTextFragmentSubcomponent extends AndroidInjector<DecorationTextFragment> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<DecorationTextFragment> {}
}
