/*
 * Dagger module with no bindings of its own; it only includes ModuleIncludes.
 */
package unnamed

import dagger.Module

@Module(
    includes = [
        ModuleIncludes::class
    ]
)
abstract class EmptyBindingModule
