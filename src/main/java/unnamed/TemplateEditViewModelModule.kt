/*
 * Dagger module that supplies TemplateEditViewModel and MediaPickerViewModel to graphs built with
 * a Fragment, through the ViewModelFactory bound in ViewModelBindings.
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
abstract class TemplateEditViewModelModule {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideTemplateEditViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): TemplateEditViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(TemplateEditViewModel::class.java)

        /**
         * Like the TemplateEditViewModel binding, this asks the host activity's ViewModelProvider,
         * so fragments in one activity share the instance, and a detached fragment makes
         * requireActivity throw.
         */
        @JvmStatic
        @Provides
        fun provideViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): MediaPickerViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(MediaPickerViewModel::class.java)
    }
}
