/*
 * Decides whether the video at a path can be decoded. It returns false only when the MIME type is
 * HEVC or unreadable and the fragment's decoder factory reports no HEVC support. Any other type
 * passes.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.model.FileUri
import unnamed.CoroutineContextHolder

class HevcSupportCheck(
    private val path: String,
    private val fragment: TemplateFragment
) {
    suspend operator fun CoroutineContextHolder.invoke(): Boolean {
        // An unknown MIME type is treated as HEVC
        val mimeType = MediaCodecHelper.getVideoMimeType(FileUri.getOrCreate(path).uri) ?: "video/hevc"

        return if (mimeType == "video/hevc") {
            fragment.decoderSelectFactory.isHevcSupported()
        } else true
    }
}
