/*
 * A Dagger module that pulls in ActivityBindingModule and supplies the bridge and media-picker
 * view models. Each one comes from the injected factory and is scoped to the given
 * FragmentActivity.
 */
package com.quavetia.stuckyi

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import dagger.Module
import dagger.Provides
import unnamed.ActivityBindingModule
import unnamed.ViewModelFactory

@Module(includes = [ActivityBindingModule::class])
abstract class ViewModelModule {

    @Module
    companion object Providers {
        @Provides
        @JvmStatic
        fun provideBridgeViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): BridgeViewModel {
            // ViewModelProviders.of keys the view model to the activity's store, so repeated
            // injections within one activity receive the same instance.
            return ViewModelProviders.of(activity, viewModelFactory)
                .get(BridgeViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideMediaLoaderViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): MediaPickerViewModel {
            return ViewModelProviders.of(activity, viewModelFactory)
                .get(MediaPickerViewModel::class.java)
        }
    }
}
