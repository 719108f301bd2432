package com.quavetia.stuckyi.presentation.setting.epidemic

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

/**
 * Supplies the epidemic screen's view models, with bindings from ViewModelBindings. Both providers
 * scope to the host activity rather than the fragment, so they return instances shared with other
 * fragments of that activity. requireActivity throws if the fragment is detached.
 */
@Module(includes = [ViewModelBindings::class])
abstract class EpidemicAccountModule {

    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideAccountSettingViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EpidemicViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EpidemicViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideMediaViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }
    }
}
