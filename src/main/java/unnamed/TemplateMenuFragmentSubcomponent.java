/*
 * The target fragment is named by its fully qualified type from another package; the nested
 * Builder, through AndroidInjector.Builder, takes the fragment instance and then builds the
 * injector that fills its fields.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for TemplateMenuFragment, using the bindings declared in TemplateMenuViewModelModule.
 */
@Subcomponent(modules = TemplateMenuViewModelModule.class)
public interface TemplateMenuFragmentSubcomponent extends AndroidInjector<com.quavetia.stuckyi.presentation.editor.template.TemplateMenuFragment> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<com.quavetia.stuckyi.presentation.editor.template.TemplateMenuFragment> {
    }
}
