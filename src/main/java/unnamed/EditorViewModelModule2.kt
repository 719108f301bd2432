/*
 * Dagger module that supplies EditorViewModel2 and TemplateEditViewModel to graphs built with a
 * Fragment, using the ViewModelFactory bound through ViewModelBindings.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class EditorViewModelModule2 {
    @Module
    companion object {
        /**
         * Both view models come from the host activity's store, so every fragment of one activity
         * receives the same instance; requireActivity throws if the fragment is detached.
         */
        @JvmStatic
        @Provides
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): EditorViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)

        @JvmStatic
        @Provides
        fun provideTemplateEditViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): TemplateEditViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(TemplateEditViewModel::class.java)
    }
}
