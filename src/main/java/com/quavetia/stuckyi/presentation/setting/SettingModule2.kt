/*
 * A Dagger module with no bindings of its own that includes ViewModelBindings.
 */
package com.quavetia.stuckyi.presentation.setting

import dagger.Module
import unnamed.ViewModelBindings

@Module(includes = [ViewModelBindings::class])
abstract class SettingModule {

}
