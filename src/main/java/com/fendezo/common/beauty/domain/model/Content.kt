/*
 * One selectable makeup content, made of layers and a lip mask type, with NONE as its empty
 * choice.
 */
package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

@Keep
class Content : UiModel {

    var id: Long = 0L

    var keyName: String = ""

    var distortionName: String = ""

    /**
     * Defaults to one default layer, so even NONE carries one layer.
     */
    var layers: List<ContentLayer> = listOf(ContentLayer())

    var lipMaskType: LipMaskType = LipMaskType.NONE

    override var displayName: String = ""

    override var thumbnail: String = ""

    /**
     * Checks the id only, so any content with id 0 counts as none, not just NONE.
     */
    fun isNone(): Boolean = id == 0L


    companion object {

        val NONE: Content = Content()
    }
}
