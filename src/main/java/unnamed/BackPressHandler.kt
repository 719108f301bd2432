package unnamed

/**
 * A screen that takes the back key before its host. onBackPressed does the screen's own back
 * handling and returns whether the host may go on with its own back step; false stops it.
 */
interface BackPressHandler {
    fun onBackPressed(): Boolean
}
