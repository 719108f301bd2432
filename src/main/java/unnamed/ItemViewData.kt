package unnamed

/**
 * A row of the audio lists (a sound of the store list, a sound placed on the timeline). The
 * lists tell the kinds apart by their classes; the type only marks them.
 */
interface ItemViewData
