/*
 * Dagger Android subcomponent that injects a DecorationItemListFragment with bindings from
 * SharedViewModelModule2, created through its nested builder.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = SharedViewModelModule2.class)
public abstract interface DecorationItemListFragmentSubcomponent extends AndroidInjector<DecorationItemListFragment> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<DecorationItemListFragment> {
    }
}
