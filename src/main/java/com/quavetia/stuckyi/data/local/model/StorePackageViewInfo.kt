/*
 * Pairs a store package view with its local info; either may be null.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.api.model.store.StorePackageView

@Keep
data class StorePackageViewInfo(
    val view: StorePackageView?,
    val info: StorePackageInfo?,
)
