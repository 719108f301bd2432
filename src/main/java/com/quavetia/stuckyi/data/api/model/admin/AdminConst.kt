/*
 * Builds the admin directory paths under the app's first external files directory, each evaluated
 * once when the object is first used.
 */
package com.quavetia.stuckyi.data.api.model.admin

import androidx.core.content.ContextCompat
import com.quavetia.stuckyi.StuckyiApplication

object AdminConst {
    val baseDirPath =
        ContextCompat.getExternalFilesDirs(StuckyiApplication.context, null)[0].absolutePath + "/admin"
    val tempDirPath = "$baseDirPath/temp"
    val stickerDownloadDirPath = "$baseDirPath/sticker"
    val thumbnailDirPath = "$baseDirPath/thumbnail"
}
