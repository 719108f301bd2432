/*
 * Declares one operation that runs beauty processing from a source frame buffer into a destination
 * buffer, with face beauty switchable on each call.
 */
package unnamed

import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.fendezo.common.beauty.BeautyManager

interface BeautyRenderer {
  fun apply(
      engine: KuruEngineWrapper?,
      src: GroupFrameBuffer?,
      dst: GroupFrameBuffer?,
      inputSize: Size,
      engineLifecycle: EngineLifecycle?,
      beautyManager: BeautyManager?,
      applyFaceBeauty: Boolean
  )
}
