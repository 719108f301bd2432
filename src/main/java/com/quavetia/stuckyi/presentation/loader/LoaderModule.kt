/*
 * Dagger module declaring no bindings; it only includes ViewModelBindings.
 */
package com.quavetia.stuckyi.presentation.loader

import dagger.Module
import unnamed.ViewModelBindings

@Module(
    includes = [ViewModelBindings::class]
)
abstract class LoaderModule
