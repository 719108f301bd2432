/*
 * Carries the CDN prefix, splash record and close callback for the dialog.
 */
package com.quavetia.stuckyi.presentation.popupbanner

import com.quavetia.stuckyi.data.local.model.SplashResult

data class FullPopupBannerDisplay(
    val cdnPrefix: String,
    val splash: SplashResult,
    val onClose: () -> Unit
)
