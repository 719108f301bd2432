/*
 * Dagger module that provides a MediaPickerViewModel and a TemplateEditViewModel for an injected
 * Fragment, taking each from the ViewModelProvider of the fragment's host activity with the
 * injected factory, so fragments of one activity share the same instances.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule12 {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MediaPickerViewModel {
            // requireActivity throws if the fragment is not attached, so injection must happen
            // after attachment.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(MediaPickerViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideEditViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TemplateEditViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(TemplateEditViewModel::class.java)
        }
    }
}
