/*
 * Applies transform data of its own type T, exposes the current data and a child-change event, and
 * gives setChildScale a no-op default.
 */
package com.quavetia.stuckyi.ui.decoration.view

import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import unnamed.ConsumableValue

interface Transformable<T : Transformable.TransformData> {
    fun applyTransform(transformData: T) : Boolean?

    var childTransformChangedEvent: ConsumableValue<T, GLDisplayObject?>?
    fun setChildScale(scale: Float) {

    }

    val transformData: T?

    interface TransformData {

    }

}
