/*
 * Dagger subcomponent that injects TemplateVideoLoaderFragment from two modules,
 * TemplateEditViewModelModule and TemplateVideoLoaderFragmentBinding, created through its nested
 * Builder.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = {TemplateEditViewModelModule.class, TemplateVideoLoaderFragmentBinding.class})
public interface TemplateVideoLoaderFragmentSubcomponent extends AndroidInjector<TemplateVideoLoaderFragment> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<TemplateVideoLoaderFragment> {
    }
}
