/*
 * Lets dagger-android build a per-instance injector for EditFavoritePageFragment: the nested
 * Builder creates the subcomponent, which fills the fragment's injectable members.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects EditFavoritePageFragment from ParentViewModelModule.
 */
@Subcomponent(
    modules = {
        ParentViewModelModule.class
    }
)
public interface EditFavoriteSubcomponent extends AndroidInjector<EditFavoritePageFragment> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<EditFavoritePageFragment> {}
}
