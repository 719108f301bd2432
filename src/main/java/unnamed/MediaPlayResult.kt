package unnamed

/**
 * The outcome of playing a stock (bridge) clip's preview in the picker: which clip, and whether it
 * could be played.
 */
class MediaPlayResult(val bridgeId: Long, val isSuccess: Boolean)
