package unnamed

/**
 * How the sub menu list lays out its items: TypeA spreads a short list evenly over the list width,
 * TypeB keeps each item at its own width and lets a longer list scroll.
 */
object SubMenuItemLayout {

    enum class Type {
        TypeA,
        TypeB;

        companion object {
            // Up to this many items share the list width.
            private const val MAX_SPREAD_COUNT = 5

            fun fromCount(count: Int): Type = if (count <= MAX_SPREAD_COUNT) TypeA else TypeB
        }
    }
}
