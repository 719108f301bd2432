/*
 * Groups tag ids under a CLOUD or LIST placement.
 */
package com.quavetia.stuckyi.data.api.model.template

import androidx.annotation.Keep

import java.io.Serializable

import unnamed.JsonSerializable

@Keep
class TagPosition : Serializable, JsonSerializable {
    var position: Position? = null
    var ids: List<Long>? = emptyList()
    // PK
    var id: String = position.toString()

    /**
     * Sets id to the placement plus the current millis, e.g. LIST and 1000 give LIST1000; until
     * this is called, id holds the text null, since position was null at construction.
     */
    fun initPrimaryKey() {
        id = "$position${System.currentTimeMillis()}"
    }

    enum class Position : Serializable, JsonSerializable {
        CLOUD,
        LIST
    }
}
