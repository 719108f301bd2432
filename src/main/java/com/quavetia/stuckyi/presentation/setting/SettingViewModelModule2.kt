package com.quavetia.stuckyi.presentation.setting

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ActivityBindingModule
import unnamed.ViewModelFactory

@Module(includes = [(ActivityBindingModule::class)])
abstract class SettingViewModelModule2 {

    @Module
    companion object {

        /**
         * Scoped to the activity through ViewModelProviders.of(activity). Every fragment of that
         * activity gets the same FeedbackViewModel, and it survives configuration changes.
         */
        @Provides
        @JvmStatic
        fun provideSettingViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): FeedbackViewModel {
            return ViewModelProviders.of(activity, viewModelFactory).get(FeedbackViewModel::class.java)
        }
    }
}
