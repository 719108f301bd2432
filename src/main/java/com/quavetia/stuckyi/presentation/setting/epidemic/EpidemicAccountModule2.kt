/*
 * Gives out EpidemicAccountSettingViewModel through the shared ViewModelFactory. The instance is
 * scoped to the fragment's host activity, so every fragment in that activity that asks for it gets
 * the same instance.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class EpidemicAccountModule2 {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EpidemicAccountSettingViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EpidemicAccountSettingViewModel::class.java)
        }
    }
}
