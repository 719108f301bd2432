package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.VideoResolution

/**
 * Function1 Lambda: 获取图片尺寸
 *
 * 获取指定路径图片的尺寸。
 *
 * Lambda签名：(String) -> SizeCompat
 *
 * @param videoResolution VideoResolution 实例，用于获取图片尺寸（receiver）
 */
internal class ImageSizeFunction(
    private val videoResolution: VideoResolution
) : Function1<String, SizeCompat> {
    /**
     * Passes the path straight to getImageSize; nothing is cached here.
     */
    override fun invoke(p1: String): SizeCompat = videoResolution.getImageSize(p1)
}
