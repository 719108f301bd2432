/*
 * Holds a location index array and a scale index array, with defaults that the public constructor
 * keeps and a Builder can replace.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

@Keep
class FaceLocationEx {
    var locationIndices = intArrayOf(27)
    var scaleIndices = intArrayOf(36, 45)

    constructor()

    /**
     * Takes the builder's array references, not copies, so later changes to those arrays show up
     * here.
     */
    private constructor(builder: Builder) {
        this.locationIndices = builder.locationIndices
        this.scaleIndices = builder.scaleIndices
    }

    class Builder {
        var locationIndices = intArrayOf(27)
        var scaleIndices = intArrayOf(36, 45)

        fun locationIndices(locationIndices: IntArray) = apply { this.locationIndices = locationIndices }

        fun scaleIndices(scaleIndices: IntArray) = apply { this.scaleIndices = scaleIndices }

        fun build() = FaceLocationEx(this)
    }
}
