/*
 * Besides the module named in its comment, this subcomponent also includes
 * EditorTransitionFragmentBinding; the nested Builder takes the fragment instance before building
 * its injector.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for EditorTransitionFragment, built with the bindings in EditorFragmentViewModels.
 */
@Subcomponent(modules = {EditorFragmentViewModels.class, EditorTransitionFragmentBinding.class})
public interface TransitionFragmentSubcomponent extends AndroidInjector<EditorTransitionFragment> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<EditorTransitionFragment> {
    }
}
