/*
 * Dagger subcomponent injecting StoreItemFragment from ChildModule. The parent creates it through
 * the inherited AndroidInjector builder.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(
    modules = {
        ChildModule.class
    }
)
public interface StoreItemSubcomponent extends AndroidInjector<StoreItemFragment> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<StoreItemFragment> {}
}
