/*
 * Dagger module with no members, so on its own it contributes no bindings.
 */
package unnamed

import dagger.Module

@Module
abstract class InjectionModule
