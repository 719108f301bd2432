/*
 * Empty Dagger module that only groups four included modules.
 */
package unnamed

import dagger.Module

@Module(includes = [PlaceholderModule::class, ViewModelModule14::class, ViewModelModule15::class, ViewModelModule16::class])
abstract class ViewModelModule13
