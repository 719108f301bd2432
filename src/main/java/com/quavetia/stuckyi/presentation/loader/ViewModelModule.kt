package com.quavetia.stuckyi.presentation.loader

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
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
        fun provideViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): MediaPickerViewModel {
            // Scoped to the activity, so every page in it shares one MediaPickerViewModel and
            // therefore one selection.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(MediaPickerViewModel::class.java)
        }
    }
}
