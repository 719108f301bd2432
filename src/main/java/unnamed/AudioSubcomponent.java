/*
 * Declares a Dagger subcomponent that injects AudioDetailFragment with bindings from
 * AudioViewModelModule3, created through the nested AndroidInjector builder.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.audio.AudioDetailFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(
    modules = {
        AudioViewModelModule3.class
    }
)
public interface AudioSubcomponent extends AndroidInjector<AudioDetailFragment> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<AudioDetailFragment> {}
}
