/*
 * Supplies the adjust view model to Dagger, scoped to the fragment's host activity, so fragments
 * under one activity share a single instance.
 */
package com.quavetia.stuckyi.presentation.effect.adjust

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import dagger.Module
import dagger.Provides

import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class EffectAdjustModule {

    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideAdjustViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EffectAdjustViewModel {
            // requireActivity throws when the fragment is not attached, so this provider only
            // works after attachment.
            val modelActivity = fragment.requireActivity()
            return ViewModelProviders.of(modelActivity, viewModelFactory).get(EffectAdjustViewModel::class.java)
        }
    }
}
