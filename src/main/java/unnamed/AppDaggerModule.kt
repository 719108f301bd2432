/*
 * Declares an empty abstract Dagger module that contributes no bindings.
 */
package unnamed

import dagger.Module

@Module
abstract class AppDaggerModule
