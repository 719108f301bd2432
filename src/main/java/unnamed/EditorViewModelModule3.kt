/*
 * Supplies two view models for fragment injection, both taken from the activity hosting the
 * injected fragment and built through the shared ViewModelFactory, so fragments in the same
 * activity receive the same instances.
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
abstract class EditorViewModelModule3 {

    @Module
    companion object {

        @JvmStatic
        @Provides
        fun provideEditViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TemplateEditViewModel {
            // requireActivity() throws if the fragment is not attached, so this provision only
            // works once the fragment has an activity.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(TemplateEditViewModel::class.java)
        }

        @JvmStatic
        @Provides
        fun provideViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MediaPickerViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(MediaPickerViewModel::class.java)
        }
    }
}
