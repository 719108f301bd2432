package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.StuckyiApplication

/**
 * Which layer an effect is drawn on: fitted to the media, filling the surface, fitted to one PiP
 * (mediaHashId names it), after the PiPs or after the text.
 */
@Keep
data class EffectDrawAnchor(
    var effectDrawLayerType: EffectDrawLayerType,
    var mediaHashId: Int? = null,
) {
    @Keep
    enum class EffectDrawLayerType {
        MEDIA_FIT,
        MEDIA_FILL,
        PIP_FIT,
        AFTER_PIP,
        AFTER_TEXT,
    }

    fun isMedia(): Boolean =
        effectDrawLayerType == EffectDrawLayerType.MEDIA_FIT || effectDrawLayerType == EffectDrawLayerType.MEDIA_FILL

    fun isDecoderDrawable(): Boolean = effectDrawLayerType == EffectDrawLayerType.MEDIA_FIT

    fun isDrawOnSurface(): Boolean = effectDrawLayerType == EffectDrawLayerType.MEDIA_FILL

    fun isPipDrawable(): Boolean = effectDrawLayerType == EffectDrawLayerType.PIP_FIT

    fun isAfterPip(): Boolean = effectDrawLayerType == EffectDrawLayerType.AFTER_PIP

    fun isAfterText(): Boolean = effectDrawLayerType == EffectDrawLayerType.AFTER_TEXT

    /**
     * A layer fitted to a media or a PiP is cut to that frame.
     */
    fun cropApplied(): Boolean =
        effectDrawLayerType == EffectDrawLayerType.MEDIA_FIT || effectDrawLayerType == EffectDrawLayerType.PIP_FIT

    companion object {
        /**
         * An effect that tracks faces is fitted to the media; any other fills the surface.
         */
        fun defaultLayerType(needDetection: Boolean): EffectDrawLayerType =
            if (needDetection) EffectDrawLayerType.MEDIA_FIT else EffectDrawLayerType.MEDIA_FILL
    }
}

/**
 * Drawing order of the layers, bottom first: the media (fit or fill), a PiP, after the PiPs, after
 * the text. Effects on the same layer compare by their anchors' layerHierarchy instead.
 */
val EffectDrawAnchor.EffectDrawLayerType.layerOrder: Int
    get() = when (this) {
        EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT, EffectDrawAnchor.EffectDrawLayerType.MEDIA_FILL -> 0
        EffectDrawAnchor.EffectDrawLayerType.PIP_FIT -> 1
        EffectDrawAnchor.EffectDrawLayerType.AFTER_PIP -> 2
        EffectDrawAnchor.EffectDrawLayerType.AFTER_TEXT -> 3
    }

/**
 * The short name of the layer, shown on an effect's clip in the timeline.
 */
val EffectDrawAnchor.EffectDrawLayerType.viewName: String
    get() = when (this) {
        EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT -> StuckyiApplication.appContext().getString(R.string.fit_btn)
        EffectDrawAnchor.EffectDrawLayerType.MEDIA_FILL -> StuckyiApplication.appContext().getString(R.string.fill_btn)
        EffectDrawAnchor.EffectDrawLayerType.PIP_FIT -> StuckyiApplication.appContext().getString(R.string.pip_btn)
        EffectDrawAnchor.EffectDrawLayerType.AFTER_PIP -> "After PIP"
        EffectDrawAnchor.EffectDrawLayerType.AFTER_TEXT -> "After text"
    }
