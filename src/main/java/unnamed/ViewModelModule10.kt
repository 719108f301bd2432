/*
 * Provides three view models through Dagger, each fetched with ViewModelProviders scoped to the
 * injected fragment's host activity. As a result, every fragment in the same activity that injects
 * one of these types gets the same instance, which the shared ViewModelFactory creates the first
 * time it is requested.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.SliderViewModel
import dagger.Module
import dagger.Provides

@Module(
    includes = [
        ViewModelBindings::class
    ]
)
abstract class ViewModelModule10 {
    @Module
    companion object {
        /**
         * requireActivity throws IllegalStateException when the fragment is not attached, so
         * injection has to happen after attachment.
         */
        @Provides
        @JvmStatic
        fun providePlayerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)

        @Provides
        @JvmStatic
        fun provideEditTemplateViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TemplateEditViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(TemplateEditViewModel::class.java)

        @Provides
        @JvmStatic
        fun provideSliderViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): SliderViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(SliderViewModel::class.java)
    }
}
