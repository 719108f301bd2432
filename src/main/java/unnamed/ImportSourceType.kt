/*
 * Enumerates four import source kinds: video, bridge and their replace variants.
 */
package unnamed

enum class ImportSourceType {
    VIDEO,
    BRIDGE,
    REPLACE_VIDEO,
    REPLACE_BRIDGE
}
