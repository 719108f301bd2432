/*
 * Declared only as an interface; Dagger generates the implementation from these annotations at
 * compile time.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects AudioExtractResultFragment with bindings from
 * AudioExtractResultViewModelModule.
 */
@Subcomponent(
    modules = {
        AudioExtractResultViewModelModule.class
    }
)
public interface AudioExtractResultFragmentSubcomponent extends AndroidInjector<AudioExtractResultFragment> {
  // Inherits seedInstance and build from AndroidInjector.Builder, so it declares no members of its
  // own.
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<AudioExtractResultFragment> {}
}
