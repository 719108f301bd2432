/*
 * Captures the contents of a GL texture into a Bitmap and offers it as a sticker source. update
 * attaches the given texture to a temporary framebuffer, reads back an output-sized RGBA region,
 * flips it vertically and stores the result. getSource hands out that bitmap, which is null before
 * the first update. reset writes the bitmap as a PNG when a save path was given. update needs a
 * current GL context on the calling thread.
 */
package unnamed

import android.graphics.Bitmap
import android.opengl.GLES20

import androidx.core.util.component1
import androidx.core.util.component2

import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat

import java.nio.ByteBuffer
import java.nio.ByteOrder

class GlStickerMediaItem(
    filePath: String,
    stickerId: Long,
    mediaSize: SizeCompat,
    private val rotation: Rotation,
    private val savePath: String?
) : StickerMediaItem(filePath, stickerId, mediaSize) {

    private var framebuffer: IntArray? = null
    private var bitmap: Bitmap? = null

    private fun readPixels(mWidth: Int, mHeight: Int): Bitmap {
        // Four bytes per pixel for RGBA, so a 100x50 region needs 20,000 bytes.
        val buf = ByteArray(mWidth * mHeight * 4)
        val bufferBytes = ByteBuffer.wrap(buf)
        bufferBytes.order(ByteOrder.LITTLE_ENDIAN)
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bufferBytes)
        val bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(bufferBytes)

        return bitmap
    }

    override fun prepare() {
    }

    override fun getSource(): StickerSource {
        return StickerSource.BitmapSource(getFilePath(), getStickerId(), bitmap)
    }

    override fun update(textureId: Int, surfaceSize: SizeCompat) {
        // The read region has this size and starts at the lower-left corner of the framebuffer.
        val size = RenderMode.computeOutputSize(
                getMediaSize().toSize(),
                getMediaSize().toSize(),
                surfaceSize.toSize(),
                rotation
        )

        val (width, height) = size

        // Each call creates a fresh framebuffer and attaches the texture to it, so glReadPixels
        // reads the texture's pixels instead of the screen's.
        framebuffer = IntArray(1)
        GLES20.glGenFramebuffers(1, framebuffer!!, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer!![0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0)

        bitmap = readPixels(width, height).let {
            // GL rows start at the bottom, so the flip puts the top row first, as Bitmap expects.
            ImageUtils.flipVertical(it)
        }

        // Rebinding 0 restores the default framebuffer before the temporary one is deleted.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glDeleteFramebuffers(1, framebuffer!!, 0)
    }

    override fun reset() {
        // Without a save path nothing is written. With one, the last captured bitmap is saved.
        savePath ?: return

        ImageUtils.saveAsPng(bitmap, savePath)
    }
}
