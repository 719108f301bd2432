package unnamed

/**
 * One vertex of a mesh: its floats in order (x, y, z, u, v).
 */
class FloatTuple(vararg val values: Float)
