/*
 * Dagger module with no bindings of its own that includes ViewModelBindings.
 */
package com.quavetia.stuckyi.presentation.popupbanner

import dagger.Module
import unnamed.ViewModelBindings

@Module(includes = [ViewModelBindings::class])
abstract class PopupBannerModule4
