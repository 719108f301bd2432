/*
 * Declares a Dagger subcomponent that injects PipMaskFragment with bindings from PipMaskModule;
 * dagger-android builds it through the public static nested Builder.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.editor.pip.PipMaskFragment;
import com.quavetia.stuckyi.presentation.editor.pip.PipMaskModule;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(
   modules = {PipMaskModule.class} 
)
public interface EditorPipSubcomponent extends AndroidInjector<PipMaskFragment> {

    @Subcomponent.Builder
    public static abstract class Builder extends AndroidInjector.Builder<PipMaskFragment> {}
}
