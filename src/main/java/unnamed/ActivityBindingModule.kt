package unnamed

import dagger.Module

/**
 * Included by the activity modules: gives the activity's ViewModel providers the map of
 * ViewModels that the app's factory makes them from.
 */
@Module(includes = [ViewModelBindings::class])
abstract class ActivityBindingModule
