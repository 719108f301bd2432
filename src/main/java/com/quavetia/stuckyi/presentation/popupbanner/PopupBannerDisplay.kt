/*
 * Holds a CDN prefix, a splash and callbacks, with onClose required.
 */
package com.quavetia.stuckyi.presentation.popupbanner

import com.quavetia.stuckyi.data.local.model.SplashResult

data class PopupBannerDisplay(
    val cdnPrefix: String,
    val splash: SplashResult,
    val onClose : ((Long?)->Unit),
    val onClickUse : (() -> Unit)?,
)
