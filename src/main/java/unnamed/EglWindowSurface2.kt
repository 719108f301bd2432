/*
 * Builds an EGL window surface for a non-null Surface at construction; releaseSurface frees it and
 * releases the Surface only when owned.
 */
package unnamed

import android.view.Surface

class EglWindowSurface2(
eglCore: EglCore,
surface: Surface?,
owns: Boolean
) : EglWindowSurface(eglCore) {
private var surface: Surface?
private val ownsSurface: Boolean

fun releaseSurface() {
release()
if (surface != null) {
if (ownsSurface) {
surface!!.release()
}
surface = null
}
}

init {
this.surface = surface
ownsSurface = owns
createWindowSurface(surface!!)
}
}
