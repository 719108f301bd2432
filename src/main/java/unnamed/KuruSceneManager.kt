/*
 * Keeps one Kuru scene per TextCollageData id and a ShaderDrawer made on first request.
 * prepareScene registers a model the first time its id appears, gives it a new scene tied to the
 * engine handle, and builds the scene from the script item. Later calls for that id reuse the
 * stored scene and only reapply the sticker. releaseScene frees one scene and its entry;
 * releaseAll frees them all and then the drawer.
 */
package unnamed

import android.util.Log
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.KuruSceneWrapper
import com.quavetia.stuckyi.data.sticker.StickerHelper
import com.quavetia.stuckyi.engine.gl.drawer.ShaderDrawer
import java.util.concurrent.ConcurrentHashMap

class KuruSceneManager {
    private var drawer: ShaderDrawer? = null
    private val enhanceDataMap = ConcurrentHashMap<Int, TextCollageData>()

    private fun applySticker(ae: TextCollageData, wrapper: KuruEngineWrapper) {
        // Reads the stored entry for ae's id, so ae must already be in the map or the !! throws.
        // Asset names are passed as they are; other stickers go by their directory.
        enhanceDataMap[ae.id]!!.scriptItem?.let {
            if (it.resourceName.startsWith("asset://"))
                wrapper.updateKuruConfig(it.owner, it.resourceName)
            else
                wrapper.updateKuruConfig(it.owner, StickerHelper.getStickerDirPath(it.owner.stickerId))
            wrapper.updateCurrentSticker(it.owner)
        }
    }

    fun getDrawer(): ShaderDrawer {
        if (drawer == null) {
            drawer = ShaderDrawer(false)
        }
        return drawer!!
    }

    fun releaseAll() {
        for (key in enhanceDataMap.keys) {
            releaseScene(key)
        }
        enhanceDataMap.clear()
        Log.d(TAG, "releaseAll")
        drawer?.release()
        drawer = null
    }

    fun releaseScene(id: Int) {
        val ae = enhanceDataMap[id] ?: return
        ae.kuruScene?.release()
        enhanceDataMap.remove(id)
        Log.d(TAG, "releaseScene $id")
    }

    fun prepareScene(model: TextCollageData, engine: KuruEngineWrapper): Boolean {
        if (enhanceDataMap[model.id] == null) {
            // The caller's model itself becomes the stored entry, so it and the map share one
            // kuruScene.
            enhanceDataMap[model.id] = model.also {
                it.kuruScene = KuruSceneWrapper()
            }
            applySticker(model, engine)
            val wrapper = enhanceDataMap[model.id]!!.kuruScene
            wrapper!!.engineHandle = engine.kuruEngineHandle

            val scriptItem = enhanceDataMap[model.id]!!.scriptItem
            // With no script item, the new scene is released and the id removed, so a later call
            // starts over.
            if (scriptItem == null) {
                Log.e(TAG, "no collage script item")
                releaseScene(model.id)
                return false
            }

            // Content path is the asset name itself, or else the sticker directory, "/", then the resource name.
            wrapper.buildByContent(
                if (scriptItem.resourceName.startsWith("asset://")) scriptItem.resourceName
                else StickerHelper.getStickerDirPath(scriptItem.owner.stickerId) + "/" + scriptItem.resourceName,
                scriptItem
            )
            model.kuruScene = enhanceDataMap[model.id]?.kuruScene
        } else {
            // For a known id, the caller's model takes the stored scene, but the map still holds
            // the first model registered.
            model.kuruScene = enhanceDataMap[model.id]?.kuruScene
            applySticker(model, engine)
        }
        return true
    }

    companion object {
        private const val TAG = "be1"
    }
}
