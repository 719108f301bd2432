package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
open class TemplateCategoryIndex : Serializable, JsonSerializable {

    var position: Position? = Position.TEMPLATE

    var ids: List<Int>? = emptyList()

    /**
     * Set from position at construction, e.g. "TEMPLATE"; later changes to position leave id
     * unchanged until initPrimaryKey runs.
     */
    var id: String = position.toString()

    // Makes the id unique by appending the current time to the position.
    fun initPrimaryKey() {
        id = "$position${System.currentTimeMillis()}"
    }

    enum class Position : Serializable, JsonSerializable {
        TEMPLATE, PROJECT, STYLE;
    }
}
