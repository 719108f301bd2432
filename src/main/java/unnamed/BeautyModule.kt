/*
 * Dagger module with no bindings of its own that only includes ViewModelBindings.
 */
package unnamed

import dagger.Module

@Module(includes = [ViewModelBindings::class])
abstract class BeautyModule
