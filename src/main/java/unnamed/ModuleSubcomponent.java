/*
 * Also installs EditFavoriteFragmentBinding. The parent builds it through the nested Builder,
 * whose seedInstance and build come from AndroidInjector.Builder.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects EditFavoriteFragment with bindings from EditFavoriteViewModelModule.
 */
@Subcomponent(
    modules = {
        EditFavoriteViewModelModule.class, EditFavoriteFragmentBinding.class
    }
)
public interface ModuleSubcomponent extends AndroidInjector<EditFavoriteFragment> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<EditFavoriteFragment> {}
}
