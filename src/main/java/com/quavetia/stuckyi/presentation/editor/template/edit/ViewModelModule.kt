/*
 * Dagger module that supplies the editor screen's view models and two lazily created dialog
 * fragment providers. Each view model comes from ViewModelProviders with the injected factory,
 * keyed to the fragment's activity, so fragments of one activity share those instances.
 * ViewModelBindings is included to provide what the factory needs. The two LazyFragmentProvider
 * bindings each pair a string key with a dialog fragment's newInstance function.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.TemplateEditDialogFragment
import unnamed.VideoLoaderDialogFragment
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(
    includes = [
        ViewModelBindings::class
    ]
)
abstract class ViewModelModule {

    // View models are scoped to the hosting activity
    @Module
    companion object ViewModelFactories {
        /**
         * requireActivity throws IllegalStateException when the fragment is not attached to an
         * activity, so injection must happen after attachment.
         */
        @Provides
        @JvmStatic
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TextEditorViewModel {
            return ViewModelProviders.of(
                fragment.requireActivity(),
                viewModelFactory
            ).get(TextEditorViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideLoaderViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            return ViewModelProviders.of(
                fragment.requireActivity(),
                viewModelFactory
            ).get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun provideTemplateEditViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TemplateEditViewModel {
            return ViewModelProviders.of(
                fragment.requireActivity(),
                viewModelFactory
            ).get(TemplateEditViewModel::class.java)
        }

        /**
         * This passes the newInstance function reference rather than a fragment instance, together
         * with the key "videoChange".
         */
        @Provides
        @JvmStatic
        fun provideVideoChangeSubject(): LazyFragmentProvider<VideoLoaderDialogFragment> {
            return LazyFragmentProvider(
                "videoChange",
                VideoLoaderDialogFragment.Companion::newInstance
            )
        }

        /**
         * This provider pairs TemplateEditDialogFragment with the key "videoLoader".
         * VideoLoaderDialogFragment sits under "videoChange" above.
         */
        @Provides
        @JvmStatic
        fun provideVideoLoaderSubject(): LazyFragmentProvider<TemplateEditDialogFragment> {
            return LazyFragmentProvider(
                "videoLoader",
                TemplateEditDialogFragment.Companion::newInstance
            )
        }

        /**
         * Dagger binds by return type, so this method yields MediaPickerViewModel, whatever its
         * name says.
         */
        @Provides
        @JvmStatic
        fun provideEditViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MediaPickerViewModel {
            return ViewModelProviders.of(
                fragment.requireActivity(),
                viewModelFactory
            ).get(MediaPickerViewModel::class.java)
        }
    }
}
