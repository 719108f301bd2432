/*
 * Maps sticker resource names to paths under each sticker's storage root, renames extracted image
 * files' extensions, and writes a minimal one-item JSON for local stickers.
 * `getResourcePath(StickerItem…)` decides where a resource lives and whether its `.tex` form
 * exists. `getConvertExtDirPath` collects those paths for `renameImageRecursively`, which switches
 * from stripping `.png` to converting `.png`/`.jpg` once it reaches one of them.
 * `renameStickerResourceExtension` runs two rename passes whose order matters. Asset checks pass
 * straight through to `AssetHelper`.
 */
package com.quavetia.stuckyi.data.sticker

import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.linecorp.kuru.utils.AssetHelper
import java.io.File
import java.util.Locale
import unnamed.AppFilesDir
import unnamed.FileUtils2
import unnamed.StoragePaths

class StickerHelper {

    /**
     * Mode used by `renameImageRecursively`: `REMOVE_PNG_EXT` strips `.png`, while any other value
     * given to it renames `.png` to `.tex` and `.jpg` to `.jte`.
     */
    enum class RenameType {
        REMOVE_PNG_EXT, CONVERT_PNG_TO_TEX, CONVERT_JPG_TO_JTE, ADD_PNG_EXT
    }

    companion object {
        const val MP4 = ".mp4"
        const val ZIP = ".zip"
        const val PNG = ".png"
        const val PNG_REPLACED = ""
        const val TEX = ".tex"
        const val JTE = ".jte"
        const val JPG = ".jpg"

        /**
         * Computed once, when the companion object is first initialized, and kept with a trailing
         * slash.
         */
        private val kuruInternalDirPath: String = AppFilesDir.get().path + "/kuru/"

        @JvmStatic
        fun isAsset(path: String) = AssetHelper.isAsset(path)

        @JvmStatic
        fun getAssetPath(path: String) = AssetHelper.getAssetPath(path)

        fun getStickerDirPath(stickerId: Long) = StoragePaths.firstStickerFilePath(stickerId)

        /**
         * Strips one trailing `.png` without checking for a `.tex` file, so "a.png" becomes
         * "<stickerDir>/a"; unlike the item overload, it never uses the special filter root or a
         * sub-directory.
         */
        fun getResourcePath(s: Sticker, name: String): String {
            var fixedName = name
            if (fixedName.endsWith(PNG)) {
                fixedName = fixedName.substring(0, fixedName.length - PNG.length)
            }
            return String.format(Locale.US, "%s/%s", StoragePaths.firstStickerFilePath(s.stickerId), fixedName)
        }

        fun getLutAssetUrlPath(lutResource: String): String =
            "asset://lut/$lutResource"

        @JvmStatic
        fun getResourcePath(
            item: StickerItem,
            name: String,
            isStickerPreview: Boolean = false
        ): String {
            // An empty name short-circuits to an empty path rather than the root directory.
            if (name.isEmpty()) return ""
            var fixedResourcePath = name

            val subDirPath = StringBuilder()
            // A sub-directory is added only for directory resources whose draw type is text or
            // caption; it is the item's `resourceName` minus any `.zip`, so "font.zip" gives
            // "/font".
            if (item.isDirResource() && (item.drawType.isText() || item.drawType.isCaption())) {
                if (item.resourceName.endsWith(ZIP)) {
                    subDirPath.append('/').append(item.resourceName.substring(0, item.resourceName.length - ZIP.length))
                } else {
                    subDirPath.append('/').append(item.resourceName)
                }
            }

            // Special-filter owners resolve against the filter root instead of the sticker root,
            // and this also applies to the `.tex` existence check below.
            val rootDir = if (item.owner.specialFilter) {
                StoragePaths.firstFilterV2File(item.owner.stickerId)
            } else {
                StoragePaths.firstStickerFilePath(item.owner.stickerId)
            }

            // `.png` files may already have been renamed by `renameImageRecursively`, either to
            // bare names or to `.tex`, so the `.tex` file is probed and, when it exists, "a.png"
            // resolves to "a.tex", otherwise to "a".
            if (fixedResourcePath.endsWith(PNG)) {
                /* possible existing .tex for .png file */
                fixedResourcePath = fixedResourcePath.substring(0, fixedResourcePath.length - PNG.length)
                val resourceAbsolutePath = String.format(
                    Locale.US, "%s/%s/%s%s",
                    rootDir,
                    subDirPath.toString(),
                    fixedResourcePath, TEX
                )
                val f = File(resourceAbsolutePath)
                fixedResourcePath = if (f.exists()) {
                    "$fixedResourcePath$TEX"
                } else {
                    fixedResourcePath
                }
            } else if (fixedResourcePath.endsWith(ZIP)) {
                fixedResourcePath = fixedResourcePath.substring(0, fixedResourcePath.length - ZIP.length)
            }
            // With rootDir "R", subDir "/font" and name "a", preview gives "R//preview/font/a" and
            // non-preview gives "R/font/a"; with no subDir the latter is "R/a".
            val path = if (isStickerPreview) {
                String.format(
                    Locale.US,
                    "%s/%s%s/%s",
                    rootDir,
                    "/preview",
                    subDirPath.toString(),
                    fixedResourcePath
                )
            } else {
                String.format(
                    Locale.US,
                    "%s%s/%s",
                    rootDir,
                    subDirPath.toString(),
                    fixedResourcePath
                )
            }
            return path
        }

        /**
         * Only `REMOVE_PNG_EXT` yields paths, those of convertable items with a non-empty resource
         * name; every other type returns an empty list.
         */
        fun getConvertExtDirPath(sticker: Sticker, type: RenameType): ArrayList<String> {
            val ret = arrayListOf<String>()

            when (type) {
                RenameType.REMOVE_PNG_EXT -> {
                    sticker.items.forEach {
                        if (it.drawType.isResourceConvertable() && !TextUtils.isEmpty(it.resourceName)) {
                            val srcDirPath = getResourcePath(it, it.resourceName, false)
                            srcDirPath?.let { path -> ret.add(path) }
                        }
                    }
                }
                else -> {
                    /* Nothing */
                }
            }
            return ret
        }

        /**
         * Walks the tree depth-first; when a directory's absolute path equals one of
         * `convertDirPaths` exactly, that directory and its whole subtree switch to `.tex` or
         * `.jte` conversion, chosen by `convertJpg`.
         */
        fun renameImageRecursively(dir: File, type: RenameType, convertDirPaths: List<String>, convertJpg: Boolean) {
            val isRootTex: Boolean = convertDirPaths.contains(dir.absolutePath)
            var newType: RenameType = type
            if (isRootTex) {
                newType = if (!convertJpg) {
                    RenameType.CONVERT_PNG_TO_TEX
                } else {
                    RenameType.CONVERT_JPG_TO_JTE
                }
            }

            // `listFiles` returns null for a non-directory or an I/O error, in which case nothing
            // happens; `renameTo` failures are ignored.
            dir.listFiles()?.forEach {
                if (it.isDirectory) {
                    renameImageRecursively(it, newType, convertDirPaths, convertJpg)
                } else {
                    // In strip mode only `.png` files are touched; `.jpg` files keep their names.
                    if (newType == RenameType.REMOVE_PNG_EXT) {
                        if (it.name.endsWith(PNG)) {
                            val newFilePath = it.absolutePath.substring(0, it.absolutePath.length - PNG.length)
                            it.renameTo(File(newFilePath))
                        }
                    } else if (it.name.endsWith(PNG)) {
                        val newFilePath = it.absolutePath.substring(0, it.absolutePath.length - PNG.length) + TEX
                        it.renameTo(File(newFilePath))
                    } else if (it.name.endsWith(JPG)) {
                        val newFilePath = it.absolutePath.substring(0, it.absolutePath.length - JPG.length) + JTE
                        it.renameTo(File(newFilePath))
                    }
                }
            }
        }

        /**
         * The first pass converts `.png` to `.tex` inside convertable item paths and strips `.png`
         * everywhere else. The second pass gets an empty path list, so it runs in `.jpg`-to-`.jte`
         * mode over the whole tree. By then no `.png` remains if the renames succeeded, so only
         * JPGs change. Reversing the order would turn every PNG into `.tex`.
         */
        fun renameStickerResourceExtension(sticker: Sticker) {
            val file = File(StoragePaths.firstStickerFilePath(sticker.stickerId).toString())

            /* Convert Tex First */
            var type = RenameType.REMOVE_PNG_EXT
            renameImageRecursively(file, type, getConvertExtDirPath(sticker, type), false)
            renameImageRecursively(file, RenameType.CONVERT_JPG_TO_JTE, getConvertExtDirPath(sticker, RenameType.CONVERT_JPG_TO_JTE), true)

        }

        /**
         * Produces pretty-printed {"result":{…}} holding one always-drawn `BACKGROUND` sequence
         * item. `fps` is omitted when null. `scale` is written as a string, "1" when null and
         * "1.5" for 1.5f.
         */
        private fun createJsonStickerItem(
            stickerId: Long,
            name: String,
            localStickerType: Sticker.LocalStickerType,
            itemFrameCount: Int,
            itemResourceName: String,
            fps: Int? = null,
            scale: Float? = null
        ): String? {
            val rootObj = JsonObject()
            val resultObj = JsonObject()
            resultObj.addProperty("resourceEncryption", false)

            val itemArr = JsonArray()
            val itemObj = JsonObject()
            itemObj.addProperty("drawType", "BACKGROUND")
            itemObj.addProperty("scale", (scale ?: 1).toString())
            itemObj.addProperty("frameCount", itemFrameCount)
            fps?.let {
                itemObj.addProperty("fps", it)
            }
            itemObj.addProperty("id", "1")
            itemObj.addProperty("triggerType", "ALWAYS")
            itemObj.addProperty("resourceType", "SEQUENCE")
            itemObj.addProperty("stretchType", "NONE")
            itemObj.addProperty("resourceName", itemResourceName)

            itemArr.add(itemObj)
            resultObj.add("items", itemArr)

            resultObj.addProperty("stickerId", stickerId)
            resultObj.addProperty("localStickerType", localStickerType.name)
            resultObj.addProperty("name", name)

            rootObj.add("result", resultObj)

            val gson = GsonBuilder()
                .setPrettyPrinting()
                .create()

            return gson.toJson(rootObj)
        }

        /**
         * Writes the generated JSON to "<stickerDir>/<id>.json", for example "42.json" for id 42.
         */
        fun updateLocalStickerJson(
            stickerDir: File,
            id: Long,
            name: String,
            localStickerType: Sticker.LocalStickerType,
            itemFrameCount: Int,
            itemResourceName: String,
            fps: Int? = null,
            scale: Float? = null) {

            val content = createJsonStickerItem(id, name, localStickerType, itemFrameCount, itemResourceName, fps, scale)
            content?.let {
                val file = File(stickerDir, "$id.json")
                FileUtils2.writeStringToFile(file, it)
            }
        }

        fun getKuruInternalDir(): String {
            return kuruInternalDirPath
        }


    }
}
