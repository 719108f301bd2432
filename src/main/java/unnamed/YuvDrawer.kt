/*
 * Renders a frame given as three separate Y, U and V byte planes through a three-sampler shader
 * program. The update methods copy the caller's planes into private ByteBuffers under a shared
 * lock and set pendingUpload. Under the same lock, draw uploads those buffers into luminance
 * textures on units 0 to 2 and draws the mesh into outputFrame when one exists. It then returns
 * that frame's texture id or the incoming id. allocate must run first, on the GL thread, to build
 * the program, mesh and flip matrix.
 */
package unnamed

import android.graphics.Rect
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import java.nio.BufferOverflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import io.reactivex.subjects.BehaviorSubject

class YuvDrawer(
    private val directRender:Boolean,
    override val order: Int = 0,
    private val bufferPool: BufferPool? = BufferPool
): Renderable {
    /**
     * Null until allocate builds the program; while null, draw returns before any GL call.
     */
    var programId: Int? = null
    override var width: Int = 0
    override var height: Int = 0
    /**
     * Render target; allocate creates it only when directRender is true, otherwise draw renders
     * into whatever framebuffer is currently bound.
     */
    private var outputFrame:FrameBuffer? = null
    private var recreateRequested: Boolean = false
    private var cropped: Boolean = false
    /**
     * When true, draw can redraw the last uploaded textures after the planes went back to the
     * pool; when false, a draw without fresh planes does nothing.
     */
    var useTextureCache: Boolean = false
    private var yPlane: ByteBuffer? = null
    private var uPlane: ByteBuffer? = null
    private var vPlane: ByteBuffer? = null
    /**
     * Set by a successful copy; lets draw keep freshly copied planes when prepare() asks for a
     * rebuild.
     */
    private var pendingUpload: Boolean = false

    val resources: Player2 = YuvVideoShader()
    val mesh: VertexMesh = VertexMesh.FACTORY.create()
    override val locationCache: HashMap<String, Int> = HashMap()

    var textureTarget: Int = GLES20.GL_TEXTURE_2D
    val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * -1 marks a texture not yet created, so the upload helpers allocate it with glTexImage2D
     * instead of updating in place.
     */
    private var yTextureId: Int = -1
    private var uTextureId: Int = -1
    private var vTextureId: Int = -1
    private val flipMatrix = FloatArray(16)
    /**
     * Serialises plane copies with reads and uploads in draw, so draw never sees a half-copied
     * frame.
     */
    private val lock = Any()

    /**
     * Nulling each field after recycling makes needsBufferAllocation report true and keeps a later
     * draw from reusing a recycled buffer.
     */
    private fun releaseBuffers(pool: BufferPool) {
        yPlane?.let { pool.recycle(it) }; yPlane = null
        uPlane?.let { pool.recycle(it) }; uPlane = null
        vPlane?.let { pool.recycle(it) }; vPlane = null
    }

    /**
     * Drops only planes whose capacity is under the size needed; a 2,073,600-byte Y plane still
     * serves a 921,600-byte frame.
     */
    private fun discardSmallBuffers(ySize: Int, uSize: Int, vSize: Int) {
        if (yPlane != null && yPlane!!.capacity() < ySize) {
            yPlane!!.clear()
            yPlane = null
        }
        if (uPlane != null && uPlane!!.capacity() < uSize) {
            uPlane!!.clear()
            uPlane = null
        }
        if (vPlane != null && vPlane!!.capacity() < vSize) {
            vPlane!!.clear()
            vPlane = null
        }
    }

    /**
     * Resets each id to -1, so a second call does nothing and the next upload recreates textures
     * at the current size.
     */
    private fun deleteTextures() {
        if (yTextureId != -1) { GLES20.glDeleteTextures(1, intArrayOf(yTextureId), 0); yTextureId = -1 }
        if (uTextureId != -1) { GLES20.glDeleteTextures(1, intArrayOf(uTextureId), 0); uTextureId = -1 }
        if (vTextureId != -1) { GLES20.glDeleteTextures(1, intArrayOf(vTextureId), 0); vTextureId = -1 }
    }

    /**
     * Chroma is half size both ways with integer division: 1920x1080 gives 960x540, and a width of
     * 1921 still gives 960. Later calls only replace texels, so the size must match the one used
     * at creation.
     */
    private fun uploadChroma(textureId: Int, buffer: ByteBuffer): Int {
        val out = IntArray(1)
        if (textureId == -1) {
            GLES20.glGenTextures(1, out, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, out[0])
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                width / 2, height / 2, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer
            )
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GLES20.glTexSubImage2D(
                GLES20.GL_TEXTURE_2D, 0, 0, 0,
                width / 2, height / 2,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer
            )
            out[0] = textureId
        }
        return out[0]
    }

    /**
     * Same two paths as uploadChroma at full width and height, one byte per texel, with a GL error
     * check after each call.
     */
    private fun uploadLuma(textureId: Int, buffer: ByteBuffer): Int {
        val out = IntArray(1)
        if (textureId == -1) {
            GLES20.glGenTextures(1, out, 0)
            GlUtil.checkGlError("yTexture genTexture ${out[0]}")

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, out[0])
            GlUtil.checkGlError("yTexture bindTexture ${out[0]}")

            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer
            )
            GlUtil.checkGlError("yTexture tex2d ${out[0]}")

            // filtering and wrap modes
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GlUtil.checkGlError("yTexture bind tex2d ${textureId}")

            GLES20.glTexSubImage2D(
                GLES20.GL_TEXTURE_2D, 0, 0, 0,
                width, height,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer
            )
            GlUtil.checkGlError("yTexture  tex2d subImage ${textureId}")

            out[0] = textureId
        }
        return out[0]
    }

    companion object {
        private const val TAG = "YuvDrawer"
        /**
         * Scales by crop size over buffer size: a 960x540 crop of 1920x1080 yields 0.5 on x and y;
         * an empty rect leaves cropMatrix untouched.
         */
        fun computeCropMatrix(cropRect: Rect, bufferWidth: Int, bufferHeight: Int, cropMatrix: FloatArray) {
            if (cropRect.isEmpty) return
            Matrix.setIdentityM(cropMatrix, 0)
            val scaleX = cropRect.width().toFloat() / bufferWidth.toFloat()
            val scaleY = cropRect.height().toFloat() / bufferHeight.toFloat()
            Matrix.scaleM(cropMatrix, 0, scaleX, scaleY, 1f)
        }
    }

    /**
     * Reports the cropped flag, set by allocate from resources.isPlaying() or by setCropped; the
     * update methods resize only while it is true.
     */
    override val isInitialized: Boolean
        get() = cropped

    fun setCropped(c: Boolean) {
        this.cropped = c
    }

    private fun releaseAll() {
        clearAllBuffers()
        deleteTextures()
    }

    /**
     * Whenever nothing is drawn, the result is the output frame's id if one exists, otherwise the
     * incoming textureId.
     */
    override fun draw(textureId: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        synchronized(lock) {
            // When prepare() reports true, textures are always deleted; the planes also go unless
            // a copy is pending, so only a newly copied frame survives to be uploaded.
            if (prepare()) {
                if (pendingUpload) {
                    deleteTextures()
                } else {
                    releaseAll()
                }
                pendingUpload = false
            }

            if (programId == null) return outputFrame?.textureId ?: textureId

            // true when fresh plane data is uploaded, false when cached textures are drawn
            val fullUpload: Boolean
            // Fresh planes are uploaded; otherwise, with the cache on and all three ids valid, the
            // previous textures are drawn again; anything else returns early.
            if (yPlane != null && uPlane != null && vPlane != null) {
                fullUpload = true
            } else if (!useTextureCache) {
                return outputFrame?.textureId ?: textureId
            } else {
                val cacheReady = yTextureId != -1 && uTextureId != -1 && vTextureId != -1
                if (!cacheReady) {
                    return outputFrame?.textureId ?: textureId
                }
                fullUpload = false
            }

            useProgram()
            val fb = outputFrame
            fb?.bind()
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            GLES20.glViewport(0, 0, width, height)

            val positionHandle = getLocation("aPosition", programId!!)
            val textureHandle = getLocation("aTextureCoord", programId!!)
            val yTextureHandle = getLocation("y_texture", programId!!)
            val uTextureHandle = getLocation("u_texture", programId!!)
            val vTextureHandle = getLocation("v_texture", programId!!)
            val mvpMatrixHandle = getLocation("uMvpMatrix", programId!!)
            val textureMatrixHandle = getLocation("uTextureMatrix", programId!!)

            mesh.bindPositionAndUv(positionHandle, textureHandle)

            // The MVP uniform takes flipMatrix rather than the mvpMatrix argument; the texture
            // matrix is passed through as given.
            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, flipMatrix, 0)
            GLES20.glUniformMatrix4fv(textureMatrixHandle, 1, false, textureMatrix, 0)

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            // Y goes to unit 0, U to 1 and V to 2, and each sampler uniform gets its unit index so
            // the shader's samplers match the planes.
            if (fullUpload) yTextureId = uploadLuma(yTextureId, yPlane!!)
            GLES20.glBindTexture(textureTarget, yTextureId)
            GLES20.glUniform1i(yTextureHandle, 0)

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            if (fullUpload) uTextureId = uploadChroma(uTextureId, uPlane!!)
            GLES20.glBindTexture(textureTarget, uTextureId)
            GLES20.glUniform1i(uTextureHandle, 1)

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
            if (fullUpload) vTextureId = uploadChroma(vTextureId, vPlane!!)
            GLES20.glBindTexture(textureTarget, vTextureId)
            GLES20.glUniform1i(vTextureHandle, 2)

            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indexCount, GLES20.GL_UNSIGNED_SHORT, 0)

            mesh.disableVertexAttributes(positionHandle, textureHandle)

            // Unbinds all three units so later renderers sharing the context do not sample these
            // textures.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0); GLES20.glBindTexture(textureTarget, 0)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1); GLES20.glBindTexture(textureTarget, 0)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2); GLES20.glBindTexture(textureTarget, 0)

            val out = outputFrame
            out?.unbind()

            // With a pool, planes go back after each draw, so a draw without a new update takes
            // the cache path; without a pool they stay and are re-uploaded every draw.
            bufferPool?.let { releaseBuffers(it) }

            return outputFrame?.textureId ?: textureId
        }
    }

    /**
     * Copies each source from its position to its limit, then rewinds the source to 0. Returns
     * true even when an overflow went to the callback.
     */
    @Throws(BufferOverflowException::class)
    fun updateFromBuffers(
        yBuffer: ByteBuffer,
        uBuffer: ByteBuffer,
        vBuffer: ByteBuffer,
        bufferWidth: Int,
        bufferHeight: Int,
        function: ((Exception) -> Unit)? = null
    ): Boolean {
        synchronized(lock) {
            // A change in width or height resizes here. setViewport then marks the drawer dirty so
            // textures are rebuilt at the new size.
            if (isInitialized && (bufferWidth != width || bufferHeight != height)) {
                Log.w(TAG, "needChangeSize bufferWidth $bufferWidth, width $width")
                setViewport(bufferWidth, bufferHeight)
            }
            val ySize = bufferWidth * bufferHeight
            val uvSize = (ySize * 3 / 2 - ySize) / 2

            try {
                val pool = bufferPool
                if (pool != null) {
                    releaseBuffers(pool)
                    // Pool buffers are sized from each source's unread bytes, not from bufferWidth
                    // and bufferHeight.
                    yPlane = pool.obtain(BufferType.HEAP, yBuffer.remaining())
                    uPlane = pool.obtain(BufferType.HEAP, uBuffer.remaining())
                    vPlane = pool.obtain(BufferType.HEAP, vBuffer.remaining())
                } else {
                    // Planes that are big enough are reused; only missing or undersized ones are
                    // allocated below, in native byte order.
                    discardSmallBuffers(yBuffer.remaining(), uBuffer.remaining(), vBuffer.remaining())

                    // init
                    if (yPlane == null) {
                        yPlane = ByteBuffer.allocate(yBuffer.remaining())
                        yPlane!!.order(ByteOrder.nativeOrder())
                    }
                    if (uPlane == null) {
                        uPlane = ByteBuffer.allocate(uBuffer.remaining())
                        uPlane!!.order(ByteOrder.nativeOrder())
                    }
                    if (vPlane == null) {
                        vPlane = ByteBuffer.allocate(vBuffer.remaining())
                        vPlane!!.order(ByteOrder.nativeOrder())
                    }
                }

                // copy
                yPlane!!.rewind(); yPlane!!.put(yBuffer); yPlane!!.position(0); yBuffer.rewind()
                // position(0) readies the plane for the texture upload, which reads from the
                // buffer's position; rewind lets the caller reuse the source.
                uPlane!!.rewind(); uPlane!!.put(uBuffer); uPlane!!.position(0); uBuffer.rewind()
                vPlane!!.rewind(); vPlane!!.put(vBuffer); vPlane!!.position(0); vBuffer.rewind()
                // Reached only when all three copies succeed; on overflow the flag keeps its old
                // value.
                pendingUpload = true
            } catch (e: BufferOverflowException) {
                // Without a callback the overflow is rethrown, otherwise handed to it; planes
                // already filled in this call stay filled.
                e.printStackTrace()
                if (function == null) throw e
                else function.invoke(e)
            }
            return true
        }
    }

    /**
     * Same as updateFromBuffers for arrays, except that no stack trace is printed.
     */
    @Throws(BufferOverflowException::class)
    fun updateFromArrays(
        yBuffer: ByteArray,
        uBuffer: ByteArray,
        vBuffer: ByteArray,
        bufferWidth: Int,
        bufferHeight: Int,
        function: ((Exception) -> Unit)? = null
    ): Boolean {
        // Same flow as updateFromBuffers with sizes from array lengths; arrays have no position,
        // so nothing is rewound.
        synchronized(lock) {
            if (isInitialized && (bufferWidth != width || bufferHeight != height)) {
                Log.w(TAG, "needChangeSize bufferWidth $bufferWidth, width $width")
                setViewport(bufferWidth, bufferHeight)
            }
            try {
                val pool = bufferPool
                if (pool != null) {
                    releaseBuffers(pool)
                    yPlane = pool.obtain(BufferType.HEAP, yBuffer.size)
                    uPlane = pool.obtain(BufferType.HEAP, uBuffer.size)
                    vPlane = pool.obtain(BufferType.HEAP, vBuffer.size)
                } else {
                    discardSmallBuffers(yBuffer.size, uBuffer.size, vBuffer.size)
                    if (yPlane == null) { yPlane = ByteBuffer.allocate(yBuffer.size); yPlane!!.order(ByteOrder.nativeOrder()) }
                    if (uPlane == null) { uPlane = ByteBuffer.allocate(uBuffer.size); uPlane!!.order(ByteOrder.nativeOrder()) }
                    if (vPlane == null) { vPlane = ByteBuffer.allocate(vBuffer.size); vPlane!!.order(ByteOrder.nativeOrder()) }
                }
                yPlane!!.rewind(); yPlane!!.put(yBuffer); yPlane!!.position(0)
                uPlane!!.rewind(); uPlane!!.put(uBuffer); uPlane!!.position(0)
                vPlane!!.rewind(); vPlane!!.put(vBuffer); vPlane!!.position(0)
                pendingUpload = true
            } catch (e: BufferOverflowException) {
                if (function == null) throw e
                else function.invoke(e)
            }
            return true
        }
    }

    fun useProgram() {
        programId?.let { GLES20.glUseProgram(it) }
    }

    fun needsBufferAllocation(): Boolean = yPlane == null || uPlane == null || vPlane == null

    fun clearAllBuffers() {
        if (bufferPool != null) {
            releaseBuffers(bufferPool)
        } else {
            yPlane?.clear(); yPlane = null
            uPlane?.clear(); uPlane = null
            vPlane?.clear(); vPlane = null
        }
    }

    override fun getLocation(name: String, program: Int): Int {
        return super.getLocation(name, program)
    }

    /**
     * Frees textures, planes, the program, shader resources, mesh buffers and the output frame;
     * programId then holds 0.
     */
    override fun release() {
        releaseAll()
        programId?.let {
            GLES20.glDeleteProgram(it)
            programId = 0
        }
        resources.release()
        mesh.deleteBuffers()
        texture?.release()
    }




    /**
     * Aliases outputFrame, so release() frees the same frame that draw renders into.
     */
    override var texture: FrameBuffer?
        get() = outputFrame
        set(q) {
            outputFrame = q
        }

    /**
     * Set by setViewport on a real size change; this class never resets it.
     */
    override var isDirty: Boolean
        get() = recreateRequested
        set(r) {
            recreateRequested = r
        }

    override val isSizeLocked: Boolean
        get() = directRender

    /**
     * Flags a rebuild only on a real change, such as 1280x720 to 1920x1080, because existing
     * textures keep their old size.
     */
    override fun setViewport(w: Int, h: Int) {
        if(width!=w || height!=h){
            isDirty = true
        }
        width = w
        height = h
    }


    /**
     * Needs a current GL context. GlUtil.createProgram takes resources.getCurrentPosition() and
     * getDuration(), both force-unwrapped, so both must be non-null while isPlaying() is true.
     */
    override fun allocate(w: Int, h: Int) {
        width = w
        height = h
        resources.start()
        mesh.uploadBuffers()
        if(isSizeLocked){
            texture = FrameBuffer(w,h)
        }
        if (resources.isPlaying()) {
            programId = GlUtil.createProgram(resources.getCurrentPosition()!!, resources.getDuration()!!)
            readySubject.onNext(true)
        }

        // Identity, then y scaled by -1, which flips the image vertically in clip space.
        Matrix.setIdentityM(flipMatrix, 0)
        Matrix.scaleM(flipMatrix, 0, 1f, -1f, 1f)

        // readySubject first gets true when a program was built, then this flag; when isPlaying()
        // is false only false is emitted.
        cropped = resources.isPlaying()
        readySubject.onNext(isInitialized)
    }
}
