/*
 * Keeps one SceneHolder per integer id and rebuilds that holder's KuruSceneWrapper only when its
 * inputs change. prepareScene or updateScene passes a content path and sticker items to a holder.
 * updateItems then selects the items to show for the holder's intensity and compares their id
 * string and the path with the last build. When either differs, it releases the scene and rebuilds
 * it through buildScene. setIntensity marks a holder dirty so that the next updateItems reselects
 * its items; until that update runs, the scene keeps its old items.
 */
package unnamed

import android.util.Log
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.KuruSceneWrapper
import com.quavetia.stuckyi.data.sticker.DrawType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerHelper
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

class EffectSceneManager {
    companion object {
        private const val TAG = "qd1"
    }

    /**
     * Keeps the scene together with the inputs it was last built from, so updateItems can tell
     * whether a rebuild is needed; id appears only in log tags and messages.
     */
    class SceneHolder constructor(private val id: Int) {
        val isBackground: Boolean
            get() {
                return background
            }
        private var background = false
        var intensity: Double = 0.0
            private set
        var itemIds: String = ""
            private set
        var stickerId = 0L
            private set
        /**
         * Items the current scene was built from; they are reused when nothing is dirty, and an
         * empty queue forces a reselection.
         */
        val pendingItems: ConcurrentLinkedQueue<StickerItem> = ConcurrentLinkedQueue()
        var scene: KuruSceneWrapper = KuruSceneWrapper()
            private set
        /**
         * Set by setIntensity when the value changes, and consumed by the next updateItems.
         */
        private val dirty = AtomicBoolean(false)
        /**
         * Path the current scene was built with; it is empty until the first build and after
         * release, so the next non-empty path triggers a rebuild and applyFirstItem skips its
         * non-sync update.
         */
        private var contentPath: String = ""
        private val tag = "EffectSceneHolder_$id"

        /**
         * Clearing the path and items makes the next updateItems reselect and rebuild.
         */
        fun release() {
            Log.d(tag, "release")
            contentPath = ""
            pendingItems.clear()
            scene.release()
        }

        /**
         * Marks dirty only on a real change; setting 0.5 twice leaves the flag as the first call
         * left it.
         */
        fun setIntensity(h: Double) {
            if (intensity != h) {
                dirty.set(true)
            }
            intensity = h
        }

        /**
         * action runs before and action2 after a rebuild; neither runs when the scene is kept.
         */
        fun updateItems(
            contentPath: String, stickerItems: List<StickerItem>, engine: KuruEngineWrapper,
            action: ((KuruEngineWrapper, Boolean) -> Unit)?,
            action2: ((KuruEngineWrapper, Boolean) -> Unit)?
        ) {
            val validateItems: MutableList<StickerItem> = mutableListOf()
            // The first item's owner gives the sticker id; an empty list gives -1.
            val newStickerId = stickerItems.firstOrNull()?.owner?.stickerId ?: -1L
            // Reading and clearing in one step means an intensity change is consumed by a single
            // update, even one that ends with no items.
            val dirty = dirty.getAndSet(false)
            // Reselect when intensity changed, nothing was built yet or the sticker changed;
            // otherwise reuse the built items and report no change.
            val isNewItems = if (dirty || pendingItems.isEmpty() || newStickerId != stickerId) {
                // If the first given item shares its blend type with its owner's first item, the
                // owner's full list is passed to stickerItemsBySurfaceRatio; otherwise only the
                // given items are.
                val items =
                    if (stickerItems.firstOrNull()?.blendType == stickerItems.firstOrNull()?.owner?.items?.firstOrNull()?.blendType) stickerItems.firstOrNull()?.owner?.items
                        ?: stickerItems else stickerItems
                // The filter ensures items outside stickerItems never reach the scene.
                validateItems.addAll(
                    Sticker.stickerItemsBySurfaceRatio(items, intensity)
                        .filter { stickerItems.contains(it) }
                )

                val newItemIds = Sticker.stringItemIds(validateItems)
                // Only the id string decides isNewItems; a new sticker id with the same string
                // forces no rebuild by itself.
                val changed = itemIds != newItemIds
                itemIds = newItemIds
                stickerId = newStickerId

                changed
            } else {
                validateItems.addAll(pendingItems)
                false
            }

            // The old scene is left untouched; clearing pendingItems makes the next call reselect.
            if (validateItems.isEmpty()) {
                Log.e(tag, "SceneHolder no validateItems id:" + id)
                pendingItems.clear()
                return
            }
            // Runs before this.contentPath is updated, so on a fresh holder it does nothing and
            // buildScene applies the config instead.
            applyFirstItem(engine, validateItems, false)
            if (this.contentPath != contentPath || isNewItems) {
                background = validateItems.any { it.isBackgroundItem() }
                scene.release()
                buildScene(contentPath, validateItems, engine, action, action2)
                this.contentPath = contentPath
                // Stores the built items so that unchanged later calls can reuse them.
                pendingItems.clear()
                if (validateItems.isNotEmpty()) {
                    pendingItems.addAll(validateItems)
                }
            } else {
                background = validateItems.any { it.isBackgroundItem() }
            }
        }

