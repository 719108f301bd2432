/*
 * Gives Dagger the template edit view model. It is scoped to the host activity, so fragments in
 * the same activity share one instance created by the injected factory.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import dagger.Module
import dagger.Provides

@Module(
    includes = [
        ViewModelBindings::class
    ]
)
abstract class EditViewModelModule {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideEditViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(TemplateEditViewModel::class.java)
    }
}
