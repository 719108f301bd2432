/*
 * Dagger module that only pulls in the activity binding module.
 */
package com.quavetia.stuckyi.presentation.splash

import dagger.Module
import unnamed.ActivityBindingModule

@Module(
    includes = [
        ActivityBindingModule::class
    ]
)
abstract class SplashModule
