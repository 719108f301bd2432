/*
 * Distorts the input texture with an animated noise texture and blends the result into the bound
 * target, or into texture if one is assigned. setWiggle sets the time, wiggle type and strength,
 * and allocate builds the program and looks up locations. draw binds the input on unit 0 and the
 * type's noise texture on unit 1, then sets the wave uniforms and draws. Noise textures are
 * decoded on first use per type and kept in wiggleNoiseMap until release deletes them. allocate
 * never creates a FrameBuffer, so useFrameBuffer only affects isSizeLocked.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.graphics.BitmapFactory
import android.opengl.GLES20
import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R
import unnamed.FrameBuffer
import unnamed.Renderable
import unnamed.Player2
import unnamed.WiggleShaderProgram
import unnamed.VertexMesh
import io.reactivex.subjects.BehaviorSubject
import unnamed.GlUtil

class WiggleDrawer(private val useFrameBuffer: Boolean = false, override val order: Int = 0, val shader: Player2 = WiggleShaderProgram()) : Renderable {
    override var isInitialized: Boolean = false

    override fun draw(texId: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        prepare()
        texture?.bind()
        texture?.let { GLES20.glViewport(0, 0, it.width, it.height) }
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        useProgram()
        mesh.bindPositionAndUv(positionLocation, texCoordLocation)

        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0)

        // Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, texId)
        GLES20.glUniform1i(textureLocation, 0)

        // Wiggle noise texture, loaded once per wiggle type
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        // Each WiggleType gets its own cached texture even though both use the same drawable, so
        // the first draw with the other type decodes and uploads it again during draw.
        if (wiggleNoiseMap[wiggleType] == null) {
            val bitmap = BitmapFactory.decodeResource(StuckyiApplication.instance().resources, wiggleType.getNoiseResource())
            wiggleNoiseMap[wiggleType] = OpenGlUtils.loadTexture(bitmap, -1, true)
        }
        GLES20.glBindTexture(textureTarget, wiggleNoiseMap[wiggleType] ?: -1)
        GLES20.glUniform1i(secondTextureLocation, 1)
        // uScale is the type's scale times wiggleStrength, for example SmallWave 0.04 × 1.5 =
        // 0.06; intensity and speed come from the type unchanged.
        GLES20.glUniform1f(scaleLocation, wiggleType.getScale() * wiggleStrength)
        GLES20.glUniform1f(intensityLocation, wiggleType.getIntensity())
        GLES20.glUniform1f(speedLocation, wiggleType.getSpeed())

        // startTime is divided by 1,000,000 for uTime, so 2,500,000 becomes 2.5.
        GLES20.glUniform1f(timeLocation, startTime / 1000000f)

        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indexCount, GLES20.GL_UNSIGNED_SHORT, 0)
        GLES20.glDisable(GLES20.GL_BLEND)
        mesh.disableVertexAttributes(positionLocation, texCoordLocation)
        // Both units are unbound afterwards, which leaves GL_TEXTURE1 as the active unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(textureTarget, 0)
        texture?.unbind()
        return texture?.textureId ?: texId
    }

    override val locationCache: HashMap<String, Int> = hashMapOf()

    override var width: Int = 0
    override var height: Int = 0

    override var texture: FrameBuffer? = null
    override var isDirty: Boolean = false

    override val isSizeLocked: Boolean
        get() = useFrameBuffer

    /**
     * isDirty is raised only on a real size change and is never lowered in this class.
     */
    override fun setViewport(width: Int, height: Int) {
        if (this.width != width || this.height != height) isDirty = true
        this.width = width
        this.height = height
    }

    private val mesh: VertexMesh = VertexMesh.create()

    private var startTime: Long = 0
    private var wiggleType: WiggleType = WiggleType.SmallWave
    private var wiggleStrength: Float = 1f

    /**
     * startTime = zoomSpentTime + currentPosition × TrimConstant.ONE_FRAME_DURATION, so
     * currentPosition 10 adds ten frame durations; the value stays fixed until the next call, so
     * uTime changes only when the caller calls this again.
     */
    fun setWiggle(currentPosition: Int, zoomSpentTime: Long, wiggleType: WiggleType, wiggleStrength: Float) {
        this.startTime = zoomSpentTime + (currentPosition * TrimConstant.ONE_FRAME_DURATION)
        this.wiggleType = wiggleType
        this.wiggleStrength = wiggleStrength
    }

    private val wiggleNoiseMap = hashMapOf<WiggleType, Int>()

    /**
     * Each entry holds a noise drawable plus the scale, intensity and speed handed to the shader;
     * Turbulent has a larger scale and a lower speed value than SmallWave.
     */
    enum class WiggleType(private val noiseResource: Int, private val scale: Float, private val intensity: Float, private val speed: Float) {
        Turbulent(R.drawable.wiggle_noise, 0.1f, 0.0026f, 0.18f),
        SmallWave(R.drawable.wiggle_noise, 0.04f, 0.0026f, 0.3f);

        fun getNoiseResource(): Int {
            return noiseResource
        }

        fun getScale(): Float {
            return scale
        }

        fun getIntensity(): Float {
            return intensity
        }

        fun getSpeed(): Float {
            return speed
        }
    }

    val textureTarget: Int = GLES20.GL_TEXTURE_2D
    /**
     * Starts at false and replays the latest readiness to each new subscriber.
     */
    val readySignal: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    var programId: Int? = null

    private var positionLocation: Int = -1
    private var texCoordLocation: Int = -1
    private var textureLocation: Int = -1
    private var secondTextureLocation: Int = -1

    private var intensityLocation: Int = -1
    private var scaleLocation: Int = -1
    private var speedLocation: Int = -1

    private var timeLocation: Int = -1
    private var mvpMatrixLocation: Int = -1
    private var textureMatrixLocation: Int = -1

    fun useProgram() {
        programId?.let { GLES20.glUseProgram(it) }
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height

        // Skips rebuilding while the shader is live and a program other than 0 exists; release
        // sets programId to 0, so the next call rebuilds.
        if (shader.isPlaying() && programId != null && programId != 0) {
            isInitialized = shader.isPlaying()
            readySignal.onNext(isInitialized)
            return
        }

        shader.start()
        mesh.uploadBuffers()
        // Passes shader.getCurrentPosition() and shader.getDuration(), both required to be
        // non-null, to GlUtil.createProgram.
        programId = GlUtil.createProgram(shader.getCurrentPosition()!!, shader.getDuration()!!)

        val programId = programId!!
        positionLocation = getLocation("aPosition", programId)
        texCoordLocation = getLocation("aTextureCoord", programId)
        textureLocation = getLocation("sTexture", programId)

        mvpMatrixLocation = getLocation("uMvpMatrix", programId)
        textureMatrixLocation = getLocation("uTextureMatrix", programId)

        // These wave uniforms use glGetUniformLocation directly; a name the shader lacks yields
        // -1, and GL ignores uniform writes to location -1.
        timeLocation = GLES20.glGetUniformLocation(programId, "uTime")

        secondTextureLocation = getLocation("sTexture2", programId)
        intensityLocation = GLES20.glGetUniformLocation(programId, "uIntensity")
        scaleLocation = GLES20.glGetUniformLocation(programId, "uScale")
        speedLocation = GLES20.glGetUniformLocation(programId, "uSpeed")

        isInitialized = shader.isPlaying()
        readySignal.onNext(isInitialized)
    }

    override fun release() {
        programId?.let {
            GLES20.glDeleteProgram(it)
            programId = 0
        }
        shader.release()
        mesh.deleteBuffers()
        texture?.release()
        // Clearing the map after deleting makes the next draw decode and upload the noise textures
        // again.
        wiggleNoiseMap.values.forEach {
            OpenGlUtils.deleteTexture(it)
        }
        wiggleNoiseMap.clear()
    }
}
