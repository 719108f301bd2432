/*
 * Holds a vertex position plus texture coordinates u and v; both stay 0 with the three-argument
 * constructor.
 */
package unnamed

class Vertex(private var x: Float, private var y: Float, private var z: Float) {
    private var u = 0f
    private var v = 0f

    constructor(
        x: Float,
        y: Float,
        z: Float,
        u: Float,
        v: Float
    ) : this(x, y, z) {
        this.u = u
        this.v = v
    }

    val values: Array<Float>
        get() {
            // Built once on first read, so every later read returns that same array.
            if (cachedValues == null) {
                cachedValues = arrayOf(x, y, z, u, v)
            }
            return cachedValues!!
        }

    private var cachedValues: Array<Float>? = null
}
