/*
 * Face-shape item that adds a JSON path and defines two preset instances.
 */
package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

@Keep
class FaceShape : BeautyBase() {

    var jsonPath: String = ""


    companion object {

        /**
         * Marked by id -1, the same value as INVALID_ID.
         */
        val NONE: FaceShape = FaceShape().apply {
            id = -1L
        }

        /**
         * Keeps the default id 0; only the distortion name sets it apart.
         */
        val ONETOUCH: FaceShape = FaceShape().apply {
            distortionName = "faceshape_onetouch"
        }
    }
}
