/*
 * Dagger subcomponent that injects an AudioEditorFragment from the bindings in
 * AudioEditorFragmentModule, created through its nested Builder.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = AudioEditorFragmentModule.class)
public interface AudioEditorFragmentSubcomponent extends AndroidInjector<AudioEditorFragment> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AudioEditorFragment> {
    }
}
