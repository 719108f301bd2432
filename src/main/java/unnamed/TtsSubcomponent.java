/*
 * Dagger subcomponent for TtsInfoDialog with no modules of its own. The parent builds it through
 * the nested AndroidInjector builder.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.editor.tts.TtsInfoDialog;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TtsSubcomponent extends AndroidInjector<TtsInfoDialog> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<TtsInfoDialog> {}
}
