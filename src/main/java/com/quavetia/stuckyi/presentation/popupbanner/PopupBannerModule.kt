/*
 * Dagger module for the popup banner that only includes ViewModelBindings.
 */
package com.quavetia.stuckyi.presentation.popupbanner

import dagger.Module
import unnamed.ViewModelBindings

@Module(includes = [ViewModelBindings::class])
abstract class PopupBannerModule {
}
