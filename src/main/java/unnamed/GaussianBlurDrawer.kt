/*
 * Runs a Gaussian blur shader over an input texture and draws it through a quad mesh, into its own
 * FrameBuffer when one is set. Call allocate before draw. It starts the shader, uploads the mesh
 * buffers, builds the GL program, caches the attribute and uniform locations, and publishes
 * readiness to visibilitySubject. draw then binds the target, sets the matrices and texel offsets,
 * samples the input on unit 0 and returns the output texture id. The direction value decides
 * whether the offsets blur along x, along y, or along both.
 */
package unnamed

import android.opengl.GLES20.*
import io.reactivex.subjects.BehaviorSubject

class GaussianBlurDrawer(
    private val direction: Int,
    var radius: Float,
    override val isSizeLocked: Boolean = false,
    override var order: Int = 0,
    override val shader: Player2 = GaussianBlurShader(),
    var strength: Float = 0.5f
) : Layer {

    override var texture: FrameBuffer? = null
    override var width = 0
    override var height = 0
    override var isInitialized: Boolean = false
    override var programId: Int? = null
    override var locationCache: HashMap<String, Int> = hashMapOf()
    override var isDirty = false
    override val visibilitySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    override val mesh = VertexMesh.FACTORY.create()
    private var positionLocation = -1
    private var texCoordLocation = -1
    private var textureLocation = -1
    private var mvpLocation = -1
    private var textureMatrixLocation = -1
    private var texelWidthLocation = -1
    private var texelHeightLocation = -1
    private var includeAlphaLocation = -1
    /**
     * Negative values mean the offsets are not computed yet. draw fills them once, so a later
     * change to radius or size leaves them as they were.
     */
    private var scaleX = -1.0f
    private var scaleY = -1.0f
    private var includeAlpha = 0f
    private val downsampleFactor = 4
    override var textureTarget = GL_TEXTURE_2D


    override fun draw(i: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        this.prepare()

        texture?.bind()
        useProgram()

        mesh.bindPositionAndUv(positionLocation, texCoordLocation)

        // set matrix
        glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0)
        glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0)

        // Offsets are radius divided by size and by downsampleFactor. For horizontal, radius 8 and
        // width 1080 give scaleX ≈ 0.00185 and scaleY 0, and strength 0.5 halves both at upload.
        // Any value other than the two constants blurs both axes.
        if (scaleX < 0f && scaleY < 0f){
            when(direction){
                DIRECTION_HORIZONTAL ->{
                    scaleX = radius / width / downsampleFactor
                    scaleY = 0f
                }
                DIRECTION_VERTICAL ->{
                    scaleX = 0f
                    scaleY = radius / height / downsampleFactor
                }
                else ->{
                    scaleX = radius / width / downsampleFactor
                    scaleY = radius / height / downsampleFactor
                }

            }
        }
        glUniform1f( texelWidthLocation, scaleX * strength)
        glUniform1f( texelHeightLocation, scaleY * strength)


        glUniform1f( includeAlphaLocation, includeAlpha)

        // The input texture goes on unit 0, and the sampler uniform is pointed at that same unit.
        glActiveTexture(GL_TEXTURE0)
        glBindTexture(textureTarget, i)
        glUniform1i(textureLocation, 0)

        // draw
        glDrawElements(GL_TRIANGLES, mesh.indexCount, GL_UNSIGNED_SHORT, 0)
        mesh.disableVertexAttributes(positionLocation, texCoordLocation)

        // Unbinding afterwards keeps the next layer from sampling this input by accident.
        glActiveTexture(GL_TEXTURE0)
        glBindTexture(textureTarget, 0)
        texture?.unbind()

        // With no FrameBuffer the input id is passed through, so a chain of layers still receives
        // a valid texture.
        return texture?.textureId ?: i
    }



    fun setIncludeAlpha(includeAlpha: Boolean) {
        // Stored as a float because the shader receives it through glUniform1f.
        this.includeAlpha = if(includeAlpha) 1f else 0f
    }

    override fun release() {
        programId?.let {
            glDeleteProgram(it)
            // Setting 0 instead of null makes the programId != 0 check in allocate rebuild the
            // program.
            programId = 0
        }

        shader.release()
        mesh.deleteBuffers()
        texture?.release()
        texture = null
    }

    override fun useProgram() {
        programId?.let { glUseProgram(it) }
    }

    override fun setViewport(
        width: Int,
        height: Int,
    ) {
        // isDirty is raised only on a real size change, but the new size is always stored.
        if (this.width == width && this.height == height){

        }else{
            this.isDirty = true
        }

        this.width = width
        this.height = height
    }

    override fun allocate(width: Int,
                          height: Int,) {
        this.width = width
        this.height = height

        // Only a locked size replaces an existing FrameBuffer of the wrong size. A null texture
        // stays null.
        if (isSizeLocked){
            texture?.let { frameBuffer ->
                if (!frameBuffer.matchesSize(width, height)){
                    this.texture?.release()
                    this.texture = FrameBuffer(width, height)
                }
            }
        }


        // The program is reused only while the shader is playing and a nonzero id exists.
        // Otherwise it is rebuilt from the shader's getCurrentPosition() and getDuration() values,
        // and every location is looked up again by name.
        if (shader.isPlaying() && this.programId != null && programId != 0){
        }else{
            shader.start()
            this.mesh.uploadBuffers()
            this.programId = GlUtil.createProgram(shader.getCurrentPosition()!!, this.shader.getDuration()!!)
            this.positionLocation = getLocation("aPosition", this.programId!!)
            this.texCoordLocation = getLocation("aTextureCoord", this.programId!!)
            this.textureLocation = getLocation("sTexture", this.programId!!)
            this.texelWidthLocation = getLocation("uTexelWidthOffset", this.programId!!)
            this.texelHeightLocation = getLocation("uTexelHeightOffset", this.programId!!)
            this.mvpLocation = getLocation("uMvpMatrix", this.programId!!)
            this.textureMatrixLocation = getLocation("uTextureMatrix", this.programId!!)
            this.includeAlphaLocation = getLocation("uIncludeAlpha", this.programId!!)
        }

        // isInitialized follows shader.isPlaying, and every allocate publishes it to visibilitySubject.
        this.isInitialized = this.shader.isPlaying()
        this.visibilitySubject.onNext(this.isInitialized)
    }

    companion object {
        private val TAG: String = GaussianBlurDrawer::class.java.simpleName
        const val DIRECTION_HORIZONTAL = 0
        const val DIRECTION_VERTICAL = 1
    }
}
