/*
 * Dagger module that includes ViewModelBindings and provides the text and player editor view
 * models. Both are fetched through ViewModelFactory from the fragment's host activity rather than
 * from the fragment itself.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class ViewModelModule15 {

    @Module
    companion object {
        /**
         * Scoped to the host activity, so all fragments of that activity share one TextEditorViewModel
         * instance.
         */
        @Provides
        @JvmStatic
        fun provideTextViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): TextEditorViewModel =
            ViewModelProviders
                .of(fragment.requireActivity(), viewModelFactory)
                .get(TextEditorViewModel::class.java)

        /**
         * Uses the same activity scoping as provideTextViewModel. requireActivity throws when the
         * fragment is not attached, so this must run only while it is attached.
         */
        @Provides
        @JvmStatic
        fun providePlayerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 =
            ViewModelProviders
                .of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
    }
}
