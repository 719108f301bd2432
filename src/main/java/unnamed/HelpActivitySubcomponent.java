/*
 * Declares a Dagger subcomponent that injects HelpActivity with bindings from HelpModule, created
 * through the nested AndroidInjector builder.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.help.HelpActivity;
import com.quavetia.stuckyi.presentation.help.HelpModule;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = {HelpModule.class})
public interface HelpActivitySubcomponent extends AndroidInjector<HelpActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<HelpActivity> {}
}
