/*
 * Caches one enhance scene per sticker id, pairing the transition model with a scene wrapper and
 * its source sticker. prepareScene creates the entry on first use, points the engine at the
 * model's content, then gives the new scene the engine handle and builds it. Later calls only
 * repoint the engine. releaseScene and releaseAll release scenes and remove their entries.
 */
package unnamed

import android.util.Log
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.KuruSceneWrapper
import com.quavetia.stuckyi.data.sticker.StickerHelper
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.gl.drawer.TransitionDrawer
import com.quavetia.stuckyi.media.model.TransitionModel
import java.util.concurrent.ConcurrentHashMap

class EnhanceSceneCache {
    companion object {
        private const val TAG = "ee1"
    }

    /**
     * Keyed by model.stickerId. An entry's scene stays live until releaseScene or releaseAll.
     */
    private val enhanceDataMap = ConcurrentHashMap<Long, TransitionDrawer.TransitionEnhanceData>()

    // Points the engine's config and current sticker at the cached model's content.
    private fun buildEnhanceContent(model: TransitionModel, engine: KuruEngineWrapper) {
        // Throws if no entry exists for the id, so this must run only after prepareScene has
        // stored one.
        enhanceDataMap[model.stickerId]!!
            .model
            .buildByContent(
                { resourcePath, stickerInfo ->
                    engine.updateKuruConfig(stickerInfo, resourcePath)
                    engine.updateCurrentSticker(stickerInfo)
                },
                { _, stickerInfo ->
                    val stickerDirPath = StickerHelper.getStickerDirPath(stickerInfo.stickerId)
                    engine.updateKuruConfig(stickerInfo, stickerDirPath)
                    engine.updateCurrentSticker(stickerInfo)
                },
            )
    }

    fun getEnhanceEntry(model: TransitionModel): TransitionDrawer.TransitionEnhanceData? = enhanceDataMap[model.stickerId]

    fun hasEnhanceEntry(model: TransitionModel): Boolean = enhanceDataMap[model.stickerId] != null

    fun releaseAll() {
        // Each releaseScene call already removes its key, and clear then drops anything left.
        enhanceDataMap.keys.forEach { releaseScene(it) }
        enhanceDataMap.clear()
        Log.d(TAG, "releaseAll")
    }

    fun releaseScene(stickerId: Long) {
        // Ids with no entry are ignored.
        val data = enhanceDataMap[stickerId] ?: return
        data.scene.release()
        enhanceDataMap.remove(stickerId)
        Log.d(TAG, "releaseScene $stickerId")
    }

    fun prepareScene(
        model: TransitionModel,
        engine: KuruEngineWrapper,
    ) {
        if (enhanceDataMap[model.stickerId] == null) {
            enhanceDataMap[model.stickerId] =
                TransitionDrawer.TransitionEnhanceData(
                    model,
                    KuruSceneWrapper(),
                    model.source.sticker,
                )
            // The engine is configured for this content before the new scene receives its handle
            // and is built.
            buildEnhanceContent(model, engine)

            val newScene = enhanceDataMap[model.stickerId]!!.scene
            newScene.engineHandle = engine.kuruEngineHandle
            model.buildByContent(
                { resourceDir, stickerInfo ->
                    newScene.buildByContent(resourceDir, stickerInfo.items.firstOrNull() ?: StickerItem.NULL)
                },
                { resourceDirs, stickerInfo ->
                    newScene.buildByContents(resourceDirs, stickerInfo.items)
                },
            )
        } else {
            // For an existing entry, the cached model, not the passed one, drives the engine, and
            // the scene is not rebuilt.
            buildEnhanceContent(model, engine)
        }
    }
}
