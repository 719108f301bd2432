/*
 * Lists the overlay kinds; declaration order fixes each constant's ordinal.
 */
package unnamed

enum class OverlayType {
    EFFECT,
    TEXT,
    STICKER,
    GIPHY,
    MOSAIC,
    SOUND,
    PIP
}
