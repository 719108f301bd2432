package unnamed;

import com.quavetia.stuckyi.presentation.editor.template.edit.EditViewModelModule;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects TemplateEditFragment with bindings from EditViewModelModule.
 * The parent creates it through Builder.
 */
@Subcomponent(
    modules = {
        EditViewModelModule.class
    }
)
public interface TemplateEditSubcomponent extends AndroidInjector<TemplateEditFragment> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<TemplateEditFragment> {}
}
