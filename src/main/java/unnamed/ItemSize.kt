/*
 * Two size variants, NORMAL and SMALL, with no behaviour of their own.
 */
package unnamed

enum class ItemSize {
    NORMAL, SMALL
}
