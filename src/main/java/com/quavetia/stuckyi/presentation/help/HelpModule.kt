/*
 * Dagger module that binds HelpActivity as a FragmentActivity and supplies HelpViewModel through
 * ViewModelProviders, keyed to that activity with the shared factory.
 */
package com.quavetia.stuckyi.presentation.help

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import dagger.Binds
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ActivityBindingModule
import unnamed.ViewModelFactory

@Module(includes = [ActivityBindingModule::class])
abstract class HelpModule {

    /** The help screen is the activity its view model is kept for. */
    @Binds
    abstract fun bindActivity(activity: HelpActivity): FragmentActivity

    @Module
    companion object HelpViewModelProvider {

        /**
         * ViewModelProviders returns the activity's existing HelpViewModel if there is one, and
         * builds it through the factory only the first time.
         */
        @JvmStatic
        @Provides
        fun createViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): HelpViewModel =
            ViewModelProviders.of(activity, viewModelFactory).get(HelpViewModel::class.java)
    }
}
