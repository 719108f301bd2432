/*
 * Returns the editor's media play infos whose cover flag is true, treating a null flag as false.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.MediaPlayInfo

class CoverMediaProvider(private val fragment: CoverFragment) : () -> List<MediaPlayInfo> {
    override fun invoke(): List<MediaPlayInfo> = fragment.editorViewModel.getMediaPlayInfos().filter { it.isCover == true }
}
