/*
 * Holds the makeup items and the id of the default one.
 */
package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

@Keep
class MakeupData {

    var defaultId: Long = 0L

    var items: List<Makeup> = emptyList()

    /**
     * Only the items decide emptiness; defaultId is ignored.
     */
    fun isEmpty(): Boolean = items.isEmpty()
}
