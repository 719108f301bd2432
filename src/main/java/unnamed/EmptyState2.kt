/*
 * A frame source that never yields a frame, with readiness fixed at construction.
 */
package unnamed

internal class EmptyState2(private val isActive: Boolean) : FrameSource {

    override fun isFrameReady(): Boolean = isActive

    override fun getFrame(): ListHead2? = null

    override fun toString(): String = "Empty{${if (isFrameReady()) "Active" else "New"}}"
}
