package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class EditorViewModelModule {

    @Module
    companion object {
        /**
         * Scoped to the host activity rather than the fragment, so all fragments of one activity
         * share the same StoreViewModel.
         */
        @Provides
        @JvmStatic
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StoreViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(StoreViewModel::class.java)
    }
}
