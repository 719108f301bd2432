/*
 * Callback interface for a media player's events; onPrepare gives the implementer a callback to
 * invoke with the prepared MediaPlayInfo.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo

interface MediaPlaybackListener {

    fun onRemove(hash: Int)

    fun onPlay(playInfo: MediaPlayInfo)

    fun onPrepare(playInfo: MediaPlayInfo, onComplete: (MediaPlayInfo) -> Unit)

    fun onLoading(isLoading: Boolean)

    fun onPlaylistChanged(playlist: List<MediaPlayInfo>)
}
