/*
 * Holds GLSL source for a vertex stage and a fragment stage, compiles both through GlUtil when
 * start() runs, and keeps the resulting shader ids. The ids are exposed through the Player2
 * overrides: getCurrentPosition returns the vertex id and getDuration returns the fragment id.
 * isPlaying is true only while both ids are non-null. release deletes whichever ids exist and
 * clears them, so the object reads as not ready until start() runs again.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import unnamed.Player2
import unnamed.GlUtil

/**
 * 단일 사각형에 대한 셰이더를 생성하고 관리한다.
 * 이 클래스의 모든 메소드는 GL 스레드에서 호출된다.
 *
 */
class QuadShaderProgram : Player2 {

    /**
     * 정점 셰이더 아이디
     */
    private var vertexShaderId: Int? = null

    /**
     * 프래그먼트 셰이더 아이디
     */
    private var fragmentShaderId: Int? = null

    /**
     * 정점 셰이더 소스
     */
    private val vertexSource: String = """
        #ifdef GL_FRAGMENT_PRECISION_HIGH
        precision highp float;
        #else
        precision mediump float;
        #endif
        attribute vec4 a_position;
        attribute vec2 a_texCoord;
        
        uniform mat4 u_view;
        uniform mat4 u_transform;
        varying vec2 v_texCoord;
        
        void main()
        {
            gl_Position = u_view * u_transform * a_position;
            v_texCoord = a_texCoord;
        }
    """.trimIndent() + "\n"

    /**
     * 프래그먼트 셰이더 소스 (미사용)
     */
    private val blendFragmentSource = """
    #ifdef GL_FRAGMENT_PRECISION_HIGH
    precision highp float;
    #else
    precision mediump float;
    #endif
    
    ///////////////////////////////////////////////////////////
    // Uniforms
    uniform sampler2D u_texture;
    uniform sampler2D u_bgTexture;
    uniform int u_blendMode;
    uniform float u_opacity;
    
    ///////////////////////////////////////////////////////////
    // Varyings
    varying vec2 v_texCoord;
    
    void main()
    {
        gl_FragColor = texture2D(u_texture, v_texCoord) * u_opacity;}""".trimIndent()

    /**
     * 프래그먼트 셰이더 소스 (현재 사용)
     */
    private val blendFragmentSourceCopy = """
    #ifdef GL_FRAGMENT_PRECISION_HIGH
    precision highp float;
    #else
    precision mediump float;
    #endif
    
    ///////////////////////////////////////////////////////////
    // Uniforms
    uniform sampler2D u_texture;
    uniform sampler2D u_bgTexture;
    uniform int u_blendMode;
    uniform float u_opacity;
    
    ///////////////////////////////////////////////////////////
    // Varyings
    varying vec2 v_texCoord;
    
    void main()
    {
        gl_FragColor = texture2D(u_texture, v_texCoord) * u_opacity;}""".trimIndent()

    /**
     * 정점 셰이더를 가져온다.
     */
    fun getVertexSource(): String {
        // Returns the vertex text that start() compiles; it applies u_transform to a_position
        // first and u_view last.
        return vertexSource
    }

    /**
     * 프래그먼트 셰이더를 가져온다.
     */
    fun getFragmentSource(): String {
        // Returns the fragment text that start() compiles, not blendFragmentSource; the output is
        // the texture sample times u_opacity, so 0.5 halves every channel including alpha.
        return blendFragmentSourceCopy
    }

    /**
     * 정점 셰이더의 아이디를 가져온다.
     */
    override fun getCurrentPosition(): Int? {
        // Null before start() and after release(); ShaderDrawer.allocate force-unwraps this value
        // when it links the program.
        return vertexShaderId
    }

    fun setVertexShaderId(value: Int?) {
        // Sets the id without compiling, yet release() will still delete whatever id is stored
        // here.
        vertexShaderId = value
    }

    /**
     * 프래그먼트 셰이더의 아이디를 가져온다.
     */
    override fun getDuration(): Int? {
        return fragmentShaderId
    }

    fun setFragmentShaderId(value: Int?) {
        fragmentShaderId = value
    }

    /**
     * 두 셰이더가 모두 생성되었는지 여부를 가져온다.
     */
    override fun isPlaying(): Boolean =
        getCurrentPosition() != null && getDuration() != null

    /**********************************
     * Implemented Method Section
     *********************************/

    /**
     * 정점/프래그먼트 셰이더를 컴파일한다.
     */
    override fun start() {
        // ShaderDrawer.allocate reads both ids right after this call and passes them to
        // GlUtil.createProgram.
        vertexShaderId = GlUtil.compileShader(
            vertexSource, GLES20.GL_VERTEX_SHADER
        )
        fragmentShaderId = GlUtil.compileShader(
            blendFragmentSourceCopy, GLES20.GL_FRAGMENT_SHADER
        )
    }

    /**
     * 처리된 자원을 해제한다.
     */
    override fun release() {
        // Each id is deleted only if present and then nulled, so isPlaying turns false and a
        // repeated release makes no GL calls.
        if (getCurrentPosition() != null) {
            GLES20.glDeleteShader(getCurrentPosition()!!)
            vertexShaderId = null
        }

        if (getDuration() != null) {
            GLES20.glDeleteShader(getDuration()!!)
            fragmentShaderId = null
        }
    }
}
