/*
 * Holds one decoded video frame, either as three direct Y, U and V ByteBuffers borrowed from
 * BufferPool or, for surface and texture output, as metadata only, along with timing, crop, size
 * and orientation. A producer calls prepareAndGetPlanes to get rewound planes sized for
 * width*height, fills them, then calls setFrame to stamp crop, size and timing. packBuffers copies
 * the planes back to back into one reusable pooled buffer, and release or close returns every
 * pooled buffer. The timing fields are @Volatile, so a write on one thread is seen by readers on
 * another.
 */
package com.quavetia.plugin.media.codec.common

import android.graphics.Rect
import android.util.Log
import com.quavetia.plugin.media.compat.SizeCompat
import java.nio.ByteBuffer
import unnamed.BufferType
import unnamed.BufferPool
import unnamed.MediaSpec

/**
 * The constructor lengths are only initial plane sizes: if the first requested width*height equals
 * yLength they are used as given, otherwise reallocate replaces all three.
 */
class DecodedFrame(
    private var yLength: Int,
    private var uLength: Int,
    private var vLength: Int,
    val surfaceData: Boolean = false,
) {
    /**
     * Set only by ensureBuffers, so reading a plane before the first prepareAndGetPlanes throws.
     */
    lateinit var yBuffer: ByteBuffer
        private set
    lateinit var uBuffer: ByteBuffer
        private set
    lateinit var vBuffer: ByteBuffer
        private set

    @Volatile
    var sampleIndex: Long = 0L
        private set

    /**
     * A missing searchKey always marks metadata as pending; for example setPosition(33_000) leaves
     * searchKey null and metadataPending true.
     */
    fun setPosition(
        presentationTimeUs: Long,
        searchKey: Long? = null,
        metadataPending: Boolean = false
    ) {
        this.presentationTimeUs = presentationTimeUs
        this.searchKey = searchKey
        this.metadataPending = metadataPending || searchKey == null
    }

    fun setSampleState(sampleIndex: Long, metadataPending: Boolean = false) {
        this.sampleIndex = sampleIndex
        this.metadataPending = metadataPending
    }

    @Volatile
    var presentationTimeUs: Long = 0L
        private set

    @Volatile
    var searchKey: Long? = null
        private set

    @Volatile
    var metadataPending: Boolean = false
        private set

    var orientation: Int = 0

    var cropRect: Rect? = null

    var flags: Int = 0

    private var packedBuffer: ByteBuffer? = null

    var mirrored: Boolean = false

    var imageData: ImageData? = null

    var specKind: MediaSpec.SpecKind? = null

    var sourceName: String? = null

    /**
     * Hash of the media play info this frame was decoded for; drawers take only frames of their
     * own key.
     */
    var mediaPlayInfoKey: Int = 0

    /**
     * Frames are cached by the media they belong to.
     */
    val key: Int
        get() = mediaPlayInfoKey

    /**
     * Index of the codec output buffer the frame came from, or -1 when it holds none.
     */
    var bufferIndex: Int = -1

    var debugLabel: String? = null

    @Volatile
    var frameIndex: Int = -1

    var size: SizeCompat = SizeCompat(0, 0)

    /**
     * True before the first prepareAndGetPlanes and after release; the shared EMPTY frame never
     * allocates, so it stays empty.
     */
    val isEmpty: Boolean
        get() = yStorage == null

    /**
     * Fixes U and V at a quarter of Y each, as in 4:2:0: a 1920x1080 frame gives 2,073,600 Y bytes
     * and 518,400 each for U and V. Old buffers go back to the pool before new ones are obtained.
     */
    private fun reallocate(newYLength: Int) {
        yLength = newYLength
        uLength = yLength / 4
        vLength = uLength
        yStorage?.let { BufferPool.recycle(it) }
        uStorage?.let { BufferPool.recycle(it) }
        vStorage?.let { BufferPool.recycle(it) }
        yStorage = null
        uStorage = null
        vStorage = null
        ensureBuffers()
    }

    /**
     * A row stride wider than the width sizes Y by the stride: width 1080, stride 1088 and height
     * 1920 give 2,088,960 bytes.
     */
    private fun resizeIfNeeded(width: Int, height: Int, rowStride: Int) {
        if (needsResize(width, height, rowStride)) {
            reallocate(maxOf(width, rowStride) * height)
        } else {
            ensureBuffers()
        }
    }

    fun prepareAndGetPlanes(
        width: Int,
        height: Int
    ): Triple<ByteBuffer, ByteBuffer, ByteBuffer> {
        // Passing width as the stride keeps Y at exactly width*height, which isLayoutValid
        // expects.
        resizeIfNeeded(width, height, width)
        yBuffer.rewind()
        uBuffer.rewind()
        vBuffer.rewind()
        return Triple(yBuffer, uBuffer, vBuffer)
    }

    private var yStorage: ByteBuffer? = null
    private var uStorage: ByteBuffer? = null
    private var vStorage: ByteBuffer? = null

    /**
     * Obtains only the planes that are missing and rebinds the public views; existing buffers are
     * kept whatever their size, so only reallocate changes sizes.
     */
    private fun ensureBuffers() {
        if (yStorage == null) {
            yStorage = BufferPool.obtain(BufferType.DIRECT, yLength)
        }
        if (uStorage == null) {
            uStorage = BufferPool.obtain(BufferType.DIRECT, uLength)
        }
        if (vStorage == null) {
            vStorage = BufferPool.obtain(BufferType.DIRECT, vLength)
        }
        yBuffer = yStorage!!
        uBuffer = uStorage!!
        vBuffer = vStorage!!
    }

    fun setTagIgnored(tag: String) {
    }

    fun setFlagIgnored(ignore: Boolean) {
    }

    fun setFrame(
        cropRect: Rect,
        newWidth: Int,
        newHeight: Int,
        newScale: Float,
        newPresentationTime: Long,
        presentationTimeSec: Double,
        newOrientation: Int,
        newFlags: Int = 0
    ) {
        // 重置nio缓冲区位置
        yBuffer.rewind()
        uBuffer.rewind()
        vBuffer.rewind()

        // The Rect is reused across calls; the incoming crop is scaled by newScale and truncated,
        // e.g. left 101 at scale 0.5 becomes 50.
        if (this.cropRect == null) {
            this.cropRect = Rect()
        }
        this.cropRect!!.apply {
            left = (cropRect.left * newScale).toInt()
            top = (cropRect.top * newScale).toInt()
            right = (cropRect.right * newScale).toInt()
            bottom = (cropRect.bottom * newScale).toInt()
        }
        if (newWidth != this.size.width || newHeight != this.size.height) {
            this.size =SizeCompat(newWidth, newHeight)
        }
        // Truncating division: newPresentationTime 2,000,000 with presentationTimeSec 33,333.0
        // gives sampleIndex 60.
        sampleIndex = (newPresentationTime / presentationTimeSec).toLong()
        presentationTimeUs = newPresentationTime
        metadataPending = false
        orientation = newOrientation
        flags = newFlags
    }

    companion object {
        /**
         * One shared instance with zero lengths; every empty() caller gets the same object, so
         * fields set on it are seen by all of them.
         */
        private val EMPTY = DecodedFrame(0, 0, 0)

        fun empty() = EMPTY
    }

    /**
     * Plane frames pass only when each plane's remaining bytes equal width*height and a quarter of
     * it, e.g. 921,600 and 230,400 for 1280x720; remaining() depends on position, so the planes
     * must be rewound, as prepareAndGetPlanes and packBuffers leave them.
     */
    fun isLayoutValid(): Boolean {
        if (surfaceData) {
            // surface解码只需保证尺寸有效
            return size.width > 0 && size.height > 0
        }
        if (!this::yBuffer.isInitialized) return false
        val expectedYSize = size.width * size.height
        return yBuffer.remaining() == expectedYSize &&
                uBuffer.remaining() == expectedYSize / 4 &&
                vBuffer.remaining() == expectedYSize / 4
    }

    fun close() {
        release()
    }

    /**
     * Returns null until planes exist. The result holds Y, then U, then V (1,382,400 bytes for
     * 1280x720); it is grown only when too small and is the same object on later calls, so a
     * caller must finish with it before the next pack or release.
     */
    fun packBuffers(): ByteBuffer? {
        if (yStorage == null || uStorage == null || vStorage == null) return null
        if (packedBuffer == null || packedBuffer!!.capacity() < yLength + uLength + vLength) {
            packedBuffer?.let { BufferPool.recycle(it) }
            packedBuffer = BufferPool.obtain(BufferType.DIRECT, yLength + uLength + vLength)
        }
        packedBuffer!!.rewind()
        // put copies from the source's position to its limit, so each plane is rewound first to
        // copy it whole.
        yBuffer.rewind()
        packedBuffer!!.put(yBuffer)
        uBuffer.rewind()
        packedBuffer!!.put(uBuffer)
        vBuffer.rewind()
        packedBuffer!!.put(vBuffer)
        packedBuffer!!.rewind()
        yBuffer.rewind()
        uBuffer.rewind()
        vBuffer.rewind()
        return packedBuffer
    }

    /**
     * Returns all pooled buffers and makes isEmpty true; timing, size, crop and texture fields
     * keep their values.
     */
    fun release() {
        yStorage?.let { BufferPool.recycle(it) }
        uStorage?.let { BufferPool.recycle(it) }
        vStorage?.let { BufferPool.recycle(it) }
        yStorage = null
        uStorage = null
        vStorage = null
        packedBuffer?.let { BufferPool.recycle(it) }
        packedBuffer = null
        sourceName = null
        debugLabel = null
    }

    private fun needsResize(width: Int, height: Int, rowStride: Int): Boolean {
        val newYLength = maxOf(width, rowStride) * height
        return if (newYLength != yLength) {
            Log.w(
                "YuvData",
                "needResize before yLength ${yLength}, newYLength $newYLength, newWidth $width, newRowStride $rowStride"
            )
            true
        } else {
            false
        }
    }

    /**
     * Set by producers that deliver the frame as a texture rather than YUV planes; the drawer then
     * takes inputFrame, or textureId with glJobRunner, and skips the planes.
     */
    var inputFrame: InputFrame? = null
    var isTexture: Boolean = false
    var textureId: Int = -1
    var glJobRunner: unnamed.GlJob.Runner? = null

    /** The player was paused when this frame was delivered. */
    var isPaused: Boolean = false

    /** Key of the template image this frame belongs to, for the drawer's template texture cache. */
    var templateKey: String? = null

    /** True while a drawer uploads this frame's planes. */
    @Volatile
    var isLocked: Boolean = false

    /**
     * Timeline position (µs) a still-image frame was last stamped at; presentationTimeUs holds it
     * divided by the clip's speed.
     */
    @Volatile
    var timestampUs: Long = 0L
        private set

    fun setTimestamp(timestampUs: Long) {
        this.timestampUs = timestampUs
    }
}
