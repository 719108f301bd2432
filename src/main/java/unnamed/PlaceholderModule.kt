/*
 * Declares an empty Dagger module that contributes no bindings.
 */
package unnamed

import dagger.Module

@Module
abstract class PlaceholderModule
