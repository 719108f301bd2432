/*
 * Dagger module that supplies the template editor's view models and a lazily built dialog
 * fragment. Each view model provider asks ViewModelProviders for the instance tied to the injected
 * activity and built by the injected factory, so every injection within one activity shares that
 * instance. The bindings of ActivityBindingModule are installed with it.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ActivityBindingModule
import unnamed.TemplateEditDialogFragment
import unnamed.ViewModelFactory

@dagger.Module(
    includes = [ActivityBindingModule::class]
)
abstract class EditorViewModelModule {

    @dagger.Module
    companion object {
        @Provides
        @JvmStatic
        fun provideEditorViewModel(
            activity: FragmentActivity,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            return ViewModelProviders.of(
                activity,
                viewModelFactory
            ).get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun provideEditViewModel(
            activity: FragmentActivity,
            viewModelFactory: ViewModelFactory
        ): TemplateEditViewModel {
            return ViewModelProviders.of(
                activity,
                viewModelFactory
            ).get(TemplateEditViewModel::class.java)
        }

        /**
         * The fragment provider gets the tag "videoLoader" and a lambda that returns a new
         * TemplateEditDialogFragment each time it is invoked.
         */
        @Provides
        @JvmStatic
        fun provideVideoLoader(): LazyFragmentProvider<TemplateEditDialogFragment> = LazyFragmentProvider(
            "videoLoader"
        ) {
            TemplateEditDialogFragment.newInstance()
        }

        @Provides
        @JvmStatic
        fun provideVideoLoaderViewModel(
            activity: FragmentActivity,
            viewModelFactory: ViewModelFactory
        ): MediaPickerViewModel = ViewModelProviders.of(
            activity,
            viewModelFactory
        ).get(MediaPickerViewModel::class.java)
    }
}
