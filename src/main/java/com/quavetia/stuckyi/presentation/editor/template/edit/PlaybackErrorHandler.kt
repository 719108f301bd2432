/*
 * Player error callback for one template item and its url. Source and remote errors show the
 * loading state, then ask the fragment to cache the video. A callback hides the loading state
 * again. Every other error type is ignored.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.google.android.exoplayer2.ExoPlaybackException
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem

class PlaybackErrorHandler(
    private val fragment: TemplateFragment,
    private val item: TemplateViewItem,
    private val url: String
) : (ExoPlaybackException) -> Unit {
    override fun invoke(exoPlaybackException: ExoPlaybackException) {
        onPlaybackError(exoPlaybackException)
    }

    // Source and remote errors retry playback from a cached copy of the video
    private fun onPlaybackError(exoPlaybackException: ExoPlaybackException) {
        if (exoPlaybackException.type == ExoPlaybackException.TYPE_SOURCE ||
            exoPlaybackException.type == ExoPlaybackException.TYPE_REMOTE
        ) {
            // The loading state is shown first so it covers the cache wait until
            // HideLoadingAndThumbnailRef clears it.
            fragment.showLoadingAndThumbnail()
            fragment.cacheVideo(item, url, HideLoadingAndThumbnailRef(fragment))
        }
    }
}
