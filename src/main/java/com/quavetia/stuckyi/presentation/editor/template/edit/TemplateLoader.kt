package com.quavetia.stuckyi.presentation.editor.template.edit

import com.linecorp.kuru.KuruEngineWrapper
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.engine.gl.drawer.KuruMultiInputDrawerChain
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import kotlin.jvm.internal.Ref
import unnamed.AssetVersionProvider

/**
 * Layers are drawn in renderOrder order, and every completion callback reports success with true.
 */
class TemplateLoader {

    // Reports a successful load as soon as the trim is ready.
    private fun trimLoadedCallback(onLoaded: (Boolean) -> Unit): (Trim<*>) -> Unit = { _ ->
        onLoaded(true)
    }

    // Trim callback that intentionally does nothing.
    private val ignoreTrim: (Trim<*>) -> Unit = { _ -> }

    /**
     * sortedBy is stable, so layers with equal renderOrder keep their input order; the input list
     * is not changed.
     */
    private fun sortByRenderOrder(layers: List<LayerHolder>): List<LayerHolder> =
        layers.sortedBy { it.layer.renderOrder }

    /**
     * The Boolean argument is ignored, and a null wrapper makes this a no-op.
     */
    private val pipTrackTypeSetter: (KuruEngineWrapper?, Boolean) -> Unit = { wrapper, _ ->
        wrapper?.setStringPropertyConfig("trackType", KuruMultiInputDrawerChain.TrackType.PIP.kuruValue)
    }

    private val mainTrackTypeSetter: (KuruEngineWrapper?, Boolean) -> Unit = { wrapper, _ ->
        wrapper?.setStringPropertyConfig("trackType", KuruMultiInputDrawerChain.TrackType.MAIN.kuruValue)
    }

    private fun assetVersionLookup(provider: AssetVersionProvider): (Long) -> Int = provider::getAssetVersion

    // Applies the loaded trim to the text decoration; only non-fixed text is reported to the listener.
    private fun textTrimLoadedCallback(
        textItemRef: Ref.ObjectRef<DecorationTextItem>,
        displayObject: GLDisplayObject,
        trackHolder: TextTrackHolder,
        onLoaded: (Boolean) -> Unit
    ): (Trim<*>) -> Unit = { trim ->
        applyTextTrim(trim, textItemRef.element, displayObject)
        if (trackHolder.trackData.meta.fixedType == 0) {
            // Callers must pass a DecorationTrim here, or the cast throws. A null listener skips
            // the report, but onLoaded still runs.
            templateLoaderListener?.onTrimLoaded(trim as DecorationTrim)
        }
        onLoaded(true)
    }
}
