/*
 * Groups background images into a category. itemList holds the member item IDs, two flags mark new
 * and template categories, and order and type sit alongside them. The class is both
 * Java-Serializable and JsonSerializable, and toJSON just calls the interface's own
 * implementation.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class BackgroundImageCategory : Serializable, JsonSerializable {

    /////////////////////////////////////////////////////////////////////
    // member variables
    /////////////////////////////////////////////////////////////////////

    var id: Long = -1
    var title: String? = null
    /**
     * Starts empty and is mutable, so IDs can be added in place.
     */
    var itemList: MutableList<Int> = mutableListOf()


    /**
     * specific category fixed newly
     */
    var isNew: Boolean = false

    /**
     * specific category with plugin-template
     */
    var isTemplateCategory: Boolean = false
    var order: Int = 0

    var type: BackgroundCategoryType? = null

    /////////////////////////////////////////////////////////////////////
    // Json Serialization
    /////////////////////////////////////////////////////////////////////

    override fun toJSON(): String = super.toJSON()
}
