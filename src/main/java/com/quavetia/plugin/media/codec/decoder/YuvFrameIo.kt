/*
 * Moves planar I420 frames between Bitmaps, ByteBuffers and files: a Y plane first, then U and V
 * planes each a quarter of its size. fillYuvBuffers pulls RGBA pixels through JNI, converts them
 * with libyuv into one array and splits that array across three plane buffers. saveBitmapAsYuv
 * writes those planes back-to-back into a file, and loadYuvFile reads the same layout into caller
 * buffers through a scratch array that only one thread holds at a time.
 */
package com.quavetia.plugin.media.codec.decoder

import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.os.Build
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.common.CommonUtilsJni
import com.quavetia.plugin.media.component.yuv.LibyuvConverter
import org.apache.commons.io.FileUtils
import unnamed.BufferPool
import unnamed.BufferType
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

object YuvFrameIo {

    /**
     * 用于处理 YUV 文件操作的共享缓冲区池
     */
    private object ScratchBufferPool {

        /**
         * Allocated on the first acquire that finds the pool free, so the 204800-byte array exists
         * only once a YUV file has been loaded.
         */
        private val bufferLazy : Lazy<ByteArray> = lazy {
            ByteArray(204800)  // 200KB 缓冲区
        }
        private val buffer : ByteArray
            get() = bufferLazy.value

        private val inUse = AtomicBoolean(false)

        private var owner : Thread? = null

        /**
         * Hands the shared array to the first caller. While it is held, every other caller gets a
         * fresh 1024-byte array instead, which readChunkInto still accepts but fills in more
         * reads.
         */
        @Synchronized
        fun acquire() : ByteArray {
            return if (inUse.get()) {
                ByteArray(1024)
            } else {
                inUse.set(true)
                owner = Thread.currentThread()
                buffer
            }
        }

        /**
         * Only the thread recorded by acquire frees the shared array, so a release from a thread
         * that got a fallback array changes nothing.
         */
        @Synchronized
        fun release() {
            if (owner === Thread.currentThread()) {
                owner = null
                inUse.set(false)
            }
        }

    }

