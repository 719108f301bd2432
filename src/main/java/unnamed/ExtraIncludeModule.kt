/*
 * Dagger module that only pulls in the ViewModelBindings module.
 */
package unnamed

import dagger.Module

@Module(includes = [ViewModelBindings::class])
abstract class ExtraIncludeModule {
}
