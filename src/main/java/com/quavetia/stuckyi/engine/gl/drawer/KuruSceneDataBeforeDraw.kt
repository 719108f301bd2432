/*
 * Groups the engine, group frame buffer, buffer size, ratio flag and lifecycle object that a scene
 * needs before drawing.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.stuckyi.engine.EngineLifecycle

data class KuruSceneDataBeforeDraw(
    val engine: KuruEngineWrapper?,
    val groupFrameBuffer: GroupFrameBuffer?,
    val bufferSize: Size,
    val needToAdjustRatio: Boolean,
    val renderModel: EngineLifecycle?,
)
