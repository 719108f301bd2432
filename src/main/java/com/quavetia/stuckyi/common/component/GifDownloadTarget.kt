/*
 * Saves a GIF delivered by Glide to savePath and reports it back on the main thread. After making
 * sure the directory and file exist, an IO coroutine deletes the first file in that directory
 * whose path contains StoragePaths.gifSuffix. It then writes the GIF with
 * BufferFileWriter.saveToFile and only after that posts the callback on Dispatchers.Main.
 */
package com.quavetia.stuckyi.common.component

import android.util.Log
import com.quavetia.plugin.media.codec.common.BufferFileWriter
import java.io.File
import kotlinx.coroutines.launch
import com.bumptech.glide.load.resource.gif.GifDrawable
import kotlinx.coroutines.Dispatchers
import com.bumptech.glide.request.target.SimpleTarget
import unnamed.StoragePaths
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.CoroutineScope

class GifDownloadTarget(width: Int, height: Int, private val savePath: String, val callback: ((GifDrawable, String) -> Unit)?) : SimpleTarget<GifDrawable>(width, height) {

    override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
        try {
            val file = File(savePath)
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: Exception) {
            Log.d("error", "download gif error")
        } finally {
            // Because this is in finally, the write and the callback run even when creating the
            // directory or file threw.
            CoroutineScope(Dispatchers.IO).launch {
                File(savePath).parentFile?.listFiles()?.find { it.absolutePath.contains(StoragePaths.gifSuffix) }?.delete()
                BufferFileWriter.saveToFile(resource, savePath)
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.invoke(
                        resource,
                        savePath,
                    )
                }
            }
        }
    }
}
