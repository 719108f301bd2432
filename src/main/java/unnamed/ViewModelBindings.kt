package unnamed

import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.multibindings.Multibinds

/**
 * Declares the map of ViewModel providers that the app's factory reads, so that a screen's graph
 * has it even where no entry is added; the entries are added at the root.
 */
@Module
abstract class ViewModelBindings {

    @Multibinds
    abstract fun viewModels(): Map<Class<*>, ViewModel>
}
