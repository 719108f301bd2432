/*
 * Holds the face shapes and the id that OverviewCache stores as the default.
 */
package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

@Keep
class FaceShapeList {

    var defaultId: Long = 0L

    var items: List<FaceShape> = emptyList()
}
