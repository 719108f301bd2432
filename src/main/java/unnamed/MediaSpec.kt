package unnamed

/**
 * The kind of media a decoded frame came from; a frame records it, and nothing reads it yet, so
 * no kinds are named.
 */
object MediaSpec {
    enum class SpecKind
}
