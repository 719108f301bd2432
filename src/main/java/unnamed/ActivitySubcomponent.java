/*
 * Declares a Dagger subcomponent that injects DecoChooserFragment with bindings from
 * SharedViewModelModule, created through the nested AndroidInjector builder.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(
    modules = {
        SharedViewModelModule.class
    }
)
public interface ActivitySubcomponent extends AndroidInjector<DecoChooserFragment> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<DecoChooserFragment> {}
}
