package com.quavetia.stuckyi.presentation.bridge

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.StoreViewModel
import unnamed.ViewModelFactory

/**
 * [ViewModel]'s injection module, using for the DI.
 */
@Module(includes = [ViewModelBindings::class])
abstract class BridgeViewModelModule {
    @Module
    companion object {
        /**
         * Provides the [StoreViewModel] scoped to the fragment's activity.
         */
        @Provides
        @JvmStatic
        fun provideStoreViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): StoreViewModel {
            // Keyed to the activity, so every fragment of the same activity gets the same
            // instance. requireActivity() throws if the fragment is not yet attached.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(StoreViewModel::class.java)
        }

        /**
         * Provides the [BridgeViewModel] scoped to the fragment's activity.
         */
        @Provides
        @JvmStatic
        fun provideBridgeViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): BridgeViewModel {
            // ViewModelProviders returns the instance the activity already holds, if there is one.
            // The factory builds only the first.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(BridgeViewModel::class.java)
        }

        /**
         * Provides the [EditorViewModel2] scoped to the fragment's activity.
         */
        @Provides
        @JvmStatic
        fun providePlayerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }

        /**
         * Provides the [PipTrimViewModel] scoped to the fragment's activity.
         */
        @Provides
        @JvmStatic
        fun providePipViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): PipTrimViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(PipTrimViewModel::class.java)
        }

        /**
         * Provides the [MediaPickerViewModel] scoped to the fragment's activity.
         */
        @Provides
        @JvmStatic
        fun provideHolderViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): MediaPickerViewModel {
            // Dagger binds by return type, so this supplies MediaPickerViewModel whatever the
            // method is called.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(MediaPickerViewModel::class.java)
        }

    }
}
