package com.quavetia.stuckyi.presentation.setting

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ActivityBindingModule
import unnamed.ViewModelFactory

@Module(includes = [(ActivityBindingModule::class)])
abstract class SettingViewModelModule {

    @Module
    companion object {

        /**
         * Scoped to the activity through ViewModelProviders.of(activity). Every fragment of that
         * activity gets the same SettingViewModel, and it survives configuration changes.
         */
        @Provides
        @JvmStatic
        fun provideSettingViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): SettingViewModel {
            return ViewModelProviders.of(activity, viewModelFactory).get(SettingViewModel::class.java)
        }
    }
}
