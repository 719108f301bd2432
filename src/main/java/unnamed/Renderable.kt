/*
 * Contract for GL drawables that render into an optional FrameBuffer and sort by ascending order.
 * Before drawing, callers run prepare, which fixes the texture size, allocates on first use and
 * reports whether content must be redrawn. getLocation caches shader locations in locationCache by
 * name.
 */
package unnamed

import android.opengl.GLES20

interface Renderable : Comparable<Renderable> {

    val isInitialized: Boolean

    val order: Int

    val width: Int
    val height: Int

    val locationCache: HashMap<String, Int>

    var isDirty: Boolean
    val isSizeLocked: Boolean

    var texture: FrameBuffer?

    fun draw(
        program: Int,
        vertexBuffer: FloatArray = GlUtil.identityMatrix,
        texCoordBuffer: FloatArray = GlUtil.identityMatrix
    ): Int

    fun setViewport(width: Int, height: Int)

    fun allocate(maxWidth: Int, maxHeight: Int)

    fun release()

    /**
     * Ascending by order; equal orders compare as 0.
     */
    override fun compareTo(other: Renderable) = order - other.order

    fun prepare(): Boolean {
        // Runs first, so a size-locked texture already matches width and height before the dirty
        // branch checks it.
        ensureTextureSize(width, height)
        if (!isInitialized) {
            allocate(width, height)
            return true
        } else if (isDirty) {
            isDirty = false
            // Inside run, release() resolves to the old FrameBuffer, which is replaced only when
            // its size differs.
            texture?.run {
                if (this.width != this@Renderable.width || this.height != this@Renderable.height) {
                    release()
                    texture = FrameBuffer(this@Renderable.width, this@Renderable.height)
                }
            }
            return true
        }
        // Returns false when already initialized and not dirty, meaning nothing needs redrawing.
        return false
    }

    private fun ensureTextureSize(width: Int, height: Int) {
        if (isSizeLocked) {
            if (texture == null || texture!!.width != width || texture!!.height != height) {
                texture?.release()
                texture = FrameBuffer(width, height)
            }
        }
    }

    /**
     * Throws IllegalStateException when the name is neither an attribute nor a uniform; found
     * values are cached.
     */
    fun getLocation(name: String, program: Int): Int {
        var value = locationCache[name]
        if (value != null) {
            return value
        }
        value = GLES20.glGetAttribLocation(program, name)
        // -1 is GL's "not found" result, so uniforms are tried only after the attribute lookup
        // fails.
        if (value == -1) {
            value = GLES20.glGetUniformLocation(program, name)
        }
        check(value != -1) { "Could not get attrib or uniform location for $name" }
        locationCache[name] = value
        return value
    }
}
