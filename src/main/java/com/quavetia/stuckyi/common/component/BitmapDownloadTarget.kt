/*
 * Saves a bitmap delivered by Glide to savePath and passes it to an optional callback.
 * onResourceReady first makes sure the parent directory and the file exist. It then starts an IO
 * coroutine that deletes the first file in that directory whose path contains
 * StoragePaths.pngSuffix and writes the bitmap with ImageUtils.saveBitmap.
 */
package com.quavetia.stuckyi.common.component

import android.graphics.Bitmap
import android.util.Log
import com.quavetia.plugin.media.codec.common.ImageUtils
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import com.bumptech.glide.request.target.SimpleTarget
import unnamed.StoragePaths
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.CoroutineScope

class BitmapDownloadTarget(width: Int, height: Int, val savePath: String, private val callback: ((Bitmap, String) -> Unit)?) : SimpleTarget<Bitmap>(width, height) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // A failure to create the directory or file is logged and the save is skipped; the callback
        // still gets the bitmap, which the holders show.
        val created = try {
            val file = File(savePath)
            // A savePath with no parent makes parentFile null here, which throws and lands in the
            // catch as a failed save.
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (!file.exists()) {
                file.createNewFile()
            }
            true
        } catch (e: Exception) {
            Log.d("error", "download bitmap error")
            false
        }
        if (created) {
            CoroutineScope(Dispatchers.IO).launch {
                File(savePath).parentFile?.listFiles()?.find { it.absolutePath.contains(StoragePaths.pngSuffix) }?.delete()
                ImageUtils.saveBitmap(resource, savePath)
            }
        }
        // Runs on the calling thread as soon as the coroutine is launched, so the file may not be
        // written yet when the callback fires.
        callback?.invoke(resource, savePath)
    }
}
