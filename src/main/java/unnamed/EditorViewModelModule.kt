/*
 * Supplies view models to Dagger through static providers and pulls in the ViewModelBindings
 * module. Both providers build through the given ViewModelFactory and scope the result to an
 * activity, so fragments of one activity share the instances.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class EditorViewModelModule {

    @Module
    companion object {
        /**
         * The fragment's activity is the owner, not the fragment, so this StoreViewModel outlives
         * the fragment; requireActivity throws if the fragment is not attached.
         */
        @Provides
        @JvmStatic
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StoreViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(StoreViewModel::class.java)

        /**
         * ViewModelProviders scopes this to the activity, so every injection within one activity
         * receives the same EditorViewModel2 instance.
         */
        @JvmStatic
        @Provides
        fun provideLayerViewModel(
            activity: FragmentActivity,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 =
            ViewModelProviders.of(activity, viewModelFactory).get(EditorViewModel2::class.java)
    }
}
