package unnamed

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder

class GlUtil {
companion object GlUtilHelpers {
private const val TAG = "GlUtil"

/**
* Shared identity matrix.
*/
val identityMatrix: FloatArray

val tag: String
get() = TAG

init {
identityMatrix = FloatArray(16)
Matrix.setIdentityM(identityMatrix, 0)
}

fun checkGlError(op: String) {
val error = GLES20.glGetError()
// Errors are only logged, never thrown, so callers carry on.
if (error != GLES20.GL_NO_ERROR) {
val msg = op + ": glError 0x" + Integer.toHexString(error)
Log.i(tag, msg)
}
}

/**
* Reads the given region of the current framebuffer into a vertically flipped bitmap.
*/
@Throws(OutOfMemoryError::class)
fun readBitmap(x: Int, y: Int, width: Int, height: Int): Bitmap {
// Four bytes per RGBA pixel, so a 2x2 region takes 16 bytes.
val buffer = ByteBuffer.allocateDirect(width * height * Int.SIZE_BYTES)
buffer.order(ByteOrder.LITTLE_ENDIAN)
GLES20.glReadPixels(
x,
y,
width,
height,
GLES20.GL_RGBA,
GLES20.GL_UNSIGNED_BYTE,
buffer
)
val bitmapSource = Bitmap.createBitmap(
width,
height,
Bitmap.Config.ARGB_8888
)
bitmapSource.copyPixelsFromBuffer(buffer)
val matrix = android.graphics.Matrix()
// glReadPixels returns rows bottom-up. A 180° rotation after mirroring in x gives a vertical flip.
matrix.postRotate(180F)
matrix.preScale(-1F, 1F)
val bitmapFinal = Bitmap.createBitmap(bitmapSource, 0, 0, width, height, matrix, false)
// The flipped copy is a separate bitmap, so the source is no longer needed.
bitmapSource.recycle()
return bitmapFinal
}
}
}
