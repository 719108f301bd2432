package unnamed

import dagger.Module

/**
 * Declares no bindings of its own.
 */
@Module
abstract class FeatureModule
