/*
 * Gives Dagger a SettingViewModel built by ViewModelProviders, using the injected ViewModelFactory
 * and scoped to the given FragmentActivity.
 */
package com.quavetia.stuckyi.presentation.setting

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ActivityBindingModule
import unnamed.ViewModelFactory

@Module(includes = [ActivityBindingModule::class])
abstract class SettingViewModelModule {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideSettingViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): SettingViewModel {
            // Because the provider is scoped to the activity, repeated requests during that
            // activity's lifetime, including after a configuration change, return the same
            // instance.
            return ViewModelProviders.of(activity, viewModelFactory).get(SettingViewModel::class.java)
        }
    }
}
