/*
 * Beauty item with a fullDuplex flag, a render type and a minimum device level, plus a NONE
 * sentinel marked by id -1.
 */
package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

@Keep
class Beauty : BeautyBase() {

    var fullDuplex: Boolean = false

    var renderType = RenderType.DISTORTION

    var minDeviceLevel: String = "C"

    /**
     * Only the id -1 marks invalid, so a freshly built Beauty with id 0 counts as valid.
     */
    fun isValid() = id != -1L


    companion object {

        val NONE: Beauty = Beauty().apply {
            id = -1L
        }
    }
}
