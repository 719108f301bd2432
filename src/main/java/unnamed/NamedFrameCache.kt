/*
 * Renders named frames into a GroupFrameBuffer and keeps the retained id for each name until the
 * cache key changes.
 */
package unnamed

import com.linecorp.kuru.impl.GroupFrameBuffer

class NamedFrameCache(
    private val groupFrameBuffer: GroupFrameBuffer,
    private val clearMultiInputFrame: (String) -> Unit,
) {
    private var cacheKey: Long = 0L
    private val boundNames = mutableMapOf<String, Int>()

    private fun unbindByName(name: String) {
        boundNames.remove(name)?.let { groupFrameBuffer.unbind(it) }
    }

    fun renderAndCache(key: Long, name: String, outputWidth: Int, outputHeight: Int, onBind: () -> Unit): Int {
        // A new key drops every retained frame before rendering.
        if (cacheKey != key) {
            clearAll()
            cacheKey = key
        }

        // Rendering a name again releases its previous frame first, so each name holds one id.
        boundNames[name]?.let { unbindByName(name) }

        val sw = groupFrameBuffer.width
        val sh = groupFrameBuffer.height
        // The buffer's own size is saved and restored afterwards, so the output size applies only
        // to this render.
        groupFrameBuffer.onOutputSizeChanged(outputWidth, outputHeight)
        groupFrameBuffer.bind()
        onBind()
        val retId = groupFrameBuffer.unbindAndRetain()
        boundNames[name] = retId

        groupFrameBuffer.onOutputSizeChanged(sw, sh)

        return retId
    }

    fun clearAll() {
        boundNames.forEach {
            clearMultiInputFrame(it.key)
            groupFrameBuffer.unbind(it.value)
        }
        boundNames.clear()
    }
}
