package unnamed

import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.stuckyi.engine.EngineLifecycle

/**
 * [GroupFrameBuffer]를 그릴 수 있는 renderer는 이 인터페이스를 구현해야 한다.
 */
interface FrameBufferRenderer {

    /**
     * [GroupFrameBuffer]에 그리기 전에 필요한 데이터를 설정한다.
     */
    fun setDataBeforeDraw(
        wrapper: KuruEngineWrapper?,
        buffer: GroupFrameBuffer?,
        size: Size,
        reset: Boolean,
        lifecycle: EngineLifecycle?,
        data: FlexibleFrameBufferData? = null
    )

    /**
     * The key cannot change after creation; width and height can be reassigned.
     */
    data class FlexibleFrameBufferData(val frameBufferKey: Int, var width: Int, var height: Int)
}
