/*
 * Identifies what a transform acts on: nothing, or a primary, secondary or tertiary item carrying
 * its data id.
 */
package com.quavetia.stuckyi.common.view.transform

sealed class TransformTarget(val dataId: Int?) {
    object EmptyTarget : TransformTarget(null)
    class PrimaryTarget(dataId: Int) : TransformTarget(dataId)
    class SecondaryTarget(dataId: Int) : TransformTarget(dataId)
    class TertiaryTarget(dataId: Int) : TransformTarget(dataId)
}
