/*
 * Dagger module that provides the home screen's view models, each tied to the activity.
 * HomeActivity is bound as the FragmentActivity. Every provider asks ViewModelProviders for its
 * class using that activity and the injected ViewModelFactory. Because the store is kept per
 * activity, repeated injections within one activity get the same instance, so the activity and its
 * fragments share state.
 */
package com.quavetia.stuckyi.presentation.home

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.project.ProjectViewModel
import com.quavetia.stuckyi.presentation.project.SampleProjectViewModel
import com.quavetia.stuckyi.presentation.store.StoreViewModel
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import dagger.Binds
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ActivityBindingModule
import unnamed.ViewModelFactory

@Module(includes = [ActivityBindingModule::class])
abstract class HomeViewModelModule {
    /**
     * This binding lets the providers below take a plain FragmentActivity, so injecting any of
     * these view models needs a HomeActivity in the graph.
     */
    @Binds
    abstract fun bindActivity(activity: HomeActivity): FragmentActivity

    @Module
    companion object {

        /**
         * Returns the activity-scoped BannerViewModel; a second call in the same activity gets
         * back the existing instance instead of creating one through the factory.
         */
        @Provides
        @JvmStatic
        fun provideHomeTabViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): BannerViewModel =
                ViewModelProviders.of(activity, viewModelFactory)[BannerViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideHomeViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): HomeViewModel =
                ViewModelProviders.of(activity, viewModelFactory)[HomeViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideProjectViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): ProjectViewModel =
                ViewModelProviders.of(activity, viewModelFactory)[ProjectViewModel::class.java]

        /**
         * Returns SampleProjectViewModel, scoped to the same activity as the providers above.
         */
        @Provides
        @JvmStatic
        fun provideProjectListViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): SampleProjectViewModel =
                ViewModelProviders.of(activity, viewModelFactory)[SampleProjectViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideStoreViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): StoreViewModel =
                ViewModelProviders.of(activity, viewModelFactory)[StoreViewModel::class.java]
    }
}
