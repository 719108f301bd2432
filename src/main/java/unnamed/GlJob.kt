package unnamed

import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * GL work a frame producer hands over with its frames; MediaFrameDrawer runs it on the GL thread
 * and draws the texture it leaves.
 */
class GlJob {

    interface Runner {
        /** Texture the job drew into between begin() and end(). */
        val textureId: Int

        /** Presentation time of the texture's content, when known. */
        val timestamp: Long?

        /** How long the drawer has waited for the producer, when the producer tracks it. */
        val waitState: WaitState?

        fun begin()

        fun end()

        /** Runs job on the GL thread and waits at most timeout for its result. */
        fun runOnGl(job: Callable<*>, timeout: Long, unit: TimeUnit): Any?
    }

    interface WaitState {
        fun isExceeded(): Boolean
    }
}
