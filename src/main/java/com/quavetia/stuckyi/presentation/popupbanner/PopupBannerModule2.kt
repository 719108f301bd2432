/*
 * Dagger module whose only content is the included ViewModelBindings.
 */
package com.quavetia.stuckyi.presentation.popupbanner

import dagger.Module
import unnamed.ViewModelBindings

@Module(
    includes = [
        ViewModelBindings::class
    ]
)
internal abstract class PopupBannerModule
