/*
 * Dagger Android subcomponent that injects HomeActivity with bindings from HomeViewModelModule. It
 * is created through its nested AndroidInjector builder.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.home.HomeActivity;
import com.quavetia.stuckyi.presentation.home.HomeViewModelModule;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = HomeViewModelModule.class)
public abstract interface HomeActivitySubcomponent extends AndroidInjector<HomeActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<HomeActivity> {
    }
}
