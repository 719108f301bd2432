package unnamed

/**
 * The four paints a SpanPaints keeps for a text span: fill, background mask, outline and shadow.
 */
enum class PaintType {
    FILL,
    MASK,
    OUTLINE,
    SHADOW
}
