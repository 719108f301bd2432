package unnamed;

import com.quavetia.stuckyi.presentation.editor.template.edit.EditViewModelModule;
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditFragment2;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Dagger subcomponent that injects TemplateEditFragment2 with bindings from EditViewModelModule.
 * The parent creates it through Builder.
 */
@Subcomponent(
    modules = {
        EditViewModelModule.class,
        TemplateEditFragment2Binding.class
    }
)
public interface TemplateEditSubcomponent extends AndroidInjector<TemplateEditFragment2> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<TemplateEditFragment2> {}
}
