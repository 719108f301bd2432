/*
 * Keeps FrameLayer objects by string key. get and remove throw RuntimeException for a missing key,
 * so callers check contains first. put overwrites any layer already stored under that key, and
 * only clear and removeAndRelease call release.
 */
package com.quavetia.plugin.media.model.component

import com.quavetia.plugin.media.model.component.impl.SurfaceTrim
import unnamed.FrameLayer
import unnamed.FrameRenderer

class DrawerChainStore {

    companion object {
        val surfaceOutputChainFactory = object : DrawerChainFactory<FrameRenderer, SurfaceTrim.Source> {
            override fun create(index: Int, trim: Trim<*>, source: SurfaceTrim.Source): FrameRenderer {
                // Ignores index and trim; only the source's fillMode and Int.MAX_VALUE reach the
                // renderer.
                return FrameRenderer(Int.MAX_VALUE, source.fillMode)
            }
        }
    }

    private val map = HashMap<String, FrameLayer>()

    fun clear() {
        map.values.forEach {
            it.release()
        }
        map.clear()
    }

    operator fun contains(key: String): Boolean = map.containsKey(key)

    fun get(key: String): FrameLayer {
        return map[key] ?: throw RuntimeException("drawerChainStore has no chain. key is $key")
    }

    fun put(key: String, chain: FrameLayer) {
        map.put(key, chain)
    }

    fun remove(key: String): FrameLayer =
        map.remove(key) ?: throw RuntimeException("drawerChainStore has no chain. key is $key")

    fun removeAndRelease(key: String): FrameLayer =
        remove(key).apply {
            release()
        }

}
