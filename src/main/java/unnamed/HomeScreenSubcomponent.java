/*
 * Dagger Android subcomponent that injects AudioExtractFragment with bindings from HomeModule,
 * created through its nested builder.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = HomeModule.class)
public abstract interface HomeScreenSubcomponent extends AndroidInjector<AudioExtractFragment> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AudioExtractFragment> {
    }
}
