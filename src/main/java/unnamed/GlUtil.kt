package unnamed

import android.graphics.Bitmap
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder

class GlUtil {
companion object Helpers {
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
/**
* Compiles one shader of the given type (GLES20.GL_VERTEX_SHADER or GL_FRAGMENT_SHADER); 0 when it
* fails, with the log written out.
*/
fun compileShader(source: String, type: Int): Int {
val shader = GLES20.glCreateShader(type)
GLES20.glShaderSource(shader, source)
GLES20.glCompileShader(shader)
val compiled = IntArray(1)
GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
if (compiled[0] == 0) {
Log.e(tag, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader))
GLES20.glDeleteShader(shader)
return 0
}
return shader
}

/**
* Links two compiled shaders into a program; 0 when linking fails.
*/
fun createProgram(vertexShader: Int, fragmentShader: Int): Int {
val program = GLES20.glCreateProgram()
GLES20.glAttachShader(program, vertexShader)
GLES20.glAttachShader(program, fragmentShader)
GLES20.glLinkProgram(program)
val linked = IntArray(1)
GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0)
if (linked[0] == 0) {
Log.e(tag, "program link failed: " + GLES20.glGetProgramInfoLog(program))
GLES20.glDeleteProgram(program)
return 0
}
return program
}

/**
* Compiles both sources and links them; 0 when any step fails.
*/
fun createProgram(vertexSource: String, fragmentSource: String): Int {
val vertexShader = compileShader(vertexSource, GLES20.GL_VERTEX_SHADER)
val fragmentShader = compileShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER)
if (vertexShader == 0 || fragmentShader == 0) {
GLES20.glDeleteShader(vertexShader)
GLES20.glDeleteShader(fragmentShader)
return 0
}
val program = createProgram(vertexShader, fragmentShader)
GLES20.glDeleteShader(vertexShader)
GLES20.glDeleteShader(fragmentShader)
return program
}

/**
* Uploads the bitmap into a new texture, or into usedTextureId when it is not -1, and recycles it
* when asked. Returns the texture id.
*/
fun loadTexture(bitmap: Bitmap, usedTextureId: Int, recycle: Boolean): Int {
val textures = IntArray(1)
if (usedTextureId == -1) {
GLES20.glGenTextures(1, textures, 0)
GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
} else {
GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTextureId)
GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap)
textures[0] = usedTextureId
}
if (recycle) {
bitmap.recycle()
}
return textures[0]
}

/**
* A new GL_TEXTURE_EXTERNAL_OES texture for a SurfaceTexture to fill.
*/
fun createExternalTexture(): Int {
val textures = IntArray(1)
GLES20.glGenTextures(1, textures, 0)
GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0])
GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
return textures[0]
}

fun deleteTexture(textureId: Int) {
if (textureId != -1) {
GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
}
}

/**
* Sets the min and mag filters of the texture bound to target.
*/
fun setTextureFilter(target: Int, minFilter: Int, magFilter: Int) {
GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter)
GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter)
}

/**
* Uploads vertex data into a new GL_ARRAY_BUFFER and returns its id.
*/
fun uploadVertexBuffer(data: FloatArray): Int {
val ids = IntArray(1)
GLES20.glGenBuffers(1, ids, 0)
val buffer = ByteBuffer.allocateDirect(data.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(data)
buffer.position(0)
GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0])
GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.size * 4, buffer, GLES20.GL_STATIC_DRAW)
GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
return ids[0]
}

/**
* Uploads indices into a new GL_ELEMENT_ARRAY_BUFFER and returns its id.
*/
fun uploadIndexBuffer(data: ShortArray): Int {
val ids = IntArray(1)
GLES20.glGenBuffers(1, ids, 0)
val buffer = ByteBuffer.allocateDirect(data.size * 2).order(ByteOrder.nativeOrder()).asShortBuffer().put(data)
buffer.position(0)
GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ids[0])
GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, data.size * 2, buffer, GLES20.GL_STATIC_DRAW)
GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
return ids[0]
}
}
}
