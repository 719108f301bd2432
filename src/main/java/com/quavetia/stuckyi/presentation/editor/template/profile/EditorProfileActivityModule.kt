/*
 * Dagger module that supplies TemplateProfileViewModel from the activity's ViewModel store through
 * ViewModelFactory, so every injection within one activity gets the same instance. It also
 * includes ActivityBindingModule.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ActivityBindingModule
import unnamed.ViewModelFactory

@Module(includes = [ActivityBindingModule::class])
abstract class EditorProfileActivityModule {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideEditorProfileViewModel(
            activity: FragmentActivity,
            viewModelFactory: ViewModelFactory
        ): TemplateProfileViewModel =
            ViewModelProviders.of(activity, viewModelFactory).get(TemplateProfileViewModel::class.java)

    }
}
