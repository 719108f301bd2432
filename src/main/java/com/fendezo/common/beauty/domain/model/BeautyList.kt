/*
 * Holds the beauty items and the id of the default one.
 */
package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

@Keep
class BeautyList {

    var defaultId: Long = 0L

    var items: List<Beauty> = emptyList()
}