    /**
     * 将RGBAF16 Config格式转换为ARGB_8888格式
     */
    fun toArgb8888(bitmap : Bitmap) : Bitmap? {
        // Returns a converted copy only for RGBA_F16 bitmaps on API 26 and later; any other
        // config, or an older API, yields null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.config == Bitmap.Config.RGBA_F16) {
            val result = Bitmap.createBitmap(
                bitmap.width,
                bitmap.height,
                Bitmap.Config.ARGB_8888,
                true,
                ColorSpace.get(ColorSpace.Named.SRGB)
            )
            // Copies pixel by pixel, with x walking rows and y walking columns. getPixel yields a
            // color int that setPixel stores into the 8-bit sRGB bitmap.
            for (x in 0 until bitmap.height) {
                for (y in 0 until bitmap.width) {
                    // 像素会自动转换
                    result.setPixel(y, x, bitmap.getPixel(y, x))
                }
            }
            result
        } else {
            null
        }
    }

    /**
     * 从 Bitmap 中提取 YUV 数据并填充到 ByteBuffer 中
     */
    fun fillYuvBuffers(
        bitmap : Bitmap,
        dstBufferY : ByteBuffer,
        dstBufferU : ByteBuffer,
        dstBufferV : ByteBuffer
    ) {
        // 从缓冲池获取用于存储 RGBA 数据的临时缓冲区
        val pixels : ByteBuffer = BufferPool.obtain(
            BufferType.DIRECT,
            bitmap.width * bitmap.height * 4
        )
        // 从 Bitmap 中获取像素数据
        CommonUtilsJni.getRGBAFromBitmap(bitmap, pixels.array())
        // 创建用于存储 YUV 数据的临时缓冲区
        val yuvData = ByteArray(bitmap.width * bitmap.height * 3 / 2)
        // 将 ABGR 格式的像素转换为 I420(YUV420p) 格式
        LibyuvConverter.convertABGRToI420(
            pixels.array(),
            yuvData,
            bitmap.width,
            bitmap.height,
            bitmap.width,
            bitmap.height
        )
        // For a 4x2 bitmap, yuvData holds Y in bytes 0 to 7, U in the 2 bytes at offset 8 and V in
        // the 2 bytes at offset 10, which is 12 bytes in total.
        try {
            // 填充 Y 分量的 ByteBuffer
            dstBufferY.rewind()
            dstBufferY.put(yuvData, 0, bitmap.width * bitmap.height)
            dstBufferY.rewind()
            // 填充 U 分量的 ByteBuffer
            dstBufferU.rewind()
            dstBufferU.put(
                yuvData,
                bitmap.width * bitmap.height,
                bitmap.width * bitmap.height / 4
            )
            dstBufferU.rewind()
            // 填充 V 分量的 ByteBuffer
            dstBufferV.rewind()
            dstBufferV.put(
                yuvData,
                bitmap.width * bitmap.height + bitmap.width * bitmap.height / 4,
                bitmap.width * bitmap.height / 4
            )
            dstBufferV.rewind()
        } finally {
            // 归还像素数据缓冲区到缓冲池
            BufferPool.recycle(pixels)
        }
    }

    /**
     * 读取文件并返回包含其内容的字节数组
     *
     * 参数:
     * @param path 要读取的文件路径
     * 返回值:
     * @return 文件内容；文件不存在时返回 null
     */
    fun readFileBytes(path : String) : ByteArray? {
        // Returns null for a missing path instead of throwing; read errors from FileUtils still
        // propagate.
        val file = File(path)
        return if (file.exists()) {
            FileUtils.readFileToByteArray(file)
        } else {
            null
        }
    }

    /**
     * 读取文件并加载Y、U、V缓冲区中的内容
     */
    fun loadYuvFile(
        path : String,
        videoWidth : Int,
        videoHeight : Int,
        yBuffer : ByteBuffer,
        uBuffer : ByteBuffer,
        vBuffer : ByteBuffer
    ) : Boolean {
        val file = File(path)
        // Returns false only when the file is missing. An existing file that is shorter than
        // expected still returns true, with its buffers partly filled.
        return if (file.exists()) {
            val stream = FileInputStream(path)
            // 从缓冲池获取缓冲区
            val buffer : ByteArray = ScratchBufferPool.acquire()
            yBuffer.rewind()
            try {
                stream.readChunkInto(
                    chunk = buffer,
                    buffer = yBuffer,
                    limit = videoWidth * videoHeight
                )
            } catch (e : Exception) {
                // On a read failure the stream is closed and the scratch array released before
                // rethrowing, so the shared array is not left marked in use.
                stream.close()
                ScratchBufferPool.release()
                throw e
            }
            yBuffer.rewind()

            uBuffer.rewind()
            try {
                // U continues from where Y stopped in the same stream, so the file must hold the
                // planes in Y, U, V order. For 1920x1080 that is 2073600 bytes of Y, then 518400
                // bytes each of U and V.
                stream.readChunkInto(
                    chunk = buffer,
                    buffer = uBuffer,
                    limit = videoWidth * videoHeight / 4
                )
            } catch (e : Exception) {
                stream.close()
                ScratchBufferPool.release()
                throw e
            }
            uBuffer.rewind()

            vBuffer.rewind()
            try {
                stream.readChunkInto(
                    chunk = buffer,
                    buffer = vBuffer,
                    limit = videoWidth * videoHeight / 4
                )
            } catch (e : Exception) {
                stream.close()
                ScratchBufferPool.release()
                throw e
            }
            vBuffer.rewind()

            stream.close()
            // 归还缓冲区到池中
            ScratchBufferPool.release()
            true
        } else {
            false
        }
    }

    /**
     * 分块读取并复制数据
     */
    private fun FileInputStream.readChunkInto(
        chunk : ByteArray,
        buffer : ByteBuffer,
        limit : Int
    ) {
        // Copies up to limit bytes into buffer in chunk-sized reads. For example, a limit of
        // 2073600 with the 204800-byte chunk takes ten full reads and one read of 25600 bytes.
        var total = 0
        var destinationLimit = false

        while (!destinationLimit) {
            val remaining = limit - total
            val toRead : Int
            if (remaining <= chunk.size) {
                toRead = remaining
                destinationLimit = true
            } else {
                toRead = chunk.size
            }
            val read = this.read(chunk, 0, toRead)
            // End of stream stops the copy without error and leaves the rest of the buffer
            // unfilled.
            if (read == -1) break
            buffer.put(chunk, 0, read)
            total += read
            // A short read on the last chunk clears the stop flag, so the loop recomputes
            // remaining and reads again until it reaches the limit or the stream ends.
            if (read < toRead) destinationLimit = false
        }
    }

    /**
     * 将 Bitmap 保存到 YUV 文件中
     */
    fun saveBitmapAsYuv(bitmap : Bitmap, dstPath : String) : Triple<Int, Int, String> {
        val frame = DecodedFrame(
            yLength = bitmap.width * bitmap.height,
            uLength = bitmap.width * bitmap.height / 4,
            vLength = bitmap.width * bitmap.height / 4
        )
        val (yBuffer, uBuffer, vBuffer) = frame.prepareAndGetPlanes(bitmap.width, bitmap.height)
        // 填充 YUV 缓冲区
        fillYuvBuffers(bitmap, yBuffer, uBuffer, vBuffer)
        // 创建目标文件
        val file = File(dstPath)
        // 如果文件已存在，先删除
        if (file.exists()) {
            file.delete()
        }
        // 创建文件
        file.createNewFile()
        // 写入数据到文件
        yBuffer.rewind()
        uBuffer.rewind()
        vBuffer.rewind()
        val channel = FileOutputStream(dstPath).channel
        try {
            channel.write(yBuffer)
            // Positional writes place U at width*height and V directly after it; for a 4x2 bitmap
            // these offsets are 8 and 10.
            channel.write(uBuffer, (bitmap.width * bitmap.height).toLong())
            channel.write(
                vBuffer,
                (bitmap.width * bitmap.height + bitmap.width * bitmap.height / 4).toLong()
            )
        } finally {
            channel.close()
            frame.release()
        }
        return Triple(bitmap.width, bitmap.height, dstPath)
    }

    /**
     * Writes the three planes back-to-back, truncating any existing file. The offsets come from
     * each buffer's limit, so each plane must start at position 0 for the planes to land next to
     * each other.
     */
    fun writeYuvFile(
        filepath : String,
        yBuffer : ByteBuffer,
        uBuffer : ByteBuffer,
        vBuffer : ByteBuffer
    ) {
        val file = File(filepath)
        // 文件不存在时先创建
        if (!file.exists()) {
            file.createNewFile()
        }
        val channel = FileOutputStream(filepath).channel
        try {
            channel.write(yBuffer, 0)
            channel.write(uBuffer, yBuffer.limit() + 0L)
            channel.write(vBuffer, yBuffer.limit() + 0L + uBuffer.limit())
        } finally {
            channel.close()
        }
    }

}
