/*
 * Makes sure named zip resources are unpacked under StoragePaths.resourceModelPath, downloading
 * the missing ones synchronously on the calling thread. ensureAll maps each name to a directory by
 * removing ".zip". A directory with entries, or a non-empty file, counts as ready. Otherwise
 * ModelUnzipTask runs, and the directory is checked again afterwards. downloadResources turns the
 * combined result into a Single.
 */
package com.quavetia.stuckyi.common.downloader

import unnamed.BuildFlavor
import io.reactivex.Single
import unnamed.StoragePaths
import java.io.File

class ResourceModelDownloader {

    /**
     * Chosen from the two BuildFlavor flags; each resource is fetched as baseUrl/resourceName.
     */
    private val baseUrl: String =
        if(BuildFlavor.isGlobal) {
            if (BuildFlavor.isRelease) "https://qa-static.global.example/app_resources" else "https://static.global.example/app_resources"
        }
        else {
            if (BuildFlavor.isRelease) "https://qa-static.domestic.example/app_resources" else "https://static.domestic.example/app_resources"
        }

    /**
     * Synchronized, so two callers on one instance can't empty and refill the same directory at
     * once. downloadModel is evaluated before `and`, so every missing resource is attempted even
     * after an earlier one fails.
     */
    @Synchronized
    private fun ensureAll(resources: List<String>): Boolean {
        var ready = true

        resources.forEach { resourceName ->
            val modelPath =
                StoragePaths.resourceModelPath +
                        "/" +
                        stripZipSuffix(resourceName)
            val resourcePath = File(modelPath).path
            if (isFileReady(resourcePath)) {
                ready = true and ready
            } else {
                ready = downloadModel(resourceName) and ready
            }
        }

        return ready
    }

    private fun downloadModel(resourceName: String): Boolean {
        val resourceUrl = "$baseUrl/$resourceName"

        val zipFile = File(StoragePaths.resourceModelPath + "/${resourceName}")
        // For "stickers.zip" the archive goes to resourceModelPath/stickers.zip and is extracted
        // into resourceModelPath/stickers; the archive sits beside the directory, so the task's
        // emptying of modelFile doesn't touch it.
        val modelFile = File(StoragePaths.resourceModelPath + "/${stripZipSuffix(resourceName)}")

        (ModelUnzipTask(resourceUrl, modelFile, zipFile)).run()

        val resourcePath = modelFile.path
        return isFileReady(resourcePath)
    }

    private fun stripZipSuffix(resourceName: String): String {
        // Every occurrence is removed, not just a trailing one: "a.zip" becomes "a", and
        // "a.zip.b.zip" becomes "a.b".
        return resourceName.replace(".zip", "")
    }

    /**
     * Ready means the path exists and, for a directory, it has entries; otherwise File.length() is above zero.
     */
    private fun isFileReady(path: String): Boolean {
        val file = File(path)
        return file.exists() && (if (file.isDirectory) !file.listFiles().isNullOrEmpty() else file.length() > 0)
    }

    /**
     * A null list succeeds without any check, and an empty list also succeeds because ensureAll
     * returns true. Downloads happen here, before the Single is built, not on subscription.
     */
    fun downloadResources(resources: List<String>?) : Single<Unit> {
        if(resources == null) {
            return Single.just(Unit)
        }

        return if(ensureAll(resources)) {
            Single.just(Unit)
        } else {
            Single.error(Throwable("can't download resourceModel"))
        }
    }
}