        /**
         * Does nothing when contentPath is null; otherwise engine must be non-null because of the
         * !! dereference.
         */
        fun buildScene(
            contentPath: String?, stickerItems: List<StickerItem>, engine: KuruEngineWrapper?,
            action: ((KuruEngineWrapper, Boolean) -> Unit)?,
            action2: ((KuruEngineWrapper, Boolean) -> Unit)?
        ) {
            if (contentPath != null) {

                // Script-only items are built from the first item alone
                val shouldSync = stickerItems.all { it.drawType == DrawType.SCRIPT }

                // The new wrapper takes the engine handle before action runs and before any
                // content is built into it.
                scene = KuruSceneWrapper()
                scene.engineHandle = engine!!.kuruEngineHandle
                action?.invoke(engine, shouldSync)
                applyFirstItem(engine, stickerItems, true)

                // With shouldSync the list must be non-empty, since all() is true for an empty
                // list and first() would then throw.
                if (shouldSync) {
                    stickerItems.first().also {
                        val resourcePath =
                            StickerHelper.getResourcePath(
                                it,
                                it.resourceName,
                                contentPath.contains("preview")
                            )
                        scene.buildByContent(resourcePath, it)
                    }
                } else {
                    // Builds one resource path per item, in list order, and passes them to
                    // buildByContents together with the items.
                    stickerItems.map {
                        StickerHelper.getResourcePath(
                            it,
                            it.resourceName,
                            contentPath.contains("preview")
                        )
                    }.also {
                        scene.buildByContents(it, stickerItems)
                    }
                }
                // action2 receives the same shouldSync flag after the content is built.
                action2?.invoke(engine, shouldSync)
            }
        }

        /**
         * Pushes the first item's owner config and current sticker to the engine; with isSync
         * false this happens only if a content path is already stored. An empty list or a null
         * engine does nothing.
         */
        private fun applyFirstItem(
            engine: KuruEngineWrapper?,
            validateItems: List<StickerItem>,
            isSync: Boolean
        ) {
            if (isSync) {
                validateItems.firstOrNull()?.let {
                    engine?.updateKuruConfig(
                        it.owner,
                        StickerHelper.getStickerDirPath(it.owner.stickerId)
                    )
                    engine?.updateCurrentSticker(it.owner)
                }
            } else {
                if (contentPath?.isNotEmpty() == true) {
                    validateItems.firstOrNull()?.let {
                        engine?.updateKuruConfig(
                            it.owner,
                            StickerHelper.getStickerDirPath(it.owner.stickerId)
                        )
                        engine?.updateCurrentSticker(it.owner)
                    }
                }
            }
        }
    }

