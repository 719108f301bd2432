/*
 * Describes one selectable transition, backed either by a local transition type or by a remote
 * sticker. The two factories set resourceType and pick fallbacks for fields that are missing.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.api.model.StickerV2View

@Keep
data class TransitionView(
    val resourceType: TransitionResourceType,
    val name: String,
    val stickerId: Long,
    val thumbnailResId: Int? = null,
    val localType: TransitionTrim.TransitionType? = null,
    val stickerView: StickerV2View? = null
) {
    companion object {
        fun createLocal(localType: TransitionTrim.TransitionType, view: StickerV2View? = null): TransitionView {
            // The name comes from the view first, then the type's string resource. If the string
            // lookup throws, it falls back to the enum constant name.
            val name = view?.name ?: runCatching { StuckyiApplication.getContext().getString(localType.nameResId) }.getOrElse {
                it.printStackTrace()
                localType.name
            }
            return TransitionView(
                TransitionResourceType.LOCAL,
                name,
                view?.stickerId ?: localType.localStickerId ?: -1,
                localType.iconId,
                localType,
                view
            )
        }

        /**
         * A missing name becomes "" and a missing id becomes -1. No thumbnail or localType is set.
         */
        fun createRemote(stickerView: StickerV2View): TransitionView {
            return TransitionView(
                TransitionResourceType.REMOTE,
                stickerView.name ?: "",
                stickerView.stickerId ?: -1,
                stickerView = stickerView
            )
        }
    }
}
