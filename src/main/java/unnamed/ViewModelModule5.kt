/*
 * Dagger module that supplies ViewModels through ViewModelFactory. Both providers look them up in
 * the fragment's host activity, so every fragment of that activity gets the same instances.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(
    includes = [
        ViewModelBindings::class
    ]
)
abstract class ViewModelModule5 {

    @Module
    companion object {

        /**
         * requireActivity throws if the fragment is not attached to an activity when this runs.
         */
        @Provides
        @JvmStatic
        fun provideActivityViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) = ViewModelProviders.of(
            fragment.requireActivity(),
            viewModelFactory
        ).get(ActivityViewModel::class.java)


        /**
         * Despite its name, this provider is scoped to the activity, so fragments within one
         * activity share the EditorViewModel2 it returns.
         */
        @Provides
        @JvmStatic
        fun provideFragmentViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
    }
}
