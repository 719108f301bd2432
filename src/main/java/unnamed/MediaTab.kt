package unnamed

/**
 * One tab of the media picker's pager: its own media list (or, when a clip is being replaced, the
 * replace list) and the stock (bridge) list.
 */
class MediaTab(val type: MediaTabType)

enum class MediaTabType {
    VIDEO,
    REPLACE_VIDEO,
    BRIDGE
}
