/*
 * Declares a Dagger module that has no bindings of its own and only includes
 * ActivityBindingModule.
 */
package com.quavetia.stuckyi.presentation.setting

import dagger.Module
import unnamed.ActivityBindingModule

@Module(
    includes = [
        ActivityBindingModule::class
    ]
)
abstract class SettingBindingModule {
}
