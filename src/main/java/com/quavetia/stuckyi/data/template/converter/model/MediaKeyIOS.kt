/*
 * Holds one DetailParamsIOS; @Keep stops code shrinkers from renaming or removing it.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class MediaKeyIOS(
    val detailParams: DetailParamsIOS,
)
