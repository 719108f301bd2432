/*
 * Finds per-locale picker banner images in a directory and returns them by country code, with the
 * default image as the fallback. Call bind first: for each Countries entry it checks for a PNG,
 * then a JPG, reads only the image bounds, and stores the file and its size in resourceMap under
 * that country code. find normalises the requested code and accepts an entry only while valid()
 * holds, and release empties the map.
 */
package com.quavetia.stuckyi.data.template.converter.model

import android.graphics.BitmapFactory
import android.util.Size
import androidx.annotation.Keep
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import java.io.File

@Keep
class TemplatePickerImageBanner {

    @Keep
    data class ResourceInfo(
        val file: File,
        val width: Int,
        val height: Int
    ) {
        /**
         * Checked at lookup time, so find skips an entry whose file was deleted after bind or
         * whose decoded bounds were not positive.
         */
        fun valid(): Boolean {
            return file.exists() && width > 0 && height > 0
        }
    }

    @Keep
    enum class Countries(val countryCode: String) {
        DEFAULT(""),
        KO_KR("ko-KR"),
        JA_JP("ja-JP"),
        EN_US("en-US"),
        ZH_CN("zh-CN"),
        ZH_TW("zh-TW");

        companion object {
            /**
             * DEFAULT gets no suffix and every other entry gets an underscore plus its code, so
             * KO_KR looks for picker_image_banner_ko-KR.png and DEFAULT looks for
             * picker_image_banner.png.
             */
            fun makeSuffix(c: Countries): String {
                return when (c) {
                    DEFAULT -> ""
                    else -> "_${c.countryCode}"
                }
            }
        }
    }

    private val resourceMap: MutableMap<String, ResourceInfo> = mutableMapOf()

    // Decodes only the bounds of the image to get its size
    private fun readBitmapSize(file: File): Size {
        BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            ImageUtils.decodeUriBitmapWithOptions(
                PluginConfig.appContext,
                FileUri.getOrCreate(file.absolutePath).uri,
                this
            )
        }.also {
            return Size(it.outWidth, it.outHeight)
        }
    }

    /**
     * Only countries whose file exists are overwritten, so entries from an earlier bind stay until
     * release is called.
     */
    fun bind(directoryPath: String) {
        Countries.values().map { country ->
            val suffix = Countries.makeSuffix(country)
            extensions.map { "${ResName}$suffix.$it" }.map { name ->
                File(directoryPath + "/" + name)
            }.find {
                it.exists()
            }?.let { file ->
                val size = readBitmapSize(file)
                resourceMap[country.countryCode] = ResourceInfo(
                    file,
                    size.width,
                    size.height
                )
            }
        }
    }

    fun find(countryCode: String): ResourceInfo? {
        // Underscores become hyphens, so ko_KR matches the key ko-KR.
        return (if (countryCode.contains("_")) countryCode.replace("_", "-") else countryCode).let {
            resourceMap[it]?.takeIf { b -> b.valid() }
        } ?: resourceMap[Countries.DEFAULT.countryCode]?.takeIf { b -> b.valid() }
    }

    fun release() {
        resourceMap.clear()
    }

    companion object {
        private const val ResName = "picker_image_banner"
        private val extensions = listOf(
            "png",
            "jpg"
        )
    }
}
