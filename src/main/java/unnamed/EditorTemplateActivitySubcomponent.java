/*
 * Declares the Dagger subcomponent that injects EditorTemplateActivity using the bindings from
 * EditorViewModelModule.
 */
package unnamed;

import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity;
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorViewModelModule;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(
    modules = EditorViewModelModule.class
)
public interface EditorTemplateActivitySubcomponent extends AndroidInjector<EditorTemplateActivity> {
  /**
   * Dagger generates the implementation, and the builder takes the activity as its seed instance.
   */
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<EditorTemplateActivity> {}
}
