package unnamed

import dagger.Module

/**
 * Included by the activity modules: gives the activity's ViewModel providers the ViewModels of
 * ViewModelBindings through ViewModelFactory.
 */
@Module(includes = [ViewModelBindings::class])
abstract class ActivityBindingModule
