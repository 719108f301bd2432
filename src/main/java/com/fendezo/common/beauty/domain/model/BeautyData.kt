/*
 * Pairs the face-shape list with the beauty list.
 */
package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

@Keep
class BeautyData {

    var faceShapeList = FaceShapeList()

    var beautyList = BeautyList()

    /**
     * True only when both lists are empty; one non-empty list makes the data count as present.
     */
    fun isEmpty(): Boolean =
        faceShapeList.items.isEmpty() && beautyList.items.isEmpty()
}