    /**
     * createHolder adds entries to this map and the release methods remove them.
     */
    private val sceneHolders: MutableMap<Int, SceneHolder> = mutableMapOf()

    fun getIntensity(id: Int): Double {
        val sceneHolder = sceneHolders[id] ?: return 0.0
        return sceneHolder.intensity
    }

    /**
     * Returns the intensity of the first holder matching both the sticker id and the id string, or
     * 0.0.
     */
    fun getIntensityForItems(stickerId: Long, itemIds: String): Double {
        return sceneHolders.values.find { it.stickerId == stickerId && it.itemIds == itemIds }?.intensity
            ?: 0.0
    }

    /**
     * All three values must match exactly, including the Double, so 0.5 does not match 0.50000001.
     */
    fun findSceneIdForItems(stickerId: Long, itemIds: String, intensity: Double): Int? {
        return sceneHolders.entries.find { it.value.stickerId == stickerId && it.value.itemIds == itemIds && it.value.intensity == intensity }?.key
    }

    fun hasBackground(id: Int): Boolean {
        val sceneHolder = sceneHolders[id] ?: return false
        return sceneHolder.isBackground
    }

    /**
     * Creates the holder if it is missing, whereas setIntensity(id, h) ignores unknown ids.
     */
    fun setOrCreateIntensity(id: Int, h: Double) {
        (sceneHolders[id] ?: createHolder(id)).setIntensity(h)
    }

    /**
     * Setting the intensity before updateItems makes a changed value count as dirty within this
     * same update.
     */
    fun prepareScene(
        id: Int, trim: KuruSceneTrim, h: Double, engine: KuruEngineWrapper,
        before: ((KuruEngineWrapper, Boolean) -> Unit)?,
        after: ((KuruEngineWrapper, Boolean) -> Unit)?
    ) {
        val sceneHolder = sceneHolders[id] ?: createHolder(id)
        sceneHolder.apply {
            setIntensity(h)
            updateItems(
                trim.source.contentPath, trim.source.stickerItems,
                engine, before, after
            )
        }
    }

    fun releaseScene(id: Int) {
        sceneHolders[id]?.release()
        sceneHolders.remove(id)
        Log.d(TAG, "release $id")
    }

    /**
     * Releases each holder while iterating, then empties the map in one step.
     */
    fun releaseAll() {
        sceneHolders.iterator().apply {
            while (hasNext()) {
                val (key, sceneHolder) = next()
                sceneHolder.release()
                Log.d(TAG, "release $key")
            }
        }
        sceneHolders.clear()
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException while the map shrinks
     * during the loop.
     */
    fun releaseMatching(stickerId: Long, intensity: Double) {
        val iterator = sceneHolders.iterator()
        while (iterator.hasNext()) {
            val (_, sceneHolder) = iterator.next()
            if (sceneHolder.stickerId == stickerId && sceneHolder.intensity == intensity) {
                sceneHolder.release(); iterator.remove()
            }
        }
    }

    fun getScene(id: Int) = sceneHolders[id]?.scene

    /**
     * Unknown ids are ignored; unlike prepareScene, this neither creates a holder nor changes the
     * intensity.
     */
    fun updateScene(
        id: Int,
        contentPath: String,
        stickerItems: List<StickerItem>,
        engine: KuruEngineWrapper,
        before: ((KuruEngineWrapper, Boolean) -> Unit)?,
        after: ((KuruEngineWrapper, Boolean) -> Unit)?
    ) {
        sceneHolders[id]?.apply {
            updateItems(contentPath, stickerItems, engine, before, after)
        }
    }

    /**
     * Returns a copied list, or null for an unknown id.
     */
    fun getPendingItems(id:Int): List<StickerItem>? {
        return sceneHolders[id]?.pendingItems?.toList()
    }

    fun setIntensity(id: Int, h: Double) {
        sceneHolders[id]?.setIntensity(h)
    }

    private fun createHolder(id: Int) = SceneHolder(id).also {
        sceneHolders[id] = it
    }
}
