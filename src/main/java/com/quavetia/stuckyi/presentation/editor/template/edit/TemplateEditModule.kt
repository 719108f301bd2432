/*
 * Dagger module that gives the template editing screen its view models and a lazily built video
 * loader dialog. Each view model provider scopes to the hosting activity, not to the fragment. So
 * any fragment in that activity injected through this module gets the same TextEditorViewModel,
 * EditorViewModel2 and TemplateEditViewModel instances.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory
import unnamed.VideoLoaderDialogFragment

@Module(includes = [ViewModelBindings::class])
abstract class TemplateEditModule {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TextEditorViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(TextEditorViewModel::class.java)
        }

        @JvmStatic
        @Provides
        fun provideTimelineViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }

        @JvmStatic
        @Provides
        fun provideEditViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TemplateEditViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(TemplateEditViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideVideoChangeEvent(): LazyFragmentProvider<VideoLoaderDialogFragment> {
            // Passes the key "videoChange" and VideoChangeEventFactory, which builds a new
            // VideoLoaderDialogFragment each time it is invoked.
            return LazyFragmentProvider("videoChange", VideoChangeEventFactory)
        }
    }
}
