package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects EditFavoriteFragment2 from ParentViewModelModule.
 */
@Subcomponent(
    modules = {
        ParentViewModelModule.class
    }
)
public interface EditFavoriteSubcomponent extends AndroidInjector<EditFavoriteFragment2> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<EditFavoriteFragment2> {}
}
