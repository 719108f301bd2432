/*
 * Loads a BeautyOverview for one Location and Locale and mirrors it into the public OverviewCache.
 * loadOverview tries the repository's cache first, then its combined overview, then the locale's
 * assets. It moves to the next source only when the current one gives an empty overview or fails,
 * except that an asset-load error is not caught. Whatever comes out of the chain is reloaded into
 * cache and read back through findSelectedFaceShape.
 */
package com.fendezo.common.beauty

import android.content.Context
import androidx.annotation.Keep
import com.fendezo.common.beauty.domain.model.BeautyOverview
import com.fendezo.common.beauty.domain.model.FaceShape
import com.fendezo.common.beauty.domain.model.OverviewCache
import unnamed.BeautyContainerHelper
import unnamed.BeautyContainerHolder
import unnamed.BeautyFileSource
import unnamed.BeautyKuruHolder
import unnamed.BeautyOverviewRepository
import io.reactivex.Single
import unnamed.NoOpCallbacks
import io.reactivex.SingleSource

class BeautyManager(
    private val context: Context,
    private val location: Location
) {

    val cache = OverviewCache()

    init {
        // Constructed only for their side effects; no reference is kept.
        BeautyContainerHolder(cache)
        BeautyContainerHelper(cache, BeautyFileSource(context))
    }


    private val loader = BeautyOverviewRepository(context, location)

    private var config: NoOpCallbacks = NoOpCallbacks.getNoOp()

    init {
        // Runs after config's initializer because property initializers and init blocks execute in
        // source order; moving this block above config would not compile.
        BeautyKuruHolder(config)
    }

    companion object {

        private fun fetchIfEmpty(
            manager: BeautyManager,
            locale: Locale,
            overview: BeautyOverview
        ): SingleSource<BeautyOverview> {
            // The combined overview is fetched only when the cached one is empty; a failure there
            // becomes the shared empty instance, which sends the chain on to the asset load.
            return if (overview.isEmpty()) {
                manager.loader.loadCombinedOverview()
                    .onErrorReturnItem(BeautyOverview.instance)
                    .flatMap { loadLocaleIfEmpty(manager, locale, it) }
            } else {
                Single.just(overview)
            }
        }

        private fun loadLocaleIfEmpty(
            manager: BeautyManager,
            locale: Locale,
            overview: BeautyOverview
        ): SingleSource<BeautyOverview> {
            // Last fallback: the locale's assets. Errors here are not replaced, so they end the
            // Single returned by loadOverview.
            return if (overview.isEmpty()) {
                manager.loader.loadFromAssets(locale)
            } else {
                Single.just(overview)
            }
        }

        private fun updateCache(
            manager: BeautyManager,
            overview: BeautyOverview
        ): SingleSource<BeautyOverview> {
            // Replaces the whole cache contents, so the overview that ends the chain wins, even
            // when it is empty.
            manager.cache.reload(overview)
            return Single.just(overview)
        }
    }

    /**
     * Null until a non-empty overview is cached, or when no face shape has the default id; e.g.
     * defaultId 3 with shapes 1 and 2 gives null.
     */
    val findSelectedFaceShape: FaceShape?
        get() = cache.faceShapes.firstOrNull { it.id == cache.defaultFaceShapeId }

    /**
     * Example: the cache read fails, giving the empty instance; the combined overview returns
     * data, which is non-empty and passes through unchanged; the cache is reloaded with it.
     * Nothing runs until the Single is subscribed.
     */
    fun loadOverview(locale: Locale): Single<BeautyOverview> {
        return this.loader.loadFromCache(locale)
            .onErrorReturnItem(BeautyOverview.instance)
            .flatMap { fetchIfEmpty(this, locale, it) }
            .flatMap { updateCache(this, it) }
    }

    @Keep
    enum class Locale(val dirName: String) {
        DEFAULT("default"),
        CHINA("cn"),
        VIETNAM("vn"),
        JAPAN("jp"),
        INDIA("in"),
        INDONESIA("id"),
        THAI("th")
    }

    @Keep
    enum class Location(val jsonFileName: String, val makeupJsonName: String) {
        CAMERA("beauty_data.json", "makeup_data.json"),
        IMAGE_EDIT("beauty_data_image_edit.json", "makeup_data_edit.json"),
        VIDEO_EDIT("beauty_data_video_edit.json", "makeup_data_edit.json");
    }
}
