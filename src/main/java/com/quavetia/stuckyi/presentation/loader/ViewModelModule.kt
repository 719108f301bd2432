package com.quavetia.stuckyi.presentation.loader

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.VideoLoaderViewModel
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [
    ViewModelBindings::class
])
abstract class ViewModelModule {

    @Module
    companion object FragmentViewModelModule {

        @Provides
        @JvmStatic
        fun provideViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): VideoLoaderViewModel {
            // Scoped to the activity, so every page in it shares one VideoLoaderViewModel and
            // therefore one selection.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(VideoLoaderViewModel::class.java)
        }
    }
}
