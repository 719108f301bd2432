package com.quavetia.plugin.media.codec.decoder

import android.opengl.EGLContext
import java.util.concurrent.ExecutorService

/**
 * 渲染资源（EGL 上下文 + 线程池）的定义。
 */
interface RenderResources {

    /** EGL 上下文。 */
    val eglContext: EGLContext?

    /** 线程池。 */
    val executor: ExecutorService?

    /** [executor] 的线程数。 */
    val workerCount: Int

    /** 释放自身持有的资源。 */
    fun release()
}
