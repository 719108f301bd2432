/*
 * Supplies the template-edit screen's view models to Dagger. Each provider fetches its view model
 * from the host activity's ViewModelProvider through the injected ViewModelFactory, so every
 * fragment in that activity that injects one gets the same instance. The injected Fragment must be
 * attached when a provider runs, because requireActivity throws otherwise. The module also
 * provides a LazyFragmentProvider keyed "videoChange", built from a lambda that creates a
 * VideoLoaderDialogFragment.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.VideoLoaderDialogFragment
import unnamed.ViewModelFactory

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
        fun provideTextEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TextEditorViewModel {
            // The view model is scoped to the activity, not the fragment, so it outlives this
            // fragment and is shared with any other fragment of the same activity that asks for
            // TextEditorViewModel. The same holds for the three providers below.
            return androidx.lifecycle.ViewModelProviders
                .of(fragment.requireActivity(), viewModelFactory)
                .get(TextEditorViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            return androidx.lifecycle.ViewModelProviders
                .of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun provideSegmentationViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): SegmentationViewModel {
            return androidx.lifecycle.ViewModelProviders
                .of(fragment.requireActivity(), viewModelFactory)
                .get(SegmentationViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideTemplateEditViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TemplateEditViewModel {
            return androidx.lifecycle.ViewModelProviders
                .of(fragment.requireActivity(), viewModelFactory)
                .get(TemplateEditViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideVideoChangeEvent(): LazyFragmentProvider<VideoLoaderDialogFragment> =
            LazyFragmentProvider("videoChange") {
                VideoLoaderDialogFragment.newInstance()
            }
    }
}
