/*
 * Playback contract whose position and duration queries may return null.
 */
package unnamed

interface Player2 {
    fun start()
    fun getCurrentPosition(): Int?
    fun isPlaying(): Boolean
    fun getDuration(): Int?
    fun release()
}
