/*
 * Dagger module for the splash screen: it exposes SplashActivity as the FragmentActivity and
 * provides its SplashViewModel through ViewModelFactory.
 */
package com.quavetia.stuckyi.presentation.splash

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import dagger.Binds
import dagger.Module
import dagger.Provides
import unnamed.ActivityBindingModule
import unnamed.ViewModelFactory

@Module(includes = [ActivityBindingModule::class])
abstract class SplashModule2 {
    @Binds
    abstract fun bindActivity(activity: SplashActivity): FragmentActivity


    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideSplashViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): SplashViewModel {
            // ViewModelProviders keeps one instance per activity, so every provision within that
            // activity gets the same view model.
            return ViewModelProviders.of(activity, viewModelFactory).get(SplashViewModel::class.java)
        }
    }
}
