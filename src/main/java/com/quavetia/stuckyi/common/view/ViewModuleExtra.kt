/*
 * Dagger module that only includes ActivityBindingModule and declares no bindings itself.
 */
package com.quavetia.stuckyi.common.view

import dagger.Module
import unnamed.ActivityBindingModule

@Module(
    includes = [
        ActivityBindingModule::class
    ]
)
abstract class ViewModuleExtra
