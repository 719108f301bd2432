/*
 * Holds a mesh's vertices and indices and manages their GL buffers. uploadBuffers packs each
 * vertex into an interleaved array of five floats and keeps the returned buffer ids. The bind
 * methods point position at float 0 and texture coordinates at float 3 of each 20-byte stride,
 * then bind the index buffer; the disable methods undo this. Binding does nothing until
 * uploadBuffers has run, and indexCount sizes the draw call. The factory builds a full-screen quad
 * and a triangle in clip space.
 */
package unnamed

import android.opengl.GLES20

/**
 * 顶点网格类，表示由顶点和索引数据定义的几何形状.
 *
 * 封装顶点数据（包括位置和UV坐标）与索引数据，提供绑定到OpenGL缓冲区和禁用顶点属性的方法.
 */
class VertexMesh(
    private val vertices: List<FloatTuple>,
    private val indices: List<Short>
) {
    /**
     * Both ids stay null until uploadBuffers runs, and while null the bind methods skip that
     * buffer.
     */
    private var vertexBufferId: Int? = null
    private var indexBufferId: Int? = null

    /**
     * 创建并上传数据到OpenGL缓冲区.
     *
     * 将顶点坐标和UV坐标合并到同一个浮点数组中，一起上传到VBO.
     */
    fun uploadBuffers() {
        // Five floats per vertex, so four vertices need 20 floats; a tuple with fewer than five
        // values leaves the rest of its slot at 0.
        val floatSize = vertices.size * 5
        val buffer = FloatArray(floatSize)

        for (i in vertices.indices) {
            val offset = i * 5
            val values = vertices[i].values
            for (j in values.indices) {
                buffer[offset + j] = values[j]
            }
        }

        // The ids are kept so that the bind methods and deleteBuffers can use them later.
        vertexBufferId = GlUtil.uploadVertexBuffer(buffer)
        indexBufferId = GlUtil.uploadIndexBuffer(indices.toShortArray())
    }

    /**
     * 禁用顶点属性并解绑缓冲区.
     *
     * @param positionHandle 顶点着色器中位置属性的句柄
     * @param texCoordHandle 顶点着色器中纹理坐标属性的句柄
     */
    fun disableVertexAttributes(positionHandle: Int, texCoordHandle: Int) {
        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
    }

    /**
     * Single-attribute counterpart of disableVertexAttributes, matching bindPosition.
     */
    fun disableVertexAttribute(handle: Int) {
        GLES20.glDisableVertexAttribArray(handle)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
    }

    /**
     * 绑定缓冲区并配置顶点属性指针，每个顶点为5个float（3个位置 + 2个UV）.
     */
    fun bindPositionAndUv(positionHandle: Int, texCoordHandle: Int) {
        val vertexBuffer = vertexBufferId
        if (vertexBuffer != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer)
            GLES20.glEnableVertexAttribArray(positionHandle)
            // Stride is 5 floats, or 20 bytes, and offset 0 reads x, y and z.
            GLES20.glVertexAttribPointer(
                positionHandle,
                3,
                GLES20.GL_FLOAT,
                false,
                Float.SIZE_BYTES * 5,
                0
            )
            GLES20.glEnableVertexAttribArray(texCoordHandle)
            // UV starts 12 bytes in, right after the three position floats.
            GLES20.glVertexAttribPointer(
                texCoordHandle,
                2,
                GLES20.GL_FLOAT,
                false,
                Float.SIZE_BYTES * 5,
                Float.SIZE_BYTES * 3
            )
        }
        val indexBuffer = indexBufferId
        if (indexBuffer != null) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer)
        }
    }

    /**
     * Same layout as bindPositionAndUv, but only the position attribute is enabled, and the stride
     * steps over the UV floats.
     */
    fun bindPosition(positionHandle: Int) {
        val vertexBuffer = vertexBufferId
        if (vertexBuffer != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer)
            GLES20.glEnableVertexAttribArray(positionHandle)
            GLES20.glVertexAttribPointer(
                positionHandle,
                3,
                GLES20.GL_FLOAT,
                false,
                Float.SIZE_BYTES * 5,
                0
            )
        }
        val indexBuffer = indexBufferId
        if (indexBuffer != null) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer)
        }
    }

    /**
     * 获取顶点索引数.
     *
     * @return 索引总数，用于`glDrawElements`调用.
     */
    val indexCount: Int
        get() = indices.size

    /**
     * 删除顶点缓冲区对象.
     */
    fun deleteBuffers() {
        // Ids are reset to 0 rather than null, so a second call deletes name 0, which GL ignores,
        // and a later bind binds buffer 0.
        vertexBufferId?.let {
            GLES20.glDeleteBuffers(1, intArrayOf(it), 0)
            vertexBufferId = 0
        }
        indexBufferId?.let {
            GLES20.glDeleteBuffers(1, intArrayOf(it), 0)
            indexBufferId = 0
        }
    }

    /**
     * 工厂，用于创建常见的VertexMesh对象.
     *
     * 提供创建全屏四边形和三角形等常用几何形状的方法.
     */
    companion object FACTORY {
        /**
         * 创建全屏二维纹理的四边形网格.
         *
         * 该网格由两个三角形构成，覆盖整个屏幕区域，并包含适当的纹理坐标映射.
         *
         * @return 代表全屏四边形的VertexMesh实例.
         */
        fun create(): VertexMesh {
            // Positions span clip space from -1 to 1 with z at 0; UV runs from (0,0) at bottom
            // left to (1,1) at top right.
            val vertices = ArrayList<FloatTuple>()

            vertices.add(0, FloatTuple(-1f, -1f, 0f, 0f, 0f)) // 左下
            vertices.add(1, FloatTuple(1f, -1f, 0f, 1f, 0f))  // 右下
            vertices.add(2, FloatTuple(-1f, 1f, 0f, 0f, 1f))  // 左上
            vertices.add(3, FloatTuple(1f, 1f, 0f, 1f, 1f))   // 右上

            // Two triangles, 0-2-1 and 2-3-1, share the diagonal from vertex 1 to 2, and both wind
            // clockwise, so indexCount is 6.
            val indices = arrayListOf<Short>(0, 2, 1, 2, 3, 1)

            return VertexMesh(vertices, indices)
        }

        /**
         * 创建简单三角形网格.
         *
         * @return 代表三角形的VertexMesh实例.
         */
        fun createTriangle(): VertexMesh {
            val vertices = ArrayList<FloatTuple>()

            vertices.add(0, FloatTuple(-1f, -1f, 0f, 0f, 0f)) // 左下
            vertices.add(1, FloatTuple(1f, -1f, 0f, 1f, 0f))  // 右下
            vertices.add(2, FloatTuple(0f, 1f, 0f, 0.5f, 1f)) // 顶部

            // Indices 1-2-0 wind counterclockwise, unlike the quad's clockwise triangles, which
            // matters if face culling is enabled; the apex samples UV (0.5, 1).
            val indices = arrayListOf<Short>(1, 2, 0)

            return VertexMesh(vertices, indices)
        }
    }
}
