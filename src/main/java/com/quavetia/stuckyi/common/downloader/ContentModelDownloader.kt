/*
 * Checks whether content models are already on local storage and reports the outcome as an Rx
 * Single; no download happens here. areAllDownloaded visits every model: a downloadable one counts
 * as ready only if its file exists and is non-empty, and any other one is handed to
 * isAssetAvailable, which always answers true. downloadModels returns Single.just(Unit) for a null
 * list or when every model is ready, and a Single error otherwise.
 */
package com.quavetia.stuckyi.common.downloader

import com.sensetime.stmobileapi.ContentModel
import unnamed.BuildFlavor
import io.reactivex.Single
import unnamed.StoragePaths
import java.io.File

class ContentModelDownloader {

    init {
        // The flavor checks are evaluated, their results are not used
        if (BuildFlavor.isGlobal) {
            BuildFlavor.isRelease
        } else {
            BuildFlavor.isRelease
        }
    }

    /**
     * Synchronized on the instance, so concurrent callers check one at a time. ready starts true
     * and turns false once any model is neither on disk nor available as an asset, so an empty
     * list yields true.
     */
    @Synchronized
    fun areAllDownloaded(contentModels: List<ContentModel>): Boolean {
        var ready = true

        contentModels.forEach { contentModel ->
            if (isDownloaded(contentModel)) {
                ready = true and ready
            } else {
                ready = isAssetAvailable(contentModel) and ready
            }
        }

        return ready
    }

    /**
     * The check runs when this method is called, not when the Single is subscribed.
     */
    fun downloadModels(models: List<ContentModel>?) : Single<Unit> {
        if(models == null) {
            return Single.just(Unit)
        }

        return if(areAllDownloaded(models)) {
            Single.just(Unit)
        } else {
            Single.error(Throwable("can't download contentModel"))
        }
    }


    /**
     * Non-downloadable models always count as downloaded, and a zero-length file counts as
     * missing.
     */
    fun isDownloaded(contentModel: ContentModel): Boolean =
        if (contentModel.isDownloadable) {
            val localData = File(getLocalPath(contentModel))
            localData.exists() && localData.length() > 0
        } else {
            true
        }

    private fun isAssetAvailable(contentModel: ContentModel): Boolean = true

    companion object PathResolver {
        fun getLocalPath(contentModel: ContentModel): String =
            if (contentModel.isDownloadable) {
                StoragePaths.contentModelPath + contentModel.resourceName
            } else {
                "asset://${contentModel.resourceName}"
            }
    }
}
