/*
 * Tells Dagger how to get the view models for a fragment of the segmentation screen from
 * ViewModelProviders, using the injected factory. SegmentationViewModel is scoped to the fragment
 * itself, while EditorViewModel2 and TemplateEditViewModel are scoped to the fragment's activity,
 * so they are shared with other fragments in that activity.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(
    includes = [
        ViewModelBindings::class
    ]
)
abstract class SegmentationViewModelModule {

    @Module
    companion object {
        /**
         * requireActivity throws if the fragment is not attached, so this must be injected only
         * while it is.
         */
        @Provides
        @JvmStatic
        fun provideSharedViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)

        /**
         * Each fragment gets its own SegmentationViewModel, which is kept across configuration
         * changes of that fragment.
         */
        @Provides
        @JvmStatic
        fun provideSegmentationViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): SegmentationViewModel =
            ViewModelProviders.of(fragment, viewModelFactory)
                .get(SegmentationViewModel::class.java)

        @Provides
        @JvmStatic
        fun provideTemplateEditViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): TemplateEditViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(TemplateEditViewModel::class.java)
    }
}
