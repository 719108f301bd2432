/*
 * Dagger subcomponent that injects PipRotateFragment using PipViewModelModule4. The parent obtains
 * it through the nested Builder inherited from AndroidInjector.Builder.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.editor.pip.PipRotateFragment;
import com.quavetia.stuckyi.presentation.editor.pip.PipViewModelModule4;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(
    modules = {
        PipViewModelModule4.class
    }
)
public interface PipSubcomponent extends AndroidInjector<PipRotateFragment> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<PipRotateFragment> {}
}
