/*
 * Animation model that is rescaled when its anchor's duration changes, queried by action name,
 * copied and tested for emptiness.
 */
package com.quavetia.plugin.media.model.component.impl

import com.quavetia.plugin.media.model.component.Anchor

interface AnimationModelBridge {
    fun adjustAnchorModel(preDuration: Long, newDuration: Long, newAnchor: Anchor)
    fun getAnimationData(actionTypeName: String): Any?

    fun copyModel(): AnimationModelBridge
    fun isEmpty(): Boolean
}
